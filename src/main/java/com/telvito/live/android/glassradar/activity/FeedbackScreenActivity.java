/*
 * Collects a name, company, email and comment, checks them, and hands an email built from them to
 * a mail app the user picks from a chooser. initialize_Controls, called from onCreate, binds the
 * four fields, sets up the header and reads the app's version into versionName, which later goes
 * into the subject line. FeedbackClickListener acts only for the view with id btnSend. It shows an
 * alert if any field is empty or the email fails Utils.isValidEmail. onStart and onStop bracket a
 * Flurry session, and onStop sets a login-request flag that onResume reads.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.GlassRadarApp;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.Utils;

public class FeedbackScreenActivity extends Activity {
	private String TAG = FeedbackScreenActivity.class.getSimpleName();
	private Header header;
	private RelativeLayout rlHeaderFeedback;
	private EditText edtName, edtCompany, edtEmail, edtComment;
	String versionName = "";
	InputMethodManager imm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback_screen);
		overridePendingTransition(R.anim.swipe_left_new_activity,
				R.anim.swipe_left_current_activity);
		initialize_Controls();

        // Runs 200 ms after onCreate returns rather than at once, so focus and the keyboard are
        // requested once the layout is already set.
        edtName.postDelayed(new Runnable() {
            @Override
            public void run() {
                edtName.requestFocus();
                Utils.showKeyBoard(edtName, FeedbackScreenActivity.this);
            }
        }, 200);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.FEEDBACK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (header != null) {
			header.onResume(this);
		}
		// Re-authentication is started only when checkLoginStatus is true and the login-request
		// flag is set, which onStop does when the app goes to the background.
		if (GlassRadarApp.checkLoginStatus() && Preferences.getLoginRequestStatus())
			GlassRadarApp.chekForAuthentication(this, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (GlassRadarApp.isApplicationBroughtToBackground())
			Preferences.setLoginRequsetStatus(true);
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is never called, so back does only what the header's menu button
		// does; header is set in initialize_Controls during onCreate.
		if (header.btnMenu != null) {
			header.btnMenu.performClick();
		}
		
	}

	private void initialize_Controls() {
		edtName = (EditText) findViewById(R.id.edtName);
		edtCompany = (EditText) findViewById(R.id.edtCompany);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtComment = (EditText) findViewById(R.id.edtComment);
		rlHeaderFeedback = (RelativeLayout) findViewById(R.id.rlHeader);
		header = new Header(rlHeaderFeedback, this);
		header.setHeaderViews(0, getResources().getString(R.string.str_back),
				View.GONE, getResources().getString(R.string.str_sort), getResources()
						.getString(R.string.str_headerFeedback), View.INVISIBLE);

		// To get the application version name and code
		try {
			// If the package lookup throws, versionName keeps its initial empty value and the
			// subject ends in "v ".
			versionName = this.getPackageManager().getPackageInfo(
					this.getPackageName(), 0).versionName;

			// Appends the version code in brackets, so name "2.1" with code 7 gives "2.1 (7)".
			versionName = versionName
					+ " ("
					+ this.getPackageManager().getPackageInfo(
							this.getPackageName(), 0).versionCode + ")";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public void FeedbackClickListener(View v) {
		if (v.getId() == R.id.btnSend) {
			// length() counts raw characters, so a field holding only spaces passes this check.
			if (edtName.length() == 0 || edtCompany.length() == 0
					|| edtEmail.length() == 0 || edtComment.length() == 0) {
				Utils.displayAlert(FeedbackScreenActivity.this,
						getString(R.string.app_name),
						getString(R.string.str_fieldEmpty));
			} else {
				if (!Utils.isValidEmail(edtEmail.getText().toString()))
					Utils.displayAlert(FeedbackScreenActivity.this,
							getString(R.string.app_name),
							getString(R.string.str_validEmail));
				else {
					Intent i = new Intent(Intent.ACTION_SEND);
					// The message/rfc822 type limits the chooser to apps that handle email-style
					// messages.
					i.setType("message/rfc822");
					i.putExtra(
							Intent.EXTRA_EMAIL,
							new String[] { AppConstants.CUSTOMER_EMAIL });
					i.putExtra(Intent.EXTRA_SUBJECT,
							"SAMPLE ANDROID feedback v " + versionName);
					// Parsed as HTML so the <br> tags become line breaks in the body text. The
					// typed text is escaped, and the comment's own line breaks become <br>.
					i.putExtra(
							Intent.EXTRA_TEXT,
							Html.fromHtml("Name: " + TextUtils.htmlEncode(edtName.getText().toString())
									+ "<br>" + "Company: "
									+ TextUtils.htmlEncode(edtCompany.getText().toString()) + "<br>"
									+ "Email: " + TextUtils.htmlEncode(edtEmail.getText().toString())
									+ "<br>" + "Comment: "
									+ TextUtils.htmlEncode(edtComment.getText().toString()).replace("\n", "<br>")));
					try {
						// The exception is caught when no app can take the chooser intent, and a
						// short toast is shown instead.
						startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(FeedbackScreenActivity.this,
								"There are no email clients installed.",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}

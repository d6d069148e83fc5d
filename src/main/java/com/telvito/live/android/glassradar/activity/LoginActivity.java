/*
 * Collects a username and password, checks them locally, encrypts both and posts them to the
 * authentication service on a background task. The answer comes back through onTaskComplete, which
 * stores the returned user detail and login flags in Preferences. It then opens the summary
 * screen, the search screen or the access-denied screen. On resume the fields are refilled from
 * the stored detail, and a login is submitted automatically when stored credentials exist and the
 * user is not logged in.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.LoginResponseBean;
import com.telvito.live.android.glassradar.json.helper.LoginJsonHelper;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.FlurryException;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.ServiceCallHelper;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.APIRequest;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;

import java.io.IOException;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class LoginActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse>,
		TextView.OnEditorActionListener {
	private EditText edtUsername, edtPassword;
	private TextView txtForgotPassword;
	private Header header;
	private RelativeLayout rlHeaderLogin;
	private final String TAG = LoginActivity.class.getSimpleName();
	// Token returned by the service when the credentials are rejected
	private final String loginFailedToken = "00000000-0000-0000-0000-000000000000";
	/**
	 * This holds the live text of the username field, written by the text watcher on every edit,
	 * and stays null until the user types. It takes precedence over the stored detail in onResume
	 * and is forwarded to the forgot-password screen.
	 */
	private String tmpUserName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login_screen);
		initialize_Controls();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		// A zero continue interval means that coming back to this screen starts a fresh analytics
		// session instead of resuming the previous one.
		FlurryAgent.setContinueSessionMillis(0);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.VERBOSE);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.LOGIN);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (header != null)
			header.onResume(this);
		try {
			// A typed username wins over the stored one, so returning from another screen keeps
			// what the user entered. In that case the password field is left as it is.
			if (tmpUserName != null) {
				edtUsername.setText(tmpUserName);
			} else if (Preferences.getUserDetail() != null) {
				LoginResponseBean bean = Preferences.getUserDetail();
				edtUsername.setText(bean.getUserNameField());
				edtPassword.setText(bean.getPasswordField());
				// Auto-submit requires a logged-out state and a non-empty stored username and
				// password. A rejected login stores an empty password, so a failed attempt is not
				// repeated automatically on the next resume.
				if (!Preferences.getLoginStatus()
						&& bean.getUserNameField() != null
						&& !bean.getUserNameField().equalsIgnoreCase("")
						&& bean.getPasswordField() != null
						&& !bean.getPasswordField().equalsIgnoreCase(""))
					LoginClickListener(findViewById(R.id.btnLogin));
			}
		} catch (ClassNotFoundException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} catch (IOException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());

		}

	}

	private void initialize_Controls() {
		edtUsername = (EditText) findViewById(R.id.edtUsername);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		edtUsername.setOnEditorActionListener(this);
		edtPassword.setOnEditorActionListener(this);
		txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
		rlHeaderLogin = (RelativeLayout) findViewById(R.id.rlHeader);
		header = new Header(rlHeaderLogin, this);
		header.setHeaderViews(0,
				getResources().getString(R.string.str_help), View.GONE,
				getResources().getString(R.string.str_sort),
				getResources().getString(R.string.str_login),
				0);
		txtForgotPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent forgotPasswordActivity = new Intent(LoginActivity.this,
						ForgotPasswordActivity.class);
				// The username is passed on only if the user has typed one on this screen.
				if (tmpUserName != null) {
					forgotPasswordActivity.putExtra(
							AppConstants.KEYS.TEMP_USERNAME, tmpUserName);
				}
				startActivity(forgotPasswordActivity);
				overridePendingTransition(R.anim.swipe_left_new_activity,
						R.anim.swipe_left_current_activity);
			}
		});
		edtUsername.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				tmpUserName = s.toString();
			}
		});
		
		// A TextView keeps a single editor action listener, so this replaces the activity listener
		// set on this field above. Done or Enter on the password field now submits the login, and
		// onEditorAction below serves only the username field.
		edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        boolean handled = false;
		        // The key event is null for soft-keyboard actions, so it is checked before reading
		        // its key code.
		        if (actionId == EditorInfo.IME_ACTION_DONE||(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
		                LoginClickListener(findViewById(R.id.btnLogin));
		            handled = true;
		        }
		        return handled;
		    }
		});
		// This catches a hardware Enter key on the password field, which may not arrive as an
		// editor action.
		edtPassword.setOnKeyListener(new View.OnKeyListener() {	
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
		        if (keyCode == KeyEvent.KEYCODE_ENTER ) {
		                LoginClickListener(findViewById(R.id.btnLogin));
		            handled = true;
		        }
		        return handled;
			}
		});

	}

	/**
	 * Only the login button id is handled, and work proceeds only when Utils.lockedView returns
	 * true for it. The keyboard is hidden and the fields are checked in order. The first failing
	 * check shows its alert, and nothing is sent.
	 */
	public void LoginClickListener(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			if (Utils.lockedView(v)) {
				// Hiding the keyboard is posted to the view's queue, so it runs after the current
				// event has been handled.
				v.post(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context
								.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v
								.getWindowToken(), 0);
						
					}
				});
				String uname = "", pass = "";
				uname = edtUsername.getText().toString().trim();
				pass = edtPassword.getText().toString().trim();

				// For example, "abc" with any password shows the username-length alert. "abcd"
				// with an empty password shows the password alert. Password length and pattern are
				// not checked on this path.
				if (uname == null || uname.length() == 0) {

					checkingUsernameValidation(edtUsername.getText().toString()
							.trim());

				} else if (uname != null && uname.length() < 4) {
					checkingUsernameValidation(edtUsername.getText().toString()
							.trim());

				} else if (pass == null || pass.length() == 0) {
					checkingPasswordValidation(pass);
				} else if (uname != null && uname.equalsIgnoreCase("Demo")
						&& pass != null && pass.equalsIgnoreCase("DemoDemo1")) {
					// The demo account is always denied access
					Intent accessDeniedActivity = new Intent(
							LoginActivity.this, AccessDeniedActivity.class);
					startActivity(accessDeniedActivity);
				} else {
					try {
						// Both values are encrypted before the connectivity check. The request
						// body carries only the encrypted values and the product name.
						uname = Utils.encrypt(uname.getBytes());
						pass = Utils.encrypt(pass.getBytes());
						if (Utils.isOnline(LoginActivity.this)) {

							HashMap<String, Object> values = new HashMap<String, Object>();
							values.put("Username", uname);
							values.put("UserPassword", pass);
							values.put("ProductName", AppConstants.PRODUCT_NAME);
							APIRequest apiRequest = new APIRequest(AppConstants.BASE_URL
									+ AppConstants.AUTHENTICATE_USER_WITH_PRODUCT + AppConstants.METHOD);
							apiRequest
									.setRequestMethod(APIRequest.RequestMethod.POST);
							apiRequest
									.addHeader("Content-Type", "application/json");
							apiRequest.setStringEntity(values);
							// This activity is the completion listener, so the service result is
							// delivered to onTaskComplete under the method name given here.
							new ServiceCallHelper(LoginActivity.this,
									apiRequest, AppConstants.AUTHENTICATE_USER_WITH_PRODUCT,
									LoginActivity.this,
									"Please wait for\nauthentication...")
									.callServiceAsyncTask(true, null);
							// The timed event started here is ended in onTaskComplete only when a
							// usable result string arrives.
							FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_GS
									+ AppConstants.AUTHENTICATE_USER_WITH_PRODUCT, true);
						} else {
							Utils.displayAlert(LoginActivity.this,
									getString(R.string.str_error),
									getString(R.string.str_internet_connection_error_msg));
						}

					} catch (Exception e) {
						// An exception from encryption or request setup is only logged. The user
						// sees no alert.
						AndroidLog.e(TAG, e.getStackTrace().toString());
					}

				}

				break;
			}
		}
	}

	@Override
	public void onTaskComplete(ServiceResponse serviceResponse, String method) {
		// A missing response or data falls through with no alert at all. A missing result string,
		// or the text "null", shows the response-error alert.
		if (serviceResponse != null && serviceResponse.getData() != null) {
			String result = (String) serviceResponse.getData();

			if (result != null && !result.equals("null")) {
				FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_GS + method);
				LoginResponseBean bean = LoginJsonHelper
						.parseLoginResponse(result);
				if (bean != null) {
					// A rejection carrying the failure token clears the stored password and marks
					// the user logged out. It also reports an analytics error, shows a
					// system-error alert and empties the password field so the user can retype it.
					if (!bean.getValidField()
							&& bean.getGlassTokenField().equalsIgnoreCase(
									loginFailedToken)) {
						try {
							bean.setPasswordField("");
							Preferences.setUserDetail(bean);
							Preferences.setLoginStatus(false);
						} catch (IOException e) {
							AndroidLog.e(TAG, e.getStackTrace().toString());
						}
						FlurryAgent
								.onError(
										AppConstants.FLURRY_KEYS.LOGIN_AUTHENTICATEUSERWITHPRODUCT_FAILED,
										AppConstants.FLURRY_KEYS.LOGIN_AUTHENTICATEUSERWITHPRODUCT_FAILED,
										new FlurryException(
												AppConstants.FLURRY_KEYS.LOGIN_AUTHENTICATEUSERWITHPRODUCT_FAILED));
						Utils.displayAlert(
								LoginActivity.this,
								getString(R.string.str_error),
								getString(R.string.str_system_error)
										+ getString(R.string.str_customerNumber));
						edtPassword.setText("");
					} else if (!bean.getValidField()
							&& !bean.getGlassTokenField().equalsIgnoreCase(
									loginFailedToken)) {
						try {
							bean.setPasswordField("");
							Preferences.setUserDetail(bean);
							Preferences.setLoginStatus(false);
						} catch (IOException e) {
							AndroidLog.e(TAG, e.getStackTrace().toString());
						}
						Intent accessDeniedActivity = new Intent(
								LoginActivity.this, AccessDeniedActivity.class);
						startActivity(accessDeniedActivity);
						overridePendingTransition(
								R.anim.swipe_left_new_activity,
								R.anim.swipe_left_current_activity);

					} else if (bean.getValidField()) {
						try {
							// On success the trimmed password from the field is stored with the
							// detail, which lets onResume refill it and auto-submit later.
							// Clearing the login request flag stops the other screens' onResume
							// from demanding authentication again.
							bean.setPasswordField(edtPassword.getText()
									.toString().trim());
							Preferences.setUserDetail(bean);
							Preferences.setLoginStatus(true);
							Preferences.setLoginRequsetStatus(false);
							Preferences.setLoginDate(Utils.getCurrentDate());
							FlurryAgent
									.setUserId(bean.getUserNameField());	
							// Only the text before the first space of each date string is
							// compared. The summary screen opens when the summary flag is set and
							// its date matches today's; otherwise the search screen opens. Both
							// branches finish this screen, so back does not return to login.
							if (Preferences.getSummaryStatus()&&Preferences.getSummaryDate().split(" ")[0].equals(Utils.getCurrentDate().split(" ")[0])) {
								Intent i = new Intent(LoginActivity.this,
										VRMSummeryScreen.class);
								startActivity(i);
								overridePendingTransition(
										R.anim.swipe_left_new_activity,
										R.anim.swipe_left_current_activity);
								finish();
							} else {
								Intent i = new Intent(LoginActivity.this,
										VRMSearchScreenActivity.class);
								startActivity(i);
								overridePendingTransition(
										R.anim.swipe_left_new_activity,
										R.anim.swipe_left_current_activity);
								finish();
							}
						} catch (IOException e) {
							AndroidLog.e(TAG, e.getStackTrace().toString());
						}

					}
				} else {
					// The result text could not be parsed into a login bean, so a response-error
					// alert is shown.
					Utils.displayAlert(LoginActivity.this,
							getString(R.string.str_error),
							getString(R.string.str_response_error)
									+ getString(R.string.str_customerNumber));
				}
			} else {
				Utils.displayAlert(LoginActivity.this,
						getString(R.string.str_error), getString(R.string.str_response_error)
								+ getString(R.string.str_customerNumber));
			}
		}

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Next on the username field validates the username, and Done validates the password.
		// Returning false leaves the event unconsumed, so the keyboard's default action, such as
		// moving focus, still runs.
		if (actionId == EditorInfo.IME_ACTION_NEXT)
			checkingUsernameValidation(edtUsername.getText().toString().trim());
		else if (actionId == EditorInfo.IME_ACTION_DONE)
			checkingPasswordValidation(edtPassword.getText().toString().trim());
		return false;

	}

	/**
	 * An empty name shows the required-username alert, and one to three characters show the length
	 * alert. Four or more characters pass silently.
	 */
	private void checkingUsernameValidation(String username) {
		if ((username == null || username.length() == 0)) {
			Utils.displayAlert(LoginActivity.this, getString(R.string.app_name),
					getString(R.string.str_validUser));
		} else if ((username != null && username.length() < 4)) {
			Utils.displayAlert(LoginActivity.this, getString(R.string.app_name),
					getString(R.string.str_userLength));
		}

	}

	/**
	 * An empty password shows the required alert, and fewer than eight characters show the length
	 * alert. Otherwise the trimmed text of the password field, rather than the argument, goes
	 * through Utils.valid_password. Callers pass that same trimmed text, so both agree.
	 */
	private void checkingPasswordValidation(String password) {
		if ((password == null || password.length() == 0))
			Utils.displayAlert(LoginActivity.this, getString(R.string.app_name),
					getString(R.string.str_validPassword));
		else {
			if (password.length() < 8)
				Utils.displayAlert(LoginActivity.this,
						getString(R.string.app_name),
						getString(R.string.str_passLength));
			else if (!Utils.valid_password(edtPassword.getText().toString()
					.trim()))
				Utils.displayAlert(LoginActivity.this,
						getString(R.string.app_name),
						getString(R.string.str_passValidation));
		}

	}

}

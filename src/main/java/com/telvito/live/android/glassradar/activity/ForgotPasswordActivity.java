/*
 * Sends a password-reset request for a username and reacts to the server's answer. The username
 * field is pre-filled from an intent extra or the stored user detail. ForgotPasswordClickListener
 * checks that the trimmed text is at least four characters and, when online, POSTs it to the
 * forgot-password endpoint through ServiceCallHelper, with this activity as the listener.
 * onTaskComplete reads "changeResultField" from the reply. On "true" it shows a success alert;
 * dismissing that alert saves the username with a cleared password to Preferences and opens
 * LoginActivity. On "false" it reports the name as not found. The customer number view offers a
 * phone call, a Skype call or a "not supported" notice, depending on the device.
 */
package com.telvito.live.android.glassradar.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.beans.LoginResponseBean;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Header;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.ServiceCallHelper;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.APIRequest;
import com.valnerix.AndroidLog;
import com.valnerix.ServiceResponse;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity implements
		AsyncTaskCompleteListener<ServiceResponse> {
	private EditText edtUsernameForgotPass;
	private TextView txtCustomerNumber;
	private RelativeLayout rlHeaderForgotPassword;
	private Header header;
	private final String TAG = ForgotPasswordActivity.class.getSimpleName();

	/**
	 * Set in onCreate before initialize_Controls runs; it stays null when the intent lacks the
	 * extra.
	 */
	private String tmpUserName = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra(AppConstants.KEYS.TEMP_USERNAME))
			tmpUserName = getIntent().getStringExtra(AppConstants.KEYS.TEMP_USERNAME);
		setContentView(R.layout.layout_forgotpass_screen);
		initialize_Controls();
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs first, then the header's menu button is also clicked.
		super.onBackPressed();
		if (header.btnMenu != null) {
			header.btnMenu.performClick();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this);
		FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.PASSWORD_RESET);
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (header != null) {
			header.onResume(this);
		}
	}

	private void initialize_Controls() {
		edtUsernameForgotPass = (EditText) findViewById(R.id.edtUsernameForgotPass);
		txtCustomerNumber = (TextView) findViewById(R.id.txtCustomerNumber);
		rlHeaderForgotPassword = (RelativeLayout) findViewById(R.id.rlHeader);
		try {
			// The intent extra takes priority over the stored user detail; with neither, the field
			// stays empty.
			if (tmpUserName != null) {
				edtUsernameForgotPass.setText(tmpUserName);
			} else {
				// getUserDetail is read twice here and may throw ClassNotFoundException or
				// IOException, which are only logged below.
				if (Preferences.getUserDetail() != null) {
					LoginResponseBean mLoginResponseBean = Preferences
							.getUserDetail();
					edtUsernameForgotPass.setText(mLoginResponseBean
							.getUserNameField());
				}
			}
		} catch (ClassNotFoundException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		} catch (IOException e) {
			AndroidLog.e(TAG, e.getStackTrace().toString());
		}

		header = new Header(rlHeaderForgotPassword, this);
		header.setHeaderViews(
				0,
				getResources().getString(R.string.str_login),
				View.GONE,
				getResources().getString(R.string.str_sort),
				getResources()
						.getString(R.string.str_headerPasswordReset), 0);

		txtCustomerNumber.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Check if the device supports telephone call feature.
				if (Utils.isTelephone()) {
					Utils.displayAlertDialog(ForgotPasswordActivity.this,
							getString(R.string.app_name),
							txtCustomerNumber.getText().toString(),
							getString(R.string.str_call),
							getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									try {
										// ACTION_CALL starts the call directly rather than opening
										// the dialer; any exception from it is only logged, with
										// no message to the user.
										Intent dial = new Intent(
												Intent.ACTION_CALL,
												Uri.parse("tel:"
														+ txtCustomerNumber
																.getText().toString()));
										startActivity(dial);
									} catch (Exception e) {
										AndroidLog.e(TAG, e.getStackTrace()
												.toString());
									}
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				} else if (Utils.isSkypeClientInstalled()) {
					Utils.displayAlertDialog(ForgotPasswordActivity.this,
							getString(R.string.app_name),
							txtCustomerNumber.getText().toString(),
							getString(R.string.str_call_using_skype),
							getString(R.string.str_cancel),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();

									// Replacing the leading 0 of the customer
									// number with the "+44" country code
									String number = "skype:"
											+ txtCustomerNumber.getText()
													.toString()
													.replaceFirst("^0", "+44")
											+ "?call=true";
									Utils.initiateSkypeUri(
											ForgotPasswordActivity.this, number);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				} else {
					// Neither calling option is available, so the alert has only an OK button.
					Utils.displayAlertDialog(ForgotPasswordActivity.this,
							getString(R.string.str_information),
							getString(R.string.str_your_device_doesn_t_support_this_feature),
							getString(R.string.str_ok), null,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, null);
				}
			}
		});
	}

	public void ForgotPasswordClickListener(View v) {
		if (v.getId() == R.id.btnRequest) {

			String userName = edtUsernameForgotPass.getText().toString()
					.trim();
			// trim() never returns null, so this test reduces to length >= 4: "abc" goes to the
			// else branch and "abcd" passes. The check on the next line then always holds.
			if ((userName != null) && (userName == null || userName.length() != 0) && (userName == null || userName.length() >= 4)) {
				if (userName != null && !userName.equalsIgnoreCase("")) {
					try {
						// When offline, an alert is shown and no request is sent.
						if (Utils.isOnline(ForgotPasswordActivity.this)) {
							HashMap<String, Object> values = new HashMap<String, Object>();
							values.put("Username", userName);

							APIRequest mRequest = new APIRequest(
									AppConstants.BASE_URL
											+ AppConstants.FORGOT_PASSWORD
											+ AppConstants.METHOD);
							mRequest.setRequestMethod(APIRequest.RequestMethod.POST);
							mRequest.addHeader("Content-Type", "application/json");
							// The map with its single "Username" key becomes the request body,
							// sent with a JSON content type.
							mRequest.setStringEntity(values);
							// Runs the request in the background and reports to onTaskComplete on
							// this activity, tagged with FORGOT_PASSWORD.
							new ServiceCallHelper(
									ForgotPasswordActivity.this, mRequest,
									AppConstants.FORGOT_PASSWORD,
									ForgotPasswordActivity.this, null)
									.callServiceAsyncTask(true, null);
							// Passing true starts a timed event. onTaskComplete ends it under
							// WS_GS plus apiName, so the two match only when apiName is
							// FORGOT_PASSWORD.
							FlurryAgent
									.logEvent(
											AppConstants.FLURRY_KEYS.WS_GS
													+ AppConstants.FORGOT_PASSWORD,
											true);
						} else {
							Utils.displayAlert(ForgotPasswordActivity.this,
									getString(R.string.app_name),
									getString(R.string.str_internet_connection_error_msg));
						}
					} catch (Exception e) {
						// Any failure while building or starting the request is only logged, so
						// the user sees no alert.
						AndroidLog.e(TAG, e.getMessage());
					}

				}
			} else {
				// Passes the trimmed text, as checked above, so the matching alert is shown.
				checkingUsernameValidation(userName);
			}
		}
	}

	@Override
	public void onTaskComplete(ServiceResponse result, String apiName) {

		// A null result or null data falls to the else branch, which shows the reset error with
		// the customer number string appended.
		if (result != null && result.getData() != null) {
			try {
				FlurryAgent
						.endTimedEvent(AppConstants.FLURRY_KEYS.WS_GS
								+ apiName);

				JSONObject jsonObject = new JSONObject(result.getData()
						.toString());
				// optString returns "" when the key is missing, so a reply without it matches
				// neither "true" nor "false" and shows nothing.
				String forgotpasswordack = jsonObject
						.optString("changeResultField");
				if (forgotpasswordack != null && forgotpasswordack.equalsIgnoreCase("true")) {

					Utils.displayAlert(ForgotPasswordActivity.this,
							getString(R.string.str_information),
							getString(R.string.str_passwordResetSuccess));

					// Saving and navigation wait until the success alert is dismissed, because the
					// listener is attached to Utils.alert right after displayAlert.
					Utils.alert
							.setOnDismissListener(new DialogInterface.OnDismissListener() {
								@Override
								public void onDismiss(DialogInterface dialog) {

									try {
										// Saving the user detail in the
										// preferences.
										if (Preferences.getUserDetail() != null) {
											LoginResponseBean mLoginResponseBean = Preferences
													.getUserDetail();
											// The stored password is cleared and the username
											// replaced with the trimmed field text, keeping the
											// rest of the stored detail.
											mLoginResponseBean
													.setPasswordField(null);
											mLoginResponseBean
													.setUserNameField(edtUsernameForgotPass
															.getText()
															.toString().trim());
											Preferences
													.setUserDetail(mLoginResponseBean);
										} else {
											// With no stored detail, a new bean holding only the
											// username is saved.
											LoginResponseBean mLoginResponseBean = new LoginResponseBean();
											mLoginResponseBean
													.setUserNameField(edtUsernameForgotPass
															.getText()
															.toString().trim());
											Preferences
													.setUserDetail(mLoginResponseBean);
										}
									} catch (ClassNotFoundException e) {
										AndroidLog.e(TAG, e.getStackTrace()
												.toString());
									} catch (IOException e) {
										AndroidLog.e(TAG, e.getStackTrace()
												.toString());
									}

									Intent mLoginScreen = new Intent(
											ForgotPasswordActivity.this,
											LoginActivity.class);
									// CLEAR_TOP finishes any activities above an existing
									// LoginActivity in the task, so that instance comes to the
									// front.
									mLoginScreen
											.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(mLoginScreen);
								}
							});
				} else {
					// Reached only for values other than "true", so an unexpected value such as
					// "error" shows no alert.
					if (forgotpasswordack.equalsIgnoreCase("false")) {
						Utils.displayAlert(ForgotPasswordActivity.this,
								getString(R.string.app_name),
								"Sorry your username '"
										+ edtUsernameForgotPass.getText()
												.toString()
										+ "' has not been found");
					}
				}

			} catch (JSONException e) {
				// A reply that is not valid JSON is only logged, so no alert appears.
				AndroidLog.e(TAG, e.getStackTrace().toString());
			}

		} else {
			Utils.displayAlert(ForgotPasswordActivity.this,
					getString(R.string.app_name), getString(R.string.str_user_reset_error)+ getString(R.string.str_customerNumber));
		}

	}
	
	/**
	 * Method to validate the username and alert the user when it is empty or
	 * too short.
	 **/
	private void checkingUsernameValidation(String userName) {
		// The caller passes trimmed text shorter than four characters, which is never null. Empty
		// text "" gets str_validUser from the else branch, while "ab" gets str_userLength.
		if (((userName != null) && (userName == null || userName.length() != 0))) {
			if (((userName != null) && (userName.length() < 4))) {
				Utils.displayAlert(ForgotPasswordActivity.this,
						getString(R.string.app_name),
						getString(R.string.str_userLength));
			}
		} else {
			Utils.displayAlert(ForgotPasswordActivity.this,
					getString(R.string.app_name),
					getString(R.string.str_validUser));
		}
	}
	
}

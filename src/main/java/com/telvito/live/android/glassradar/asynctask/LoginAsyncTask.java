package com.telvito.live.android.glassradar.asynctask;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.flurry.android.FlurryAgent;
import com.telvito.live.android.glassradar.R;
import com.telvito.live.android.glassradar.activity.AccessDeniedActivity;
import com.telvito.live.android.glassradar.beans.LoginResponseBean;
import com.telvito.live.android.glassradar.json.helper.LoginJsonHelper;
import com.telvito.live.android.glassradar.listener.AsyncTaskCompleteListener;
import com.telvito.live.android.glassradar.listener.LoginTaskListener;
import com.telvito.live.android.glassradar.utils.AppConstants;
import com.telvito.live.android.glassradar.utils.Preferences;
import com.telvito.live.android.glassradar.utils.ServiceCallHelper;
import com.telvito.live.android.glassradar.utils.Utils;
import com.valnerix.APIRequest;
import com.valnerix.ServiceResponse;

import java.io.IOException;
import java.util.HashMap;

/**
 * Login user with authentication
 */
public class LoginAsyncTask implements AsyncTaskCompleteListener<ServiceResponse> {

    /**
     * The activity is used for the connectivity check, the alerts and starting the access-denied
     * screen. It must stay valid until the response arrives.
     */
    private Activity mActivity;
    /**
     * This is compared case-insensitively with the response token. With validField false, a match
     * selects the system-error alert and any other token selects the access-denied screen.
     */
    private final String loginFailedToken = "00000000-0000-0000-0000-000000000000";
    private LoginTaskListener mCallBack;

    // Duplicate call check
    private static boolean isLoginCall = false;
    private static ServiceCallHelper loginCall = null;

    public LoginAsyncTask(Activity acitivity, LoginTaskListener callBack) {
        this.mActivity = acitivity;
        this.mCallBack = callBack;
    }

    /**
     * Execute the login request.
     */
    public void executeRequest() {
        // When offline, no request is sent and the callback is never called. The alert is skipped
        // if the activity is already finishing.
        if (Utils.isOnline(mActivity)) {
            try {
                FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.AUTHENTICATE_USER_WITH_PRODUCT, true);
                // With no stored user detail, nothing is sent and no alert or callback follows.
                LoginResponseBean userBean = Preferences.getUserDetail();
                if (userBean != null) {
                    String encUname = Utils.encrypt(userBean.getUserNameField().getBytes());
                    String encPass = Utils.encrypt(userBean.getPasswordField().getBytes());
                    HashMap<String, Object> values = new HashMap<String, Object>();
                    values.put("Username", encUname);
                    values.put("UserPassword", encPass);
                    values.put("ProductName", AppConstants.PRODUCT_NAME);

                    APIRequest apiRequest = new APIRequest(AppConstants.BASE_URL + AppConstants.AUTHENTICATE_USER_WITH_PRODUCT + AppConstants.METHOD);
                    apiRequest.setRequestMethod(APIRequest.RequestMethod.POST);
                    apiRequest.addHeader("Content-Type", "application/json");
                    apiRequest.setStringEntity(values);

                    // The flag is static, so it guards across all instances. While a login is in
                    // flight, later calls build the request but send nothing. It is cleared in
                    // onTaskComplete after a non-null, non-"null" result; a request that ended
                    // without one (network or HTTP error, no data) is no longer in flight either.
                    if (isLoginCall == false || loginCall.getStatus() == AsyncTask.Status.FINISHED) {
                        loginCall = new ServiceCallHelper(mActivity, apiRequest, AppConstants.AUTHENTICATE_USER_WITH_PRODUCT, this, "Please wait for\nauthentication...");
                        loginCall.callServiceAsyncTask(true, null);
                        FlurryAgent.logEvent(AppConstants.FLURRY_KEYS.WS_P + AppConstants.AUTHENTICATE_USER_WITH_PRODUCT, true);
                        isLoginCall = true;
                    }

                }
            } catch (ClassNotFoundException e) {
                // A failure reading or encrypting the stored user is only logged. No request,
                // alert or callback follows.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            if (!mActivity.isFinishing()) {
                Utils.displayAlert(mActivity, mActivity.getString(R.string.str_error), mActivity.getString(R.string.str_internet_connection_error_msg));
            }
        }
    }

    @Override
    public void onTaskComplete(ServiceResponse serviceResponse, String apiName) {
        // A missing response returns silently and the callback is not called. The in-flight flag
        // stays set, but the finished request no longer holds back the next one.
        if (null == serviceResponse || null == serviceResponse.getData()) {
            return;
        }
        String strResult = (String) serviceResponse.getData();
        // The literal text "null" is treated the same as no data.
        if (strResult == null || strResult.equals("null")) {
            Utils.displayAlert(mActivity, mActivity.getString(R.string.str_error), mActivity.getString(R.string.str_response_error) + mActivity.getString(R.string.str_customerNumber));
            return;
        }

        // This ends the timed event opened with logEvent(..., true) under the same WS_P + api name
        // key.
        FlurryAgent.endTimedEvent(AppConstants.FLURRY_KEYS.WS_P + apiName);

        // Duplicate call check
        isLoginCall = false;
        // Parse the login response.
        LoginResponseBean responseBean = LoginJsonHelper.parseLoginResponse(strResult);
        // There are three outcomes, chosen by validField and then by the token.
        if (responseBean != null) {
            // If GlassToken is the failed-login token and valid field is false,
            // "System error" should be shown.
            if (!responseBean.getValidField() && responseBean.getGlassTokenField().equalsIgnoreCase(loginFailedToken)) {
                try {
                    // Invalid logins overwrite the stored user detail with the response and mark
                    // the user logged out.
                    Preferences.setUserDetail(responseBean);
                    Preferences.setLoginStatus(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The callback runs before the alert is shown.
                mCallBack.onLoginTaskCompelted();
                Utils.displayAlert(mActivity, mActivity.getString(R.string.str_error), mActivity.getString(R.string.str_system_error) + mActivity.getString(R.string.str_customerNumber));
            } else if (!responseBean.getValidField() && !responseBean.getGlassTokenField().equalsIgnoreCase(loginFailedToken)) {
                // If GlassToken is valid and valid field is false, then show
                // Access Denied screen.
                try {
                    Preferences.setUserDetail(responseBean);
                    Preferences.setLoginStatus(false);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                mCallBack.onLoginTaskCompelted();
                Intent accesdeniedActivity = new Intent(mActivity, AccessDeniedActivity.class);
                mActivity.startActivity(accesdeniedActivity);
                // This must follow startActivity directly, or Android does not apply the
                // transition.
                mActivity.overridePendingTransition(R.anim.swipe_left_new_activity, R.anim.swipe_left_current_activity);
            } else if (responseBean.getValidField()) {
                // If valid field is true, store the login date and notify the callback.
                Preferences.setLoginDate(Utils.getCurrentDate());
                // A valid login records only the date here. The stored user detail and login
                // status are left as they were.
                mCallBack.onLoginTaskCompelted();
            }
        } else {
            // An unparseable response only shows an alert; the callback is not called.
            Utils.displayAlert(mActivity, mActivity.getString(R.string.str_error), mActivity.getString(R.string.str_response_error) + mActivity.getString(R.string.str_customerNumber));
        }
    }
}

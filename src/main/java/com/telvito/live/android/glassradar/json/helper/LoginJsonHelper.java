/*
 * Converts a login response held as a JSON string into a LoginResponseBean, reading a validity
 * flag, user name, password, token and reader number. Any exception while parsing is logged and
 * turned into a null return, so callers must check for null.
 */
package com.telvito.live.android.glassradar.json.helper;

import com.telvito.live.android.glassradar.beans.LoginResponseBean;
import com.valnerix.AndroidLog;

import org.json.JSONObject;

public class LoginJsonHelper {

    private static String TAG = "LoginJsonHelper";

    public static LoginResponseBean parseLoginResponse(String result) {
        LoginResponseBean bean = null;
        try {
            bean = new LoginResponseBean();
            JSONObject jObj = new JSONObject(result);
            // The opt getters fill in defaults for missing keys (false, an empty string, 0) rather
            // than throwing, so only malformed JSON reaches the catch.
            boolean validField = jObj.optBoolean("validField");
            bean.setValidField(validField);
            String userNameField = jObj.optString("userNameField");
            bean.setUserNameField(userNameField);
            String passwordField = jObj.optString("passwordField");
            bean.setPasswordField(passwordField);
            String glassTokenField = jObj.optString("glassTokenField");
            bean.setGlassTokenField(glassTokenField);
            long readerNumberField = jObj.optLong("readerNumberField");
            bean.setReaderNumberField(readerNumberField);

        } catch (Exception e) {
            AndroidLog.e(TAG, e.getStackTrace().toString());
            // A partly filled bean is discarded rather than returned.
            return null;
        }
        return bean;
    }

}

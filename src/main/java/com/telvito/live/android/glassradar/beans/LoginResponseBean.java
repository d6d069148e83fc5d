/*
 * Holds the stored user's credentials together with the outcome of a login. LoginAsyncTask reads
 * the user name and password from it to build its request. After parsing a response, it checks
 * validField and compares glassTokenField with its failed-login token to choose between an error
 * alert, the access-denied screen, or recording the login date.
 */
package com.telvito.live.android.glassradar.beans;

import java.io.Serializable;

public class LoginResponseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, so a bean whose flag was never set counts as not valid.
     */
    private boolean validField;

    private long readerNumberField;
    private String userNameField;
    private String passwordField;
    private String glassTokenField;

    public long getReaderNumberField() {
        return readerNumberField;
    }

    public void setReaderNumberField(long readerNumberField) {
        this.readerNumberField = readerNumberField;
    }

    public boolean getValidField() {
        return validField;
    }

    public void setValidField(boolean validField) {
        this.validField = validField;
    }

    public String getUserNameField() {
        return userNameField;
    }

    public void setUserNameField(String userNameField) {
        this.userNameField = userNameField;
    }

    public String getPasswordField() {
        return passwordField;
    }

    public void setPasswordField(String passwordField) {
        this.passwordField = passwordField;
    }

    public String getGlassTokenField() {
        return glassTokenField;
    }

    public void setGlassTokenField(String glassTokenField) {
        this.glassTokenField = glassTokenField;
    }

}

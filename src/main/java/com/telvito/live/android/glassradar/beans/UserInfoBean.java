/*
 * Pairs a glass token with a validity flag in a Serializable bean; validField stays false and the
 * token stays null until their setters are called.
 */
package com.telvito.live.android.glassradar.beans;

import java.io.Serializable;

/**
 * User information bean
 */

public class UserInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean validField;
    private String glassToken;

    public String getGlassToken() {
        return glassToken;
    }

    public void setGlassToken(String glassToken) {
        this.glassToken = glassToken;
    }

    public boolean isValidField() {
        return validField;
    }

    public void setValidField(boolean validField) {
        this.validField = validField;
    }

}

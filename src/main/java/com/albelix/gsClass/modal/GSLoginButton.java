package com.albelix.gsClass.modal;

import com.albelix.login.LoginViewButton;

import org.json.JSONObject;

/**
 * An extra link button of the GS login screen ({@code label}, {@code url}).
 */
public class GSLoginButton extends LoginViewButton {
    public GSLoginButton(JSONObject json) {
        super(json);
    }
}

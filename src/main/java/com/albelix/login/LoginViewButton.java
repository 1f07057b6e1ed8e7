/*
 * Describes one configurable login-screen button with a label, URL and type. @Parcel lets Parceler
 * wrap it so it can travel in intents.
 */
package com.albelix.login;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LoginViewButton {
    private String label;
    private String url;

    public LoginModal.LoginButtonType getType() {
        return type;
    }

    public void setType(LoginModal.LoginButtonType type) {
        this.type = type;
    }

    /**
     * Defaults to LINK. Only the JSON constructor or setType changes it.
     */
    private LoginModal.LoginButtonType type = LoginModal.LoginButtonType.LINK;

    public LoginViewButton()
    {

    }

    /**
     * Each key is read on its own, so a missing "label" or "url" leaves that field null without
     * stopping the others.
     */
    public LoginViewButton(JSONObject json)
    {
        try {
            this.setLabel(json.getString("label"));
        } catch (JSONException e) {
        }

        try {
            this.setUrl(json.getString("url"));
        } catch (JSONException e) {
        }

        try {
            // Only "REGISTER" changes the type; "LOGIN" or any other value keeps LINK.
            if (json.getString("type").equals("REGISTER")) {
                this.setType(LoginModal.LoginButtonType.REGISTER);
            }
        } catch (JSONException e) {
        }

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

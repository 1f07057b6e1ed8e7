/*
 * Reads the login screen settings from JSON: a heading text and LoginViewButton entries built from
 * the "buttons" array.
 */
package com.albelix.module;

import com.albelix.login.LoginViewButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The login screen texts of a module: a heading and extra link buttons.
 */
@Parcel
public class LoginSettings {
    String loginText;
    public List<LoginViewButton> buttons = new ArrayList<>();

    public LoginSettings() {
    }

    public LoginSettings(JSONObject jsonObject) {
        // loginText stays null when the key is missing or JSON null.
        if (!jsonObject.isNull("loginText")) {
            loginText = jsonObject.optString("loginText");
        }
        JSONArray buttonArray = jsonObject.optJSONArray("buttons");
        // A missing array leaves buttons empty. Array entries that are not objects are skipped, so
        // [{...}, "x"] yields one button.
        for (int i = 0; buttonArray != null && i < buttonArray.length(); i++) {
            JSONObject buttonObject = buttonArray.optJSONObject(i);
            if (buttonObject != null) {
                buttons.add(new LoginViewButton(buttonObject));
            }
        }
    }

    public String getLoginText() {
        return loginText;
    }
}

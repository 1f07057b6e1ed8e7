/*
 * Keeps the login screen text and link buttons in one lazily created shared instance; each
 * readFromJson call replaces both values, so the getters return what the last read stored.
 */
package com.albelix.gsClass.modal;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Login screen settings of the GS modules, read from the club's module type settings ({@code loginSettings}).
 */
public class GSLoginSettings {
    private static GSLoginSettings instance;

    private String loginText;
    private ArrayList<GSLoginButton> buttons = new ArrayList<>();

    public static synchronized GSLoginSettings getInstance() {
        if (instance == null) {
            instance = new GSLoginSettings();
        }
        return instance;
    }

    public void readFromJson(JSONObject json) {
        // A missing key and an explicit JSON null both give null here, never the text "null".
        loginText = json.isNull("loginText") ? null : json.optString("loginText", null);
        // A fresh list on each read drops buttons from any earlier read; a missing array leaves it
        // empty and non-object entries are skipped.
        buttons = new ArrayList<>();
        JSONArray array = json.optJSONArray("buttons");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject button = array.optJSONObject(i);
            if (button != null) {
                buttons.add(new GSLoginButton(button));
            }
        }
    }

    public String getLoginText() {
        return loginText;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public ArrayList<GSLoginButton> getButtons() {
        return buttons;
    }
}

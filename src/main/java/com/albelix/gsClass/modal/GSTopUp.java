package com.albelix.gsClass.modal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A credit top-up a member can buy ({@code id}, {@code name}).
 */
public class GSTopUp {
    private int id;
    private String name;

    public GSTopUp(JSONObject json) throws JSONException {
        id = json.getInt("id");
        name = json.getString("name");
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}

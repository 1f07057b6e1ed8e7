/*
 * Parses the check-in module. readIO runs the base Module parsing, then reads four plain strings
 * that the getters return as stored. The JSON constructor goes through the same readIO, and the
 * empty constructor leaves all four null.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Check-in module: the partner's check-in service and the module-level login it uses.
 */
@Parcel
public class CheckInModule extends Module {
    String baseUrl;
    String username;
    String password;
    String regUrl;

    public CheckInModule() {
    }

    public CheckInModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        // Each value is null, not the empty string, when its key is missing or JSON null.
        baseUrl = jsonObject.isNull("baseUrl") ? null : jsonObject.optString("baseUrl");
        username = jsonObject.isNull("username") ? null : jsonObject.optString("username");
        password = jsonObject.isNull("password") ? null : jsonObject.optString("password");
        regUrl = jsonObject.isNull("regUrl") ? null : jsonObject.optString("regUrl");
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getRegUrl() {
        return regUrl;
    }
}

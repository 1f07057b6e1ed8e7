/*
 * Parses the settings for opening another app. readIO runs the base Module parsing, then reads the
 * package name, the store URL and a display name, which the getters return unchanged.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Opens another installed app, or its store page when it is not installed.
 */
@Parcel
public class NativeAppModule extends Module {
    String androidPackageName;
    String playStoreUrl;
    String friendlyName;

    public NativeAppModule() {
    }

    public NativeAppModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        // Each of the three is null, not the empty string, when its key is missing or JSON null,
        // so callers must check for null before using it.
        androidPackageName = jsonObject.isNull("androidPackageName") ? null : jsonObject.optString("androidPackageName");
        playStoreUrl = jsonObject.isNull("playStoreUrl") ? null : jsonObject.optString("playStoreUrl");
        friendlyName = jsonObject.isNull("friendlyName") ? null : jsonObject.optString("friendlyName");
    }

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    public String getPlayStoreUrl() {
        return playStoreUrl;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}

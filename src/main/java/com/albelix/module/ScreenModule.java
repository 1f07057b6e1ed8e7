/*
 * Parses a tile screen module. readIO runs the base Module parsing, then reads the screen id that
 * getScreenId returns. The id is null when the key is missing or JSON null.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A screen of tiles like the home screen, fetched by its screen id.
 */
@Parcel
public class ScreenModule extends Module {
    String screenId;

    public ScreenModule() {
    }

    public ScreenModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        screenId = jsonObject.isNull("screenId") ? null : jsonObject.optString("screenId");
    }

    public String getScreenId() {
        return screenId;
    }
}

/*
 * Holds a module template's name, type and text, read from JSON either by the constructor or by
 * calling readIO directly.
 */
package com.albelix.myfitapplib.model;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/** A sharing template of a module ("1" = share on Facebook). */
@Parcel
public class Template implements JSONReadable {
    public String name;
    public String type;
    public String text;

    public Template() {
    }

    public Template(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        // name and text are null when their keys are missing, while type falls back to an empty
        // string, so comparing type against a value such as "1" never meets a null.
        name = jsonObject.optString("name", null);
        type = jsonObject.optString("type", "");
        text = jsonObject.optString("text", null);
    }
}

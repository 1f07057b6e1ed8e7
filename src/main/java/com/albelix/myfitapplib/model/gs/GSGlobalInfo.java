/*
 * Reads the GS server's global settings and turns its keyboard names into Android InputType values
 * for the login fields. The field defaults (no self-registration, text keyboards) stand until
 * readIO overwrites them. readIO resets every field, so each key missing from the JSON returns to
 * its default.
 */
package com.albelix.myfitapplib.model.gs;

import android.text.InputType;

import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Global settings of the GS server ({@code globalInfo}): self registration, and the labels and keyboards of the
 * login fields ({@code num}, {@code alpha}, {@code email}).
 */
@Parcel
public class GSGlobalInfo implements JSONReadable {
    boolean allowsSelfRegistration = false;
    String authUserLabel;
    String authPassLabel;
    public int authUserKbType = InputType.TYPE_CLASS_TEXT;
    public int authPassKbType = InputType.TYPE_CLASS_TEXT;

    public GSGlobalInfo() {
    }

    public GSGlobalInfo(JSONObject o) throws IOException, JSONException {
        readIO(o);
    }

    @Override
    public void readIO(JSONObject o) throws IOException, JSONException {
        allowsSelfRegistration = o.optBoolean("allowsSelfRegistration", false);
        // isNull is checked first, so both a missing key and a JSON null give null.
        authUserLabel = o.isNull("authUserLabel") ? null : o.optString("authUserLabel", null);
        authPassLabel = o.isNull("authPassLabel") ? null : o.optString("authPassLabel", null);
        // A missing key reaches GSLoginKBType.getFromString as an empty string; the result then
        // goes through toInputType.
        authUserKbType = toInputType(GSLoginKBType.getFromString(o.optString("authUserKbType")));
        authPassKbType = toInputType(GSLoginKBType.getFromString(o.optString("authPassKbType")));
    }

    private static int toInputType(GSLoginKBType type) {
        // NUMBER gives the number class and EMAIL the email address variation; every other type
        // gives plain text.
        switch (type) {
            case NUMBER:
                return InputType.TYPE_CLASS_NUMBER;
            case EMAIL:
                return InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            default:
                return InputType.TYPE_CLASS_TEXT;
        }
    }

    public boolean isAllowsSelfRegistration() {
        return allowsSelfRegistration;
    }

    public String getAuthUserLabel() {
        return authUserLabel;
    }

    public String getAuthPassLabel() {
        return authPassLabel;
    }
}

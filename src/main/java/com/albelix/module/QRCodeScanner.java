/*
 * Parses the scanner settings. readIO runs the base Module parsing, then reads an optional info
 * page URL and the NFC switch.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Code scanner module: optional NFC reading and a page with more information.
 */
@Parcel
public class QRCodeScanner extends Module {
    String moreInfoUrl;
    Boolean nfcEnabled = false;

    public QRCodeScanner() {
    }

    public QRCodeScanner(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        moreInfoUrl = jsonObject.isNull("moreInfoUrl") ? null : jsonObject.optString("moreInfoUrl");
        // A missing key gives false, so getNfcEnabled returns a non-null Boolean after readIO.
        // moreInfoUrl stays null when it is absent.
        nfcEnabled = jsonObject.optBoolean("nfcEnabled", false);
    }

    public String getMoreInfoUrl() {
        return moreInfoUrl;
    }

    public Boolean getNfcEnabled() {
        return nfcEnabled;
    }
}

/*
 * Adds two URLs to the web module settings. readIO first lets WebModule parse its part, then reads
 * the login URL template and the page URL used without a login.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Web portal module of the ES provider: login URL template and the page shown without a login.
 */
@Parcel
public class ESWebModule extends WebModule {
    String authUrl;
    String webViewAnonymousUrl;

    public ESWebModule() {
    }

    public ESWebModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        // Both URLs are null when their key is missing or JSON null.
        authUrl = jsonObject.isNull("authUrl") ? null : jsonObject.optString("authUrl");
        webViewAnonymousUrl = jsonObject.isNull("webViewAnonymousUrl") ? null : jsonObject.optString("webViewAnonymousUrl");
    }

    public String getAuthUrl() {
        return authUrl;
    }

    public String getWebViewAnonymousUrl() {
        return webViewAnonymousUrl;
    }
}

/*
 * Module settings parsed from JSON. readIO first lets the base Module read its part, then takes
 * the provider URL and key, and keeps the two filter objects as JSON text. The filter setters let
 * callers replace that text after parsing.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Class booking module of the BL provider: its API, key and list filters.
 */
@Parcel
public class BLModule extends Module {
    String baseUrl;
    String apiKey;
    String filters;
    String favouriteFilters;

    public BLModule() {
    }

    public BLModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        baseUrl = jsonObject.isNull("baseUrl") ? null : jsonObject.optString("baseUrl");
        apiKey = jsonObject.isNull("apiKey") ? null : jsonObject.optString("apiKey");
        // A JSON object under "filters" is stored as its compact JSON string, and a missing key or
        // a non-object value gives null. The favourite filters come from the key
        // "favouriteTemplate" in the same way.
        filters = jsonObject.optJSONObject("filters") == null ? null : jsonObject.optJSONObject("filters").toString();
        favouriteFilters = jsonObject.optJSONObject("favouriteTemplate") == null ? null : jsonObject.optJSONObject("favouriteTemplate").toString();
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getFilters() {
        return filters;
    }

    public void setFilters(String filters) {
        this.filters = filters;
    }

    public void setFavouriteFilters(String favouriteFilters) {
        this.favouriteFilters = favouriteFilters;
    }

    public String getFavouriteFilters() {
        return favouriteFilters;
    }
}

/*
 * Parses the class booking settings. readIO runs the base Module parsing, then reads the time
 * zone, keeps the two filter objects as JSON text and reads the two day counts. The setters let
 * callers replace the filter text after parsing.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Class booking module of the MF booking service: list filters, shown date range and time zone.
 */
@Parcel
public class MFBookingModule extends Module {
    public String timezone;
    String filters;
    String favouriteFilters;
    /**
     * Field initialisers run before the JSON constructor calls readIO, so these 5s are already in
     * place to serve as optInt fallbacks.
     */
    int pastMidnightDays = 5;
    int untilMidnightDays = 5;

    public MFBookingModule() {
    }

    public MFBookingModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        timezone = jsonObject.isNull("timezone") ? null : jsonObject.optString("timezone");
        filters = jsonObject.optJSONObject("filters") == null ? null : jsonObject.optJSONObject("filters").toString();
        // The favourite filters come from the "favouriteTemplate" key, and a missing or non-object
        // value gives null.
        favouriteFilters = jsonObject.optJSONObject("favouriteTemplate") == null ? null : jsonObject.optJSONObject("favouriteTemplate").toString();
        // The current value is the fallback. A missing or non-numeric key keeps 5 on a new object,
        // while {"pastMidnightDays": 7} gives 7.
        pastMidnightDays = jsonObject.optInt("pastMidnightDays", pastMidnightDays);
        untilMidnightDays = jsonObject.optInt("untilMidnightDays", untilMidnightDays);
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

    public int getPastMidnightDays() {
        return pastMidnightDays;
    }

    public int getUntilMidnightDays() {
        return untilMidnightDays;
    }
}

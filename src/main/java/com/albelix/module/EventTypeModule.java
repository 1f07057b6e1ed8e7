/*
 * Parses the event type list settings. After the base Module fields, it passes the
 * supported-layout list to readLayoutOptions, reads a time zone string and keeps the filters
 * object as JSON text.
 */
package com.albelix.module;

import com.albelix.eventTypeList.EventTypeLayoutOptions;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Event type list module: list layouts, time zone and list filters.
 */
@Parcel
public class EventTypeModule extends Module {
    public ArrayList<EventTypeLayoutOptions> supportedLayoutOptions = new ArrayList<>();
    public EventTypeLayoutOptions defaultLayout = EventTypeLayoutOptions.LIST_VIEW;
    public String timezone;
    String filters;

    public EventTypeModule() {
    }

    public EventTypeModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        // The current default, LIST_VIEW on a new object, is passed in and replaced by whatever
        // readLayoutOptions returns.
        defaultLayout = readLayoutOptions(jsonObject, EventTypeLayoutOptions.class, supportedLayoutOptions, defaultLayout);
        timezone = jsonObject.isNull("timezone") ? null : jsonObject.optString("timezone");
        // A missing or non-object "filters" value gives null, and an object is stored as its
        // compact JSON string.
        filters = jsonObject.optJSONObject("filters") == null ? null : jsonObject.optJSONObject("filters").toString();
    }

    public String getFilters() {
        return filters;
    }
}

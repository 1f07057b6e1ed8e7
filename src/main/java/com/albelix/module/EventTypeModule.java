package com.albelix.module;

import com.albelix.eventTypeList.EventTypeLayoutOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.json.JSONArray;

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
        JSONArray layoutArray = jsonObject.optJSONArray("supportedLayoutOptions");
        if (layoutArray == null) {
            supportedLayoutOptions.addAll(Arrays.asList(EventTypeLayoutOptions.values()));
        }
        for (int i = 0; layoutArray != null && i < layoutArray.length(); i++) {
            try {
                supportedLayoutOptions.add(EventTypeLayoutOptions.valueOf(layoutArray.optString(i)));
            } catch (IllegalArgumentException e) {
            }
        }
        try {
            defaultLayout = EventTypeLayoutOptions.valueOf(jsonObject.optString("defaultLayout", "LIST_VIEW"));
        } catch (IllegalArgumentException e) {
        }
        if (!supportedLayoutOptions.contains(defaultLayout)) {
            supportedLayoutOptions.add(0, defaultLayout);
        }
        timezone = jsonObject.isNull("timezone") ? null : jsonObject.optString("timezone");
        filters = jsonObject.optJSONObject("filters") == null ? null : jsonObject.optJSONObject("filters").toString();
    }

    public String getFilters() {
        return filters;
    }
}

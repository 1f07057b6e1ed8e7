package com.albelix.module;

import com.albelix.info.InfoLayoutOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.json.JSONArray;

/**
 * Info articles module with the list layouts it offers.
 */
@Parcel
public class InfoModule extends Module {
    public ArrayList<InfoLayoutOptions> supportedLayoutOptions = new ArrayList<>();
    public InfoLayoutOptions defaultLayout = InfoLayoutOptions.LIST_VIEW;

    public InfoModule() {
    }

    public InfoModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        JSONArray layoutArray = jsonObject.optJSONArray("supportedLayoutOptions");
        if (layoutArray == null) {
            supportedLayoutOptions.addAll(Arrays.asList(InfoLayoutOptions.values()));
        }
        for (int i = 0; layoutArray != null && i < layoutArray.length(); i++) {
            try {
                supportedLayoutOptions.add(InfoLayoutOptions.valueOf(layoutArray.optString(i)));
            } catch (IllegalArgumentException e) {
            }
        }
        try {
            defaultLayout = InfoLayoutOptions.valueOf(jsonObject.optString("defaultLayout", "LIST_VIEW"));
        } catch (IllegalArgumentException e) {
        }
        if (!supportedLayoutOptions.contains(defaultLayout)) {
            supportedLayoutOptions.add(0, defaultLayout);
        }
    }
}

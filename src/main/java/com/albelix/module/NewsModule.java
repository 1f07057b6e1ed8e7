package com.albelix.module;

import com.albelix.news.NewsLayoutOptions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.json.JSONArray;

/**
 * News module with the list layouts it offers.
 */
@Parcel
public class NewsModule extends Module {
    public ArrayList<NewsLayoutOptions> supportedLayoutOptions = new ArrayList<>();
    public NewsLayoutOptions defaultLayout = NewsLayoutOptions.LIST_VIEW;

    public NewsModule() {
    }

    public NewsModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        JSONArray layoutArray = jsonObject.optJSONArray("supportedLayoutOptions");
        if (layoutArray == null) {
            supportedLayoutOptions.addAll(Arrays.asList(NewsLayoutOptions.values()));
        }
        for (int i = 0; layoutArray != null && i < layoutArray.length(); i++) {
            try {
                supportedLayoutOptions.add(NewsLayoutOptions.valueOf(layoutArray.optString(i)));
            } catch (IllegalArgumentException e) {
            }
        }
        try {
            defaultLayout = NewsLayoutOptions.valueOf(jsonObject.optString("defaultLayout", "LIST_VIEW"));
        } catch (IllegalArgumentException e) {
        }
        if (!supportedLayoutOptions.contains(defaultLayout)) {
            supportedLayoutOptions.add(0, defaultLayout);
        }
    }
}

/*
 * Parses the news module. After the base Module fields, readLayoutOptions of the base class gets
 * the supported-layout list and the current default, which is LIST_VIEW on a new object.
 * defaultLayout then takes the value it returns.
 */
package com.albelix.module;

import com.albelix.news.NewsLayoutOptions;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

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
        defaultLayout = readLayoutOptions(jsonObject, NewsLayoutOptions.class, supportedLayoutOptions, defaultLayout);
    }
}

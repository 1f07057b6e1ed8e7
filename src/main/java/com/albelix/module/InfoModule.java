/*
 * Parses the info articles module. After the base Module fields, readLayoutOptions of the base
 * class gets the supported-layout list and the current default, which is LIST_VIEW on a new
 * object. defaultLayout then takes the value it returns.
 */
package com.albelix.module;

import com.albelix.info.InfoLayoutOptions;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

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
        defaultLayout = readLayoutOptions(jsonObject, InfoLayoutOptions.class, supportedLayoutOptions, defaultLayout);
    }
}

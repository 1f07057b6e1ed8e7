/*
 * Builds a module record from JSON on top of the base Module fields, collecting the tab names and
 * the tab to open on, and @Parcel lets Parceler pass the object between screens. Either construct
 * it empty or pass JSON to the second constructor, which reads it once through readIO.
 */
package com.albelix.home;

import com.albelix.module.Module;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Gym finder module: its tabs and the tab it opens on.
 */
@Parcel
public class LocationFinderModule extends Module {
    ArrayList<String> tabs = new ArrayList<>();
    String tabDefault;

    public LocationFinderModule() {
    }

    public LocationFinderModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        JSONArray tabArray = jsonObject.optJSONArray("tabs");
        // A missing or non-array "tabs" value gives no tabs; entries are appended to the existing
        // list, so calling readIO twice on one object duplicates them.
        for (int i = 0; tabArray != null && i < tabArray.length(); i++) {
            tabs.add(tabArray.optString(i));
        }
        // An absent key or an explicit JSON null yields a Java null rather than empty text.
        tabDefault = jsonObject.isNull("tabDefault") ? null : jsonObject.optString("tabDefault");
    }

    public ArrayList<String> getTabs() {
        return tabs;
    }

    public String getTabDefault() {
        return tabDefault;
    }
}

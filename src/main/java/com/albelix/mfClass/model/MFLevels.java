/*
 * Reads an event level's name from JSON. A missing or JSON-null name stays null, so getName can
 * return null.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The level of an event (beginner, advanced, ...).
 */
@Parcel
public class MFLevels {
    String name;

    public MFLevels() {
    }

    public MFLevels(JSONObject json) {
        name = json.isNull("name") ? null : json.optString("name");
    }

    public String getName() {
        return name;
    }
}

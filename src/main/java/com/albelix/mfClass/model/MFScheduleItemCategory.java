/*
 * Reads a category name from JSON. optString turns a missing name into the empty string, never
 * null.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A category of an event's type.
 */
@Parcel
public class MFScheduleItemCategory {
    String name;

    public MFScheduleItemCategory() {
    }

    public MFScheduleItemCategory(JSONObject json) {
        name = json.optString("name");
    }
}

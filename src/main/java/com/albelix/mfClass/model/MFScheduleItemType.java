/*
 * Reads a workout type's id from JSON. A missing or JSON-null id stays null for getId.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The workout type of an event.
 */
@Parcel
public class MFScheduleItemType {
    String id;

    public MFScheduleItemType() {
    }

    public MFScheduleItemType(JSONObject json) {
        id = json.isNull("id") ? null : json.optString("id");
    }

    public String getId() {
        return id;
    }
}

/*
 * Reads the leading trainer's name from JSON. The name is null, not empty, when the key is missing
 * or JSON null.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The trainer who leads an event.
 */
@Parcel
public class MFScheduleItemLeader {
    String name;

    public MFScheduleItemLeader() {
    }

    public MFScheduleItemLeader(JSONObject json) {
        name = json.isNull("name") ? null : json.optString("name");
    }

    public String getName() {
        return name;
    }
}

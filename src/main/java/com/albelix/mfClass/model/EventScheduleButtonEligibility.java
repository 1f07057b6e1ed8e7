package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * What a server-defined button needs before its action runs: the licence to check ("license").
 */
@Parcel
public class EventScheduleButtonEligibility {
    public String license;

    public EventScheduleButtonEligibility() {
    }

    public EventScheduleButtonEligibility(JSONObject json) {
        license = json.isNull("license") ? null : json.optString("license");
    }
}

/*
 * An activity type section read from JSON; Parceler's @Parcel needs the public no-arg constructor
 * to rebuild it.
 */
package com.albelix.gsActivity.entity;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class ActivityType extends ActivitySection {

    public ActivityType() {
    }

    public ActivityType(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.optString("n");
    }
}

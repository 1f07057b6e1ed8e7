/*
 * Holds a leader's name taken from the name key of a JSON object, null if missing, and is
 * Parceler-parcelable.
 */
package com.albelix.legend.modal;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LegendLeader {
    String name;

    public LegendLeader() {
    }

    public LegendLeader(JSONObject json) {
        try{this.name = json.getString("name");}catch(JSONException ex){}
    }

    public String getName() {
        return name;
    }
}

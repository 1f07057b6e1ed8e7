/*
 * Holds a category identifier read from the identifier key of a JSON object, left null if missing,
 * and is Parceler-parcelable.
 */
package com.albelix.legend.modal;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LegendCategory {
    String identifier;

    public LegendCategory() {
    }

    public LegendCategory(JSONObject json) {
        try{this.identifier = json.getString("identifier");}catch(JSONException ex){}
    }

    public String getIdentifier() {
        return identifier;
    }
}

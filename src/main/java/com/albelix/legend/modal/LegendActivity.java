/*
 * Holds a Legend activity's identifier and display name, read from JSON or set directly; @Parcel
 * lets Parceler pass it between screens, which needs the no-argument constructor.
 */
package com.albelix.legend.modal;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LegendActivity {
    String identifier;
    String name;

    public LegendActivity() {
    }

    public LegendActivity(JSONObject json) {
        try{this.identifier = json.getString("identifier");}catch(JSONException ex){}
        // The display name comes from the prefLabel key; a missing key leaves it null.
        try{this.name = json.getString("prefLabel");}catch(JSONException ex){}
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

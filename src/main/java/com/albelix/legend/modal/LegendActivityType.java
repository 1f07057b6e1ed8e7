/*
 * Reads an activity type from JSON into the inherited section id and name, taking the name from
 * prefLabel; missing keys leave fields null.
 */
package com.albelix.legend.modal;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LegendActivityType extends LegendActivitySection {

    public LegendActivityType() {
    }

    public LegendActivityType(JSONObject json) {
        try{this.id = json.getString("identifier");}catch(JSONException ex){}
        try{this.name = json.getString("prefLabel");}catch(JSONException ex){}
    }
}

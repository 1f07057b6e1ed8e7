/*
 * Parses a bookable facility's id, name and availability from JSON and can render its id in the
 * list-of-maps shape an order item uses for facilities.
 */
package com.albelix.legend.modal;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class LegendFacility {
    String identifier;
    String name;
    public boolean isAvailable;

    public LegendFacility() {
    }

    public LegendFacility(JSONObject json) {
        try{this.identifier = json.getString("identifier");}catch(JSONException ex){}
        try{this.name = json.getString("name");}catch(JSONException ex){}
        // A missing flag leaves isAvailable false.
        try{this.isAvailable = json.getBoolean("isAvailable");}catch(JSONException ex){}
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

    // the facility references an order item books: [{"identifier": ...}]
    public List<Map<String, String>> getFacilityIds() {
        // Both the list and the map are immutable singletons, so callers can't add to them.
        return Collections.singletonList(Collections.singletonMap("identifier", identifier));
    }
}

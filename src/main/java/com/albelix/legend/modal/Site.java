/*
 * A Parceler-serialisable site read from JSON; its id and name go into inherited fields, and its
 * time zone is kept as an ID string.
 */
package com.albelix.legend.modal;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class Site extends LegendActivitySection {
    String timeZone;

    public Site() {
    }

    public Site(JSONObject json) {
        try{this.id = json.getString("identifier");}catch(JSONException ex){}
        try{this.name = json.getString("name");}catch(JSONException ex){}
        try{this.timeZone = json.getString("timeZone");}catch(JSONException ex){}
    }

    /**
     * Falls back to the device zone when the JSON gave none; an unknown ID yields GMT, as
     * TimeZone.getTimeZone does.
     */
    public TimeZone getTimeZone() {
        if (timeZone == null) {
            return TimeZone.getDefault();
        }
        return TimeZone.getTimeZone(timeZone);
    }
}

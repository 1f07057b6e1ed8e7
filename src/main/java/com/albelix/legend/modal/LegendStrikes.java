/*
 * Builds the contact's strike state from one JSON object, and each key is read on its own, so a
 * missing or mistyped key leaves that field at its default without stopping the rest. The ban end
 * is kept both as raw text and as a Date from LegendActiveStrikes.parseDate, and each entry of the
 * activeStrikes array becomes a LegendActiveStrikes.
 */
package com.albelix.legend.modal;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The "strikes" of the contact's profile: missed bookings and the ban they lead to.
public class LegendStrikes {
    public Integer activeStrikesCount = 0;
    public Integer strikesLeftToBan = 0;
    public boolean currentlyBanned = false;
    public String banStartDateString;
    public String banEndDateString;
    public Date banEndDate;
    private String userMessage;
    public ArrayList<LegendActiveStrikes> activeStrikes = new ArrayList<>();

    /**
     * Each getter sits in its own try block, so absent keys leave the counts at 0, the flag false
     * and the strings null.
     */
    public LegendStrikes(JSONObject json) {
        try{this.activeStrikesCount = json.getInt("activeStrikesCount");}catch(JSONException ex){}
        try{this.strikesLeftToBan = json.getInt("strikesLeftToBan");}catch(JSONException ex){}
        try{this.currentlyBanned = json.getBoolean("currentlyBanned");}catch(JSONException ex){}
        try{this.banStartDateString = json.getString("banStartDate");}catch(JSONException ex){}
        try{this.banEndDateString = json.getString("banEndDate");}catch(JSONException ex){}
        this.banEndDate = LegendActiveStrikes.parseDate(json, "banEndDate");
        try{this.userMessage = json.getString("userMessage");}catch(JSONException ex){}
        try {
            JSONArray array = json.getJSONArray("activeStrikes");
            // If one array entry is not an object, the outer catch ends the loop and keeps the
            // entries added before it.
            for (int i = 0; i < array.length(); i++) {
                activeStrikes.add(new LegendActiveStrikes(array.getJSONObject(i)));
            }
        } catch (JSONException ex) {}
    }

    /**
     * Uses no field of this object; it only passes the given date and zone to
     * LegendActiveStrikes.display.
     */
    public String getDateAndTimeToDisplay(Date date, TimeZone timeZone) {
        return LegendActiveStrikes.display(date, timeZone);
    }

    public String getUserMessage() {
        return userMessage;
    }
}

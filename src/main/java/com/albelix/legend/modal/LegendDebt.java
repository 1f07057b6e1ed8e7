/*
 * Parses one debt from JSON, reusing the LegendActiveStrikes timestamp parser, and formats its
 * date and amount for display.
 */
package com.albelix.legend.modal;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

// An outstanding debt of the contact.
public class LegendDebt {
    private String id;
    public String description;
    private Date date;
    private double amount;
    private String priceCurrency;

    public LegendDebt(JSONObject json) {
        try{this.id = json.getString("identifier");}catch(JSONException ex){}
        try{this.description = json.getString("description");}catch(JSONException ex){}
        this.date = LegendActiveStrikes.parseDate(json, "date");
        try{this.amount = json.getDouble("amount");}catch(JSONException ex){}
        try{this.priceCurrency = json.getString("priceCurrency");}catch(JSONException ex){}
    }

    public String getId() {
        return id;
    }

    public String getDateAndTimeToDisplay() {
        // Date only, in medium style with the device's locale and time zone, with no time of day.
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    public String getPriceToDisplay() {
        // Uses the debt's currency, or the default locale's currency when it is missing; a missing
        // amount shows as zero.
        return LegendOffer.format(amount, priceCurrency);
    }
}

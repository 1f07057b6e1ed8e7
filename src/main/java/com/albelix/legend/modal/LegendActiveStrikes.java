/*
 * Parses one strike entry from JSON, leaving any missing field null, and hosts the timestamp
 * parsing and date-time formatting helpers that other Legend models reuse.
 */
package com.albelix.legend.modal;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

// One strike (a missed booking) that counts towards a ban.
public class LegendActiveStrikes {
    public String sourceName;
    public Date sourceScheduledDateTime;
    public Date endDate;

    public LegendActiveStrikes(JSONObject json) {
        // A missing sourceName leaves the field null instead of failing the whole object.
        try{this.sourceName = json.getString("sourceName");}catch(JSONException ex){}
        this.sourceScheduledDateTime = parseDate(json, "sourceScheduledDateTime");
        this.endDate = parseDate(json, "endDate");
    }

    public String getDateAndTimeToDisplay(Date date, TimeZone timeZone) {
        return display(date, timeZone);
    }

    /**
     * Medium date and short time in the default locale; a null time zone keeps the formatter's
     * default zone.
     */
    static String display(Date date, TimeZone timeZone) {
        DateFormat dateFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        if (timeZone != null) {
            dateFormatter.setTimeZone(timeZone);
        }
        return dateFormatter.format(date);
    }

    static Date parseDate(JSONObject json, String key) {
        try {
            // Expects a timestamp with date, time and a numeric zone offset; a missing key or any
            // parse failure gives null. A new formatter per call avoids sharing a
            // SimpleDateFormat, which is not thread-safe.
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(json.getString(key));
        } catch (JSONException | ParseException e) {
            return null;
        }
    }
}

/*
 * Holds one check-in pass: its id, pass code, validity and issue times, location and user. The
 * JSON constructor fills each field on its own, so a missing or malformed key leaves that field at
 * its default and does not block the others. Getters format the two dates for display with the
 * device locale and app string patterns, or for the API through DateUtils.
 */
package com.albelix.checkin;

import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.myfitapplib.App;
import com.albelix.utils.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to hold CheckIn Pass data
 */

public class CheckInPass {

    private int checkInId;
    private Date validity;
    private String entryPassCode;
    private Location location  ;
    private InterFitUser interFitUser;
    private Date timeIssued;

    public CheckInPass() { }

    public CheckInPass (int checkInId) {
        this.checkInId = checkInId;
    }

    /**
     * Each key is read in its own try, so a key that is missing or has the wrong type only skips
     * that field.
     */
    public CheckInPass(JSONObject json) {

            try {
                this.setCheckInId(json.getInt("checkInId"));
            } catch (JSONException e) {

            }
            try {
                this.setEntryPassCode(json.getString("entrypassCode"));
            } catch (JSONException e) {

            }
        // Read after the lower-case key, so when both spellings are present this one wins.
        try{
            this.setEntryPassCode(json.getString("entryPassCode"));
        }catch (JSONException e) {

        }
            try {
                String validTill = json.getString("entrypassValidUntil");
                // Z expects a numeric offset such as +0100; a string that does not fit throws
                // ParseException and validity is left as it was.
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                Date date = dateFormat.parse(validTill);
                this.setValidity(date);
            } catch (JSONException | ParseException e) {

            }

            // Runs after the entrypassValidUntil parse, so when validUntil is present it replaces
            // that value; when it is missing, the earlier value stays.
            try {
                this.validity = DateUtils.getDateFromISO8601String(json.getString("validUntil"));
            } catch (JSONException e) {
            }

            try {
                this.timeIssued = DateUtils.getDateFromISO8601String(json.getString("timeIssued"));
            } catch (JSONException e) {
            }

            // The nested location object is passed whole to the Location JSON constructor.
            try {
                JSONObject jsonLocation = json.getJSONObject("location");
                this.setLocation(new Location(jsonLocation));
            } catch (JSONException e) {

            }
    }

    public int getCheckInId() {
        return checkInId;
    }

    public void setCheckInId(int checkInId) {
        this.checkInId = checkInId;
    }

    public Date getValidity() {
        return validity;
    }

    public void setValidity(Date validity) {
        this.validity = validity;
    }
    /**
     * Joins the device's long date and time formats with a space; a null validity raises
     * NullPointerException, which is caught and returned as null.
     */
    public String getValidityToDisplay() {
        try {
            java.text.DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(App.instance()) ;
            java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(App.instance());
            return String.format("%s %s", dateFormat.format(this.validity), timeFormat.format(this.validity));
        }catch(NullPointerException e) {
            return null;
        }
    }

    public String getEntryPassCode() { return entryPassCode; }

    public void setEntryPassCode(String entryPassCode) { this.entryPassCode = entryPassCode; }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public InterFitUser getInterFitUser() {
        return interFitUser;
    }

    public void setInterFitUser(InterFitUser interFitUser) {
        this.interFitUser = interFitUser;
    }

    /**
     * Formats the issue date with a pattern from string resources in the default locale.
     */
    public String getIssuedDateShortToDisplay () {
        DateFormat formatter = new SimpleDateFormat(App.instance().getApplicationContext().getString(R.string.MEDIUM_DATE_FORMT_WITOUT_YEAR), Locale.getDefault());
        return formatter.format(this.timeIssued);
    }
    public String getIssuedDateToDisplay () {
        DateFormat formatter = new SimpleDateFormat(App.instance().getApplicationContext().getString(R.string.LONG_DATE_FORMT_WITOUT_YEAR), Locale.getDefault());
        return formatter.format(this.timeIssued);
    }
    public String getIssuedTimeToDisplay () {
        return android.text.format.DateFormat.getTimeFormat(App.instance()).format(this.timeIssued);
    }
    public String getValidUntilDateToDisplay () {
        DateFormat formatter = new SimpleDateFormat(App.instance().getApplicationContext().getString(R.string.LONG_DATE_FORMT_WITOUT_YEAR), Locale.getDefault());
        return formatter.format(this.validity);
    }
    public String getIssuedValidUntilTimeToDisplay (){ return android.text.format.DateFormat.getTimeFormat(App.instance()).format(this.validity); }

    public Date getTimeIssued() {
        return timeIssued;
    }

    public void setTimeIssued(Date timeIssued) {
        this.timeIssued = timeIssued;
    }

    /**
     * Returns null when there is no validity, otherwise the date as a string from
     * DateUtils.getISO8601StringFromDate.
     */
    public String getValidityTimeForApi () {
        if(validity==null)
            return null;
        return DateUtils.getISO8601StringFromDate(this.validity);
    }
}

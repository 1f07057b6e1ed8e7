/*
 * Models one bookable time slot of an activity, built from a JSON object and carried between
 * components by Parceler, which needs the empty constructor. The JSON constructor reads each field
 * in its own try block, so a missing or malformed key leaves only that field at its default. End
 * time is the start time plus a duration, falling back to the start time. The display helpers
 * format the start in the site's time zone, so site must be set first, because the JSON
 * constructor never fills it.
 */
package com.albelix.legend.modal;

import android.content.Context;
import android.os.Build;
import android.text.format.DateFormat;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class ActivitySlot {
    private String id;
    private Date startTime;
    private Date endTime;
    private int maximumUses;
    private int remainingUses;
    private LegendOffer offer;
    private Site site;

    public ActivitySlot() {

    }

    public ActivitySlot(JSONObject jsonObject) {

        try {
            this.id = jsonObject.getString("identifier");
        } catch (JSONException e) {
        }

        try {
            // Absent counts stay 0, which getAvailabilityString treats as no spaces left.
            this.remainingUses = jsonObject.getInt("remainingUses");
        } catch (JSONException e) {
        }
        try { this.maximumUses = jsonObject.getInt("maximumUses"); } catch (JSONException e) { }


        try {
            String startTimeString = jsonObject.getString("startDate");
            if (startTimeString != null) {
                // The text must match this pattern, including an offset for Z; on a ParseException
                // startTime stays null.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
                this.startTime = format.parse(startTimeString);
            }
        } catch (JSONException | ParseException e) {
        }

        try {
            String duration = jsonObject.getString("duration");
            // Below API 26 the duration is skipped, so endTime falls back to startTime.
            if (duration != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // duration is added to the start time in seconds
                long seconds = Utils.parseDuration(duration);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(this.startTime);
                // Example: 5400 seconds added to a 09:30 start gives an 11:00 end.
                calendar.add(Calendar.SECOND, (int) seconds);
                this.endTime = calendar.getTime();
            }
        } catch (JSONException e) {
        }

        // Covers a missing duration or an older device, so endTime is null only when startTime is
        // null too.
        if (this.endTime == null) {
            this.endTime = this.startTime;
        }

        try {
            // Only the first offer is kept; an empty array or a missing key leaves offer null.
            JSONArray offers = jsonObject.getJSONArray("offer");
            if (offers.length() > 0) {
                JSONObject offerObj = offers.getJSONObject(0);
                this.offer = new LegendOffer(offerObj);
            }

        } catch (JSONException e) {
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public int getMaximumUses() {
        return maximumUses;
    }

    public void setMaximumUses(int maximumUses) {
        this.maximumUses = maximumUses;
    }

    public int getRemainingUses() {
        return remainingUses;
    }

    public void setRemainingUses(int remainingUses) {
        this.remainingUses = remainingUses;
    }

    public LegendOffer getOffer() {
        return offer;
    }

    public void setOffer(LegendOffer offer) {
        this.offer = offer;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public String getSectionKey() {
        SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd");
        // Throws NullPointerException if site was never set. The key is the start date in the
        // site's zone, so a start at 23:30 UTC at a site one hour ahead falls under the next day's
        // key.
        sfd.setTimeZone(this.site.getTimeZone());
        return sfd.format(startTime);
    }

    public String getTimeToDisplay() {
        String pattern;
        // Follows the device's 12/24-hour setting: an 18:05 site-local start shows as "18:05" or
        // "06:05 PM", with the AM/PM marker taken from the default locale.
        if (DateFormat.is24HourFormat(App.instance()))
            pattern = "HH:mm";
        else
            pattern = "hh:mm a";

        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(this.site.getTimeZone());
        return sdf.format(startTime);
    }

    public String getAvailabilityString(Context context) {
        // A count of 1 uses the singular text and 2 or more the plural one, while 0 or a negative
        // count gives an empty string.
        if(remainingUses > 0){
            if (remainingUses == 1)
                return String.format(context.getString(R.string.legend_slot_available_space), remainingUses);
            else
                return String.format(context.getString(R.string.legend_slot_available_spaces), remainingUses);
        }
        return "";
    }
}

/*
 * Holds a site section parsed from JSON with a fixed-offset time zone, and carries it between
 * Android components as a Parcelable. writeToParcel and CREATOR must keep the same field order, or
 * every field after a mismatch reads the wrong value.
 */
package com.albelix.gsActivity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A site of the activities ({@code id}, {@code n}, {@code timezone} as minutes east of UTC).
 */
public class ActivitySite extends ActivitySection implements Parcelable {
    /**
     * Null after the no-arg constructor until it is set; the JSON constructor always fills it.
     */
    private TimeZone timeZone;

    public ActivitySite() {
    }

    public ActivitySite(JSONObject json) throws JSONException {
        id = json.getString("id");
        name = json.optString("n");
        if (json.has("timezone")) {
            // Minutes east of UTC become milliseconds, so 60 gives 3,600,000 ms, one hour ahead;
            // the zone has that fixed offset and no daylight saving.
            timeZone = new SimpleTimeZone(json.getInt("timezone") * 60 * 1000, "GMT");
        } else {
            // Without the key, the device's current zone is used.
            timeZone = TimeZone.getDefault();
        }
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // The time zone goes through Java serialization, and a null zone reads back as null.
        dest.writeSerializable(timeZone);
        dest.writeInt(hasActivities ? 1 : 0);
        dest.writeInt(canShow ? 1 : 0);
        dest.writeInt(isExpanded ? 1 : 0);
    }

    public static final Creator<ActivitySite> CREATOR = new Creator<ActivitySite>() {
        @Override
        public ActivitySite createFromParcel(Parcel in) {
            // Starts from the empty constructor, then fills the fields in the order they were
            // written.
            ActivitySite site = new ActivitySite();
            site.id = in.readString();
            site.name = in.readString();
            site.timeZone = (TimeZone) in.readSerializable();
            site.hasActivities = in.readInt() == 1;
            site.canShow = in.readInt() == 1;
            site.isExpanded = in.readInt() == 1;
            return site;
        }

        @Override
        public ActivitySite[] newArray(int size) {
            return new ActivitySite[size];
        }
    };
}

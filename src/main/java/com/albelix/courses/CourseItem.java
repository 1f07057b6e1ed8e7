/*
 * Holds one course, filled from JSON by readIO and passed between screens with Parceler. Only name
 * is required: a missing name throws JSONException out of the JSON constructor, while every other
 * key is optional and leaves its default. Start and end times are "HH:MM" text, parsed by position
 * to get minute counts and a localized duration string.
 */
package com.albelix.courses;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * FIELD serialization makes Parceler read and write the fields directly, and it relies on the
 * no-argument constructor below.
 */
@Parcel(Parcel.Serialization.FIELD)
public class CourseItem implements JSONReadable {
    public static final String PARCEL_KEY = "CourseItem_PARCEL_KEY";

    protected Long id;
    protected String name;
    // url for the icon
    protected String iconUrl = null;
    // plain text / mostly chars
    public String desc;
    public String shortDesc;
    public int dowInt;
    public String startTime;
    public int startTs;
    public String endTime;
    public String location;
    public String trainer;
    public String categories;

    public String linkTitle;
    public String linkUrl;

    public CourseItem() {}

    public CourseItem(JSONObject modal) throws IOException, JSONException {
        readIO(modal);
    }

    @Override
    final public void readIO(JSONObject inputJson) throws IOException, JSONException{
        try {
            // Catches any Exception, so a missing or non-numeric id leaves id null.
            setId(inputJson.getLong("id"));
        } catch (Exception ignored){}
        // This read is not guarded, so a missing name aborts readIO and leaves every later field
        // at its default.
        setName(inputJson.getString("name"));
        try {
            desc = inputJson.getString("desc");
        } catch (JSONException ignored) {}
        try {
            shortDesc = inputJson.getString("shortDesc");
        } catch (JSONException ignored) {}
        try {
            dowInt = inputJson.getInt("dowInt");
        } catch (JSONException ignored) {}
        try {
            startTime = inputJson.getString("startTime");
        } catch (JSONException ignored) {}
        try {
            startTs = inputJson.getInt("startTs");
        } catch (JSONException ignored) {}
        try {
            endTime = inputJson.getString("endTime");
        } catch (JSONException ignored) {}
        try {
            // Location, trainer and categories are kept only when longer than one character.
            // Otherwise they stay null, and the detail screen hides those rows.
            String loc = inputJson.getString("location");
            if(loc != null && loc.length() > 1) {
                location = loc;
            }
        } catch (JSONException ignored) {}
        try {
            String trainer_ = inputJson.getString("trainer");
            if(trainer_ != null && trainer_.length() > 1) {
                trainer = trainer_;
            }
        } catch (JSONException ignored) {}

        try {
            String categories_ = inputJson.getString("categories");
            if(categories_ != null && categories_.length() > 1) {
                categories = categories_;
            }
        } catch (JSONException ignored) {}

        try {
            // Goes through setIconUrl's length check, so a short value is ignored.
            setIconUrl(inputJson.getString("featuredImage"));
        } catch (JSONException ignored) {}
        try {
            linkTitle = inputJson.getString("linkTitle");
        } catch (JSONException ignored) {}
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        // A URL of six characters or fewer is ignored, and the previous value stays (null by
        // default).
        if(iconUrl != null && iconUrl.length() > 6) {
            this.iconUrl = iconUrl;
        }
    }

    /**
     * Requires "HH:MM", with a two-digit hour at positions 0-1 and minutes at 3-4. Example: 18:00
     * to 19:45 is 105 minutes, so the hour-and-minute format gets 1 and 45. 18:00 to 20:00 is 120
     * minutes with remainder 0, so the hour format gets 2. Exactly 60 minutes is not over 60, so
     * it uses the minute format with 60.
     */
    public String getDuration() {
        if (startTime == null || endTime == null) {
            return null;
        }
        int startTimeInMinutes =   Integer.parseInt(startTime.substring(0, 2)) * 60
                + Integer.parseInt(startTime.substring(3, 5));
        int endTimeInMinutes =   Integer.parseInt(endTime.substring(0, 2)) * 60
                + Integer.parseInt(endTime.substring(3, 5));
        int minutes = endTimeInMinutes - startTimeInMinutes;
        if(minutes > 60) {
            int remainedMinutes = minutes % 60;
            if(remainedMinutes > 0) {
                return String.format(App.instance().getString(R.string.course_duration_hr_min),minutes / 60, remainedMinutes);
            }
            return String.format(App.instance().getString(R.string.course_duration_hr), minutes / 60);
        }
        return String.format(App.instance().getString(R.string.course_duration_min), minutes );
    }

    public int getStartMinutes() {
        // For example, "09:15" gives 9 * 60 + 15 = 555. Unlike getDuration, there is no null check
        // on startTime here or on endTime in getEndMinutes.
        return (Integer.parseInt(startTime.substring(0, 2)) * 60 + Integer.parseInt(startTime.substring(3, 5)));
    }

    public int getEndMinutes() {
        return (Integer.parseInt(endTime.substring(0, 2)) * 60 + Integer.parseInt(endTime.substring(3, 5)));
    }
}

/*
 * Builds playlist entries from JSON. The constructor reads a section's items and fromFilterResults
 * reads filter results, and each fills only the fields whose keys parse, leaving the rest null.
 * The two differ only in where the image comes from. Both turn a millisecond duration into a clock
 * string through convertSecondsToHMmSs.
 */
package com.albelix.shopFront.modal;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListItem
{
    public String streamId;
    public String title;
    public String subTitle;
    public String image;
    public String duration;
    public String url;
    public PlayListBadge badge;

    public PlayListItem() {

    }

    /**
     * Each field sits in its own try, so a missing or mistyped key skips only that field and
     * parsing continues with the next one.
     */
    public PlayListItem(JSONObject jsonObject) {

        try {
            this.streamId =  jsonObject.getString("streamId");
        } catch (JSONException ignored) {}

        try {
            this.title = jsonObject.getString("title");
        } catch (JSONException ignored) {}

        try {
            this.subTitle = jsonObject.getString("subTitle");
        } catch (JSONException ignored) {}

        try
        {
            JSONObject imageObject = jsonObject.getJSONObject("image");
            this.image = imageObject.getString("high");
        } catch (JSONException ignored) {}

        // Falls back to thumbnail.high whenever image.high was not read, including when an image
        // object exists but has no high key.
        if(this.image == null) {

            try
            {
                JSONObject imageObject = jsonObject.getJSONObject("thumbnail");
                this.image = imageObject.getString("high");
            } catch (JSONException ignored) {}
        }

        try
        {
            // The JSON duration is in milliseconds, and integer division drops the remainder, so
            // 125999 gives 125 seconds and "02:05".
            this.duration = convertSecondsToHMmSs(jsonObject.getInt("duration")/1000);
        } catch (JSONException ignored) {}

        try
        {
            this.url = jsonObject.getString("url");
        } catch (JSONException ignored) {}

        try
        {
            JSONObject badgeObject = jsonObject.getJSONObject("badge");
            this.badge = new PlayListBadge(badgeObject);

        } catch (JSONException ignored) {}
    }

    public static PlayListItem fromFilterResults(JSONObject jsonObject)
    {
        PlayListItem item = new PlayListItem();

        try {
            item.streamId =  jsonObject.getString("streamId");
        } catch (JSONException ignored) {}

        try {
            item.title = jsonObject.getString("title");
        } catch (JSONException ignored) {}

        try {
            item.subTitle = jsonObject.getString("subTitle");
        } catch (JSONException ignored) {}

        try {
            // Unlike the constructor, posterImage is tried only when the image key is absent. An
            // image object without high throws and leaves image null with no fallback.
            JSONObject imageObject =  null;
            if (jsonObject.has("image")) {
                imageObject = jsonObject.getJSONObject("image");
            }
            if (imageObject == null && jsonObject.has("posterImage")) {
                imageObject = jsonObject.getJSONObject("posterImage");
            }
            if (imageObject != null) {
                item.image = imageObject.getString("high");
            }

        } catch (JSONException ignored) {}

        try {
            item.duration = convertSecondsToHMmSs(jsonObject.getInt("duration")/1000);
        } catch (JSONException ignored) {}

        try {
            item.url = jsonObject.getString("url");
        } catch (JSONException ignored) {}

        try {
            JSONObject badgeObject = jsonObject.getJSONObject("badge");
            item.badge = new PlayListBadge(badgeObject);
        } catch (JSONException ignored) {}

        return item;
    }

    /**
     * Hours wrap at 24 and are left out when zero. For example, 3723 gives 1 h 2 m 3 s,
     * "01:02:03", while 90000 gives "01:00:00".
     */
    public static String convertSecondsToHMmSs(long seconds)
    {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;

        if (h == 0) {
            return String.format("%02d:%02d", m,s);
        }
        else {
            return String.format("%02d:%02d:%02d", h,m,s);
        }
    }

}

/*
 * Holds a push message field by field through its setters. isAValidMessage tells whether the
 * message has body text to show. toJSON turns the fields and any attached data into one JSON
 * object.
 */
package com.albelix.fcm;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A received push message: its title, body, deep link, message id (mrid), badge count and the
 * data the message carried.
 */
public class MFNotification {

    private String title;
    private String body;
    private String link;
    private String mrid;
    private int badge;
    private Map<String, String> data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMrid() {
        return mrid;
    }

    public void setMrid(String mrid) {
        this.mrid = mrid;
    }

    public int getBadge() {
        return badge;
    }

    public void setBadge(int badge) {
        this.badge = badge;
    }

    public void setData(Map<String, String> data) {
        this.data = data;
    }

    /** A message can be shown when it has a text to show. */
    public boolean isAValidMessage() {
        // A null or empty body makes the message invalid; a title alone is not enough.
        return body != null && !body.isEmpty();
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // On Android, putting a null value removes the key, so fields that were never set are
            // left out of the JSON instead of appearing as null.
            json.put("title", title);
            json.put("body", body);
            json.put("link", link);
            json.put("mrid", mrid);
            // badge is a primitive, so it is always written, as 0 when it was never set.
            json.put("badge", badge);
            if (data != null) {
                // The data map is copied into a nested object under "data". When there is no map,
                // the key is left out.
                json.put("data", new JSONObject(data));
            }
        } catch (JSONException ignored) {
        }
        // If a put fails, the object keeps only the keys written before the failure.
        return json;
    }
}

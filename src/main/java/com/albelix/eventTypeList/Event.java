/*
 * Holds one event type read from a JSON object, and is carried between screens by Parceler through
 * its fields. The JSON constructor fills every field except the two URLs. The setters add those
 * URLs afterwards, and getCssPath joins them into one path.
 */
package com.albelix.eventTypeList;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * An event type (a kind of class) as eventTypes answers it. The base and CSS URLs come from the
 * answer's config object and are set by the request; eventTypeUrl selects its classes.
 */
@Parcel(Parcel.Serialization.FIELD)
public class Event {
    String id;
    String name;
    String image;
    String eventSource;
    Boolean showFavourite;
    String eventTypeUrl;
    String longDescription;
    String eventBaseUrl;
    public String defaultCssUrl;

    /**
     * Parceler builds instances through this no-argument constructor and then writes the fields
     * directly.
     */
    public Event() {
    }

    public Event(JSONObject json) {
        id = json.optString("id", null);
        name = json.optString("name", null);
        // isNull is true both when the key is missing and when it holds JSON null, so either case
        // leaves null rather than the text "null".
        image = json.isNull("image") ? null : json.optString("image");
        // A missing eventSource becomes "NONE", so readers of this field do not have to handle
        // null.
        eventSource = json.optString("eventSource", "NONE");
        // optBoolean gives false when the key is missing, so this field is never null after this
        // constructor.
        showFavourite = json.optBoolean("showFavourite");
        eventTypeUrl = json.isNull("eventTypeUrl") ? null : json.optString("eventTypeUrl");
        longDescription = json.isNull("longDescription") ? null : json.optString("longDescription");
    }

    public void setDefaultCssUrl(String defaultCssUrl) {
        this.defaultCssUrl = defaultCssUrl;
    }

    public void setEventBaseUrl(String eventBaseUrl) {
        this.eventBaseUrl = eventBaseUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getEventSource() {
        return eventSource;
    }

    public Boolean getShowFavourite() {
        return showFavourite;
    }

    public String getEventTypeUrl() {
        return eventTypeUrl;
    }

    public String getLongDescription() {
        return longDescription;
    }

    /**
     * Gives the CSS URL with the base URL in front, or the CSS URL alone when no base is set. It
     * gives null when no CSS URL was set.
     */
    public String getCssPath() {
        if (defaultCssUrl != null) {
            return (eventBaseUrl == null ? "" : eventBaseUrl) + defaultCssUrl;
        }
        return null;
    }
}

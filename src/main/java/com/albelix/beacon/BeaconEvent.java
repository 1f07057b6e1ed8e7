package com.albelix.beacon;

import org.json.JSONObject;

/**
 * What entering or leaving a beacon's region does: a notification with title, message and link,
 * fired again only after refireAfter seconds within the same refireAfterScope.
 */
public class BeaconEvent {
    public enum Event {
        ENTER, LEAVE
    }

    private Event event;
    private String title;
    private String message;
    private String url;
    private Integer refireAfter;
    private String refireAfterScope;

    public BeaconEvent(JSONObject json) {
        event = Event.valueOf(json.optString("event", "ENTER"));
        title = json.optString("title", null);
        message = json.optString("message", null);
        url = json.optString("url", null);
        refireAfter = json.has("refireAfter") ? json.optInt("refireAfter") : null;
        refireAfterScope = json.optString("refireAfterScope", "");
    }

    public Event getEvent() {
        return event;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public Integer getRefireAfter() {
        return refireAfter;
    }

    public String getRefireAfterScope() {
        return refireAfterScope;
    }
}

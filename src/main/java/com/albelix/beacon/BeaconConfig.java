package com.albelix.beacon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A beacon known to the host: its identifiers, the gym it stands in and the events (with their
 * notifications) that entering or leaving its region fires.
 */
public class BeaconConfig {
    private Long id;
    private String uuid;
    private Integer major;
    private Integer minor;
    private Long locationId;
    private List<BeaconEvent> events = new ArrayList<>();

    public BeaconConfig(JSONObject json) {
        id = json.optLong("id");
        uuid = json.optString("uuid");
        major = json.optInt("major");
        minor = json.optInt("minor");
        locationId = json.optLong("locationId");
        JSONArray list = json.optJSONArray("events");
        for (int i = 0; list != null && i < list.length(); i++) {
            events.add(new BeaconEvent(list.optJSONObject(i)));
        }
    }

    public Long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    public Long getLocationId() {
        return locationId;
    }

    public List<BeaconEvent> getEvents() {
        return events;
    }
}

/*
 * Holds an event's place counts read from JSON. Counts that are absent stay null instead of 0, so
 * callers can tell an unknown count from zero. The JSON constructor reads each count through
 * optInteger; the no-argument constructor leaves every field null.
 */
package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Places of an event's reservation: capacity, attendees, free places and its waiting list.
 */
@Parcel
public class MFBookingAvailability {
    Integer capacity;
    Integer attendees;
    Integer available;
    Integer waitlist;
    Integer waitingListCapacity;
    public String availInfoInDetail;
    public String waitListInfoInDetail;

    public MFBookingAvailability() {
    }

    public MFBookingAvailability(JSONObject json) {
        capacity = optInteger(json, "capacity");
        attendees = optInteger(json, "attendees");
        available = optInteger(json, "available");
        // The JSON key is "waitingList", although the field and its getter are named waitlist.
        waitlist = optInteger(json, "waitingList");
        waitingListCapacity = optInteger(json, "waitingListCapacity");
        availInfoInDetail = json.isNull("availInfoInDetail") ? null : json.optString("availInfoInDetail");
        waitListInfoInDetail = json.isNull("waitListInfoInDetail") ? null : json.optString("waitListInfoInDetail");
    }

    /**
     * Returns null when the key is missing or JSON null, and otherwise the value from optInt, so
     * {"capacity": 20} gives 20.
     */
    private static Integer optInteger(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optInt(key);
    }

    public Integer getCapacity() {
        return capacity;
    }

    public Integer getAttendees() {
        return attendees;
    }

    public Integer getAvailable() {
        return available;
    }

    public Integer getWaitlist() {
        return waitlist;
    }

    public Integer getWaitingListCapacity() {
        return waitingListCapacity;
    }
}

/*
 * A Realm-persisted record of one fired beacon event, used to hold back repeats. It stores the
 * beacon's identifiers, its server beacon and location ids, the event kind and when the event
 * fired. The event is kept as its enum name and converted back on read. The uuid is lowercased on
 * write so that lowercase queries match it.
 */
package com.albelix.beacon;

import io.realm.RealmObject;

import java.util.Date;

public class BeaconEventLog extends RealmObject {
    private String uuid;
    private Integer major;
    private Integer minor;
    private Long beaconId;
    private Long locationId;
    private String event;
    /**
     * MFBeaconManager.triggerEvent looks up earlier logs by this value to decide whether a new
     * event is held back.
     */
    private String refireAfterScope;
    private Date datetime;

    public BeaconEventLog() {
    }

    public String getRefireAfterScope() {
        return refireAfterScope;
    }

    public void setRefireAfterScope(String refireAfterScope) {
        this.refireAfterScope = refireAfterScope;
    }

    public Long getBeaconId() {
        return beaconId;
    }

    public void setBeaconId(Long beaconId) {
        this.beaconId = beaconId;
    }

    public Long getLocationId() {
        return locationId;
    }

    public void setLocationId(Long locationId) {
        this.locationId = locationId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        // A null uuid throws NullPointerException here, because toLowerCase is called on it.
        this.uuid = uuid.toLowerCase();
    }

    /**
     * Unboxes the stored Integer, so reading a log whose major was never set throws
     * NullPointerException; getMinor behaves the same.
     */
    public int getMajor() {
        return major;
    }

    public void setMajor(Integer major) {
        this.major = major;
    }

    public int getMinor() {
        return minor;
    }

    public void setMinor(Integer minor) {
        this.minor = minor;
    }

    public BeaconEvent.Event getEvent() {
        // The stored string must be an exact enum name; valueOf throws on any other value.
        return BeaconEvent.Event.valueOf(event);
    }

    public void setEvent(BeaconEvent.Event event) {
        this.event = event.toString();
    }

    public Date getDatetime() {
        return datetime;
    }

    public void setDatetime(Date datetime) {
        this.datetime = datetime;
    }
}

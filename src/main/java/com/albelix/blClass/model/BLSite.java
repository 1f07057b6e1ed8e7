package com.albelix.blClass.model;

import org.parceler.Parcel;

import java.util.TimeZone;

/**
 * The club a BL class takes place in, with its time zone (the device's when the club gives none).
 */
@Parcel
public class BLSite {
    String id;
    String name;
    TimeZone timeZone = TimeZone.getDefault();

    public BLSite() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }
}

/*
 * A Parceler record of one BL class slot; siteTimezone has no setter and starts as the device's
 * zone when the slot is made.
 */
package com.albelix.blClass.model;

import org.parceler.Parcel;

import java.util.Date;
import java.util.TimeZone;

/**
 * The time and price of a BL class.
 */
@Parcel
public class BLSlot {
    Date startTime;
    Date endTime;
    /**
     * Boxed so that an unpriced slot stays null; the setter takes a primitive double, so it cannot
     * put null back.
     */
    Double price;
    TimeZone siteTimezone = TimeZone.getDefault();

    public BLSlot() {
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Double getPrice() {
        return price;
    }

    public TimeZone getSiteTimezone() {
        return siteTimezone;
    }
}

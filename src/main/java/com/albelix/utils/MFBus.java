package com.albelix.utils;

/** Flags that one screen raises for another (a booking changed, so the bookings list reloads). */
public class MFBus {

    private static MFBus instance;

    private boolean needToUpdateLegendBookingsList = false;

    public static synchronized MFBus getInstance() {
        if (instance == null) {
            instance = new MFBus();
        }
        return instance;
    }

    public boolean isNeedToUpdateLegendBookingsList() {
        return needToUpdateLegendBookingsList;
    }

    public void setNeedToUpdateLegendBookingsList(boolean needToUpdate) {
        this.needToUpdateLegendBookingsList = needToUpdate;
    }
}

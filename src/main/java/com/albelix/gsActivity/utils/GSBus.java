package com.albelix.gsActivity.utils;

/**
 * Flags shared between screens: a booking screen sets one when it changed a booking, the lists read it on return.
 */
public class GSBus {
    private static GSBus instance;

    private boolean needToUpdateBookingsList = false;

    public static synchronized GSBus getInstance() {
        if (instance == null) {
            instance = new GSBus();
        }
        return instance;
    }

    public boolean isNeedToUpdateBookingsList() {
        return needToUpdateBookingsList;
    }

    public void setNeedToUpdateBookingsList(boolean needToUpdateBookingsList) {
        this.needToUpdateBookingsList = needToUpdateBookingsList;
    }
}

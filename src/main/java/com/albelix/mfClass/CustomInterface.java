package com.albelix.mfClass;

/**
 * Tells the bookings screen that the attendance sheet has finished, and whether to reload its list.
 */
public interface CustomInterface {
    void callbackMethod(Boolean reload);
}

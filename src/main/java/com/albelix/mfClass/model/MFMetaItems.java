/*
 * Wraps the "reservation" object of a response's meta JSON in an MFReservation.
 */
package com.albelix.mfClass.model;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "meta" part of an event list response: the list-wide reservation settings.
 */
public class MFMetaItems {
    private MFReservation reservation;

    public MFMetaItems(JSONObject json) throws IOException {
        JSONObject reservationJson = json.optJSONObject("reservation");
        try {
            // If there is no object-valued "reservation" key, or if MFReservation throws
            // JSONException below, reservation stays null and getReservation returns null.
            if (reservationJson != null) {
                reservation = new MFReservation(reservationJson);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public MFReservation getReservation() {
        return reservation;
    }
}

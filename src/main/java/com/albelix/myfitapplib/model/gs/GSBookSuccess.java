/*
 * Parses the reply to a booking request. readIO accepts only a document whose responseDocType is
 * BOOKING_SUCCESS, then reads the booking reference, status and payment flag. The nested enum
 * turns the status text into a constant through a static lookup map built once when the enum class
 * loads.
 */
package com.albelix.myfitapplib.model.gs;

import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GSBookSuccess implements JSONReadable {

    public enum GSBookingStatusType {
        BOOKED,
        BOOKED_WAITLIST;

        private static Map<String, GSBookingStatusType> map_from_str;
        private static Map<GSBookingStatusType, String> map_to_str;

        static {
            map_from_str = new HashMap<String, GSBookingStatusType>(2);
            map_from_str.put("Booked", BOOKED);
            map_from_str.put("BookedOnWaitingList", BOOKED_WAITLIST);

            map_to_str = new HashMap<GSBookingStatusType, String>(2);
            for (Map.Entry<String, GSBookingStatusType> e : map_from_str.entrySet())
                map_to_str.put(e.getValue(), e.getKey());
        }

        /**
         * Returns null for any string other than "Booked" or "BookedOnWaitingList", so
         * bookingStatus can be null even after a successful parse.
         */
        public static GSBookingStatusType getFromString(String s) { return map_from_str.get(s); }
    }

    public boolean success = false;

    public int bookingRef;
    public GSBookingStatusType bookingStatus;
    public boolean paymentRequired = false;

    public GSBookSuccess(JSONObject o) throws IOException, JSONException {
        readIO(o);
    }

    public GSBookSuccess() {

    }

    @Override
    public final void readIO(JSONObject o) throws IOException, JSONException {
        String type = o.getString("responseDocType");
        // success is assigned before the throw, so a caller that catches the exception sees false,
        // and bookingRef, bookingStatus and paymentRequired keep their earlier values.
        success = type.equals("BOOKING_SUCCESS");
        if (!success)
            throw new JSONException("Booking request did not returned BOOKING_SUCCESS");

        bookingRef = o.getInt("bookingRef");
        bookingStatus = GSBookingStatusType.getFromString(o.getString("status"));
        paymentRequired = o.getBoolean("paymentRequired");
    }
}

/*
 * Splits a bookings response by comparing each slot's end, or its start when it has no end, with
 * the current time in epoch seconds. Entries that cannot be placed in time are dropped and never
 * appear in either list.
 */
package com.albelix.gsActivity.serializer;

import com.albelix.gsActivity.adapter.MyBookingsListAdapter;
import com.albelix.gsClass.modal.GSScheduleItem;

import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the member's bookings ({@code bookings}) and splits them into the coming ones, soonest first, and the past
 * ones, latest first.
 */
public class ActivityBookingsSerializer {

    public MyBookingsListAdapter.BookingsData jsonDeserialize(JSONObject json) {
        MyBookingsListAdapter.BookingsData data = new MyBookingsListAdapter.BookingsData();
        JSONArray bookings = json.optJSONArray("bookings");
        // Seconds since the epoch, the same unit as the slot times it is compared with.
        long now = new Date().getTime() / 1000;
        for (int i = 0; bookings != null && i < bookings.length(); i++) {
            JSONObject booking = bookings.optJSONObject(i);
            // Skips entries that are not objects or have no activity; items whose slot or start
            // time cannot be read are skipped below.
            if (booking == null || booking.optJSONObject("activity") == null) {
                continue;
            }
            GSScheduleItem item = new GSScheduleItem();
            item.readFromBookingResponse(booking);
            if (item.getSlot() == null || item.getSlot().getStartTime() == null) {
                continue;
            }
            // A booking without an end counts as ending at its start. One ending at this very
            // second is still upcoming: end == now goes to upcoming, and end == now - 1 goes to
            // history.
            Long end = item.getSlot().getEndTime() != null ? item.getSlot().getEndTime() : item.getSlot().getStartTime();
            if (end >= now) {
                data.upcoming.add(item);
            } else {
                data.history.add(item);
            }
        }
        // Both lists use GSScheduleItem's natural order, and the history gets its reverse.
        Collections.sort(data.upcoming);
        Collections.sort(data.history, Collections.reverseOrder());
        return data;
    }
}

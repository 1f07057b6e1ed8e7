/*
 * Turns a booking response into a GSActivityBook: the payment flag and the two success texts, the
 * whole response object, and the booking reference when the response has one.
 */
package com.albelix.gsActivity.serializer;

import com.albelix.gsActivity.entity.GSActivityBook;

import org.json.JSONObject;

public class ActivityBookSerializer {

    public GSActivityBook jsonDeserialize(JSONObject json) {
        GSActivityBook book = new GSActivityBook();
        // Reading is guarded by has, so an absent bookingRef leaves the book's own default rather
        // than the 0 that optInt would give.
        if (json.has("bookingRef")) {
            book.setBookingRef(json.optInt("bookingRef"));
        }
        book.setPaymentRequired(json.optBoolean("paymentRequired"));
        book.setSuccessTitle(json.optString("successTitle"));
        book.setSuccessDescription(json.optString("successDescription"));
        book.setSuccessResponseObject(json);
        return book;
    }
}

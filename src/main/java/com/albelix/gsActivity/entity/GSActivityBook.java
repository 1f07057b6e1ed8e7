/*
 * Holds the result of booking an activity: the booking reference, whether payment is still needed,
 * the raw success JSON, and a success title and description. Most accessors only store and return
 * values. Only the two text setters apply a rule, using resource strings when the given text is
 * null or shorter than two characters.
 */
package com.albelix.gsActivity.entity;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class GSActivityBook {

    /**
     * Boxed Integer, so it is null until set, and unboxing it into an int would throw
     * NullPointerException.
     */
    private Integer bookingRef;

    /**
     * Defaults to false until setPaymentRequired is called.
     */
    private boolean paymentRequired;
    private String successTitle;
    private String successDescription;
    private JSONObject successResponseObject;

    public Integer getBookingRef() {
        return bookingRef;
    }

    public void setBookingRef(Integer bookingRef) {
        this.bookingRef = bookingRef;
    }

    public boolean isPaymentRequired() {
        return paymentRequired;
    }

    public void setPaymentRequired(boolean paymentRequired) {
        this.paymentRequired = paymentRequired;
    }

    public String getSuccessTitle() {
        return successTitle;
    }

    public void setSuccessTitle(String successTitle) {
        this.successTitle = successTitle;
        // For example, "" or "A" becomes the default booking success title, while "OK" is kept.
        if(successTitle == null || successTitle.length() < 2) this.successTitle=   App.instance().getResources().getString(R.string.gs_activity_success_title_book);
    }
    public String getSuccessDescription() {
        return successDescription;
    }

    public void setSuccessDescription(String successDescription) {
        this.successDescription = successDescription;
        // Same rule as the title: text shorter than two characters, or null, gives the default
        // booking description.
        if(successDescription == null || successDescription.length() < 2) this.successDescription = App.instance().getResources().getString(R.string.gs_activity_success_description_book);
    }
    public void setSuccessResponseObject(JSONObject successResponseObject) {
        // Stores the reply object as given so callers can read fields that have no getters here.
        this.successResponseObject = successResponseObject;
    }

    public JSONObject getSuccessResponseObject() {
        return successResponseObject;
    }
}

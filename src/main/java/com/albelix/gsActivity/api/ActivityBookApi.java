/*
 * Sends a booking request to the activity book endpoint of the configured GS API and turns the
 * JSON reply into a GSActivityBook. The base class performs the call. handleSuccessResponse parses
 * the reply and hands the booking to the listener. When no booking reference comes back, it falls
 * back to handleErrorResponse with the request's error object. The error title and message lookups
 * return fixed unknown-error strings whatever the code.
 */
package com.albelix.gsActivity.api;

import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsActivity.entity.GSActivityBook;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.myfitapplib.App;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBookApi extends GSBaseRequest {
    public GSActivityBook activityBook = null;
    /**
     * Orders sections by name with String.compareTo, so the order is case-sensitive and a null
     * name throws.
     */
    public static Comparator<ActivitySection> rowsSort = new Comparator<ActivitySection>() {
        public int compare(ActivitySection c1, ActivitySection c2) {
            return c1.getName().compareTo(c2.getName());
        }
    };
    public ActivityBookApi(BaseApiClient.Listener listener) {
        super(null, listener);
        url = Config.getInstance().getGSApi() + "/api/activity/book";
        isRequiredCredentials = 1;

    }

    public ActivityBookApi(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        try {
            // The booking object is built before any field is read, so it is non-null even when a
            // later getter throws; the check below therefore tests the booking reference, not this
            // object.
            activityBook = new GSActivityBook();
            // bookingRef and paymentRequired are required: getInt and getBoolean throw when either
            // is missing or of the wrong type, which skips the remaining setters. optString yields
            // an empty string for an absent title or description.
            activityBook.setBookingRef(response.getInt("bookingRef"));
            activityBook.setPaymentRequired(response.getBoolean("paymentRequired"));
            activityBook.setSuccessTitle(response.optString("successTitle"));
            activityBook.setSuccessDescription(response.optString("successDescription"));
            activityBook.setSuccessResponseObject(response);

        } catch (JSONException e) {
            Log.d("ERROR", e.toString());
            e.printStackTrace();
        } catch (Exception ex) {
        }
        // Success is reported only when a booking reference is present; otherwise the listener
        // gets the request's current error object through handleErrorResponse.
        if (activityBook != null && activityBook.getBookingRef() != null) {
            listener.onSuccessResponse(this, activityBook);
        } else {
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // With no listener registered, the error is dropped silently.
        if (listener != null)
            listener.onErrorResponse(this, error);


    }

    @Override
    public String getErrorMessageFor(int error) {
        return App.instance().getString(R.string.default_unknown_error_title);

    }

    @Override
    public String getErrorTitleFor(int error) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

/*
 * Books a session through the GS /api/Book endpoint and requires a stored user. After the base
 * class has checked for an error document, a BOOKING_SUCCESS response fills bookingRef, the status
 * and paymentRequired, and the listener receives this request. Any other document type or a
 * missing required field is reported as 1004. Error callbacks fill in a code-based title and
 * description when the error has none.
 */
package com.albelix.gsClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that books a session through the GS API
 */
public class GSBookingRequest extends GSBaseRequest {

    /**
     * Booking details taken from a successful response
     */
    public int bookingRef;
    public boolean paymentRequired = false;
    public JSONObject successResponseObject;

    /**
     * Stays None unless a BOOKING_SUCCESS response is parsed.
     */
    public GSBookingSuccessStatus bookingSuccessStatus = GSBookingSuccessStatus.None;

    /**
     * Constructor to initialise with the GS booking api
     *
     * @param listener reporter when api response is recieved
     */
    public GSBookingRequest(Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/Book";
        this.isRequiredCredentials = AUTHENTICATION_REQUIRED;
        // booking doesn't need to extract object at first level
        this.rootKey = null;
    }

    public GSBookingRequest(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    /**
     * Reads the booking result from the response
     *  @param successResponse JSON response raw
     */
    @Override
    public void handleSuccessResponse(JSONObject successResponse) {
        super.handleSuccessResponse(successResponse);
        // Stored before the error check, so callers can read the raw body even when the booking
        // fails.
        successResponseObject = successResponse;
        if (getError().getCode() != 0) {
            //already handle by super call .

            handleErrorResponse(getError());
            return;
        }
        boolean isProcessed = false;
        try {
            if (successResponse.getString("responseDocType").equals("BOOKING_SUCCESS")) {
                // bookingRef and paymentRequired are required. If paymentRequired is missing, the
                // earlier fields are already set but isProcessed stays false, so the call still
                // reports 1004. status is optional and falls back to None.
                bookingRef = successResponse.getInt("bookingRef");
                bookingSuccessStatus = GSBookingSuccessStatus.fromString(successResponse.optString("status"));
                paymentRequired = successResponse.getBoolean("paymentRequired");
                isProcessed = true;
            }
        } catch (JSONException exception) {
        } catch (NullPointerException exception) {
        }

        if (!isProcessed) {
            getError().setCode(1004);
            handleErrorResponse(getError());
        } else {
            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        }
    }


    @Override
    public void handleErrorResponse(MFResponseError error) {

        if (listener != null) {
            // Titles and descriptions that are already set, for example from the server's
            // errorTitle and errorDescription, are kept; only empty ones are filled from the code.
            // Nothing happens when no listener is set.
            if(!error.hasErrorTitle()) {
                error.setTitle(this.getErrorTitleFor(error.getCode()));
            }
            if(!error.hasErrorDescription()) {
                error.setDescription(this.getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        String message = "";
        // 1007 maps to the invalid-login text and 1002 to the network text. Every other code,
        // including 1004, 1005 and 1012, maps to the unknown-error text.
        switch (errorCode) {
            case 1007:
                message = App.instance().getString(R.string.gs_activity_invalid_login_error_title_book);
                break;
            case 1002:
                message = App.instance().getString(R.string.gs_activity_network_error_title_book);
                break;
            case 1004:
            default:
                message = App.instance().getString(R.string.gs_activity_unknown_error_title_book);
                break;
        }
        return message;
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        String message = "";
        // Same code mapping as the title, using the description strings.
        switch (errorCode) {
            case 1007:
                message = App.instance().getString(R.string.gs_activity_invalid_login_error_description_book);
                break;
            case 1002:
                message = App.instance().getString(R.string.gs_activity_network_error_description_book);
                break;
            case 1004:
            default:
                message = App.instance().getString(R.string.gs_activity_unknown_error_description_book);
                break;
        }
        return message;
    }

    public enum GSBookingSuccessStatus {
        Booked("Booked"),
        BookedOnWaitingList("BookedOnWaitingList"),
        None("None");

        private final String name;

        GSBookingSuccessStatus(String name) {
            this.name = name;
        }

        /**
         * Exact, case-sensitive match on the name, unlike fromString; null gives false.
         */
        public boolean equals(String otherName) {
            return otherName == null ? false : this.name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }

        /**
         * Case-insensitive lookup: "booked" gives Booked, while null or unknown text such as
         * "Cancelled" gives None.
         */
        public static GSBookingSuccessStatus fromString(String text) {
            if (text != null) {
                for (GSBookingSuccessStatus b : GSBookingSuccessStatus.values()) {
                    if (text.equalsIgnoreCase(b.name)) {
                        return b;
                    }
                }
            }
            return None;
        }

    }


}

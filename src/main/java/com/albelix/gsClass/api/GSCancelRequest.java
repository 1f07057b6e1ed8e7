/*
 * Cancels a booking through the GS /api/cancel endpoint and requires a stored user. Once the base
 * class has found no error document, only a responseDocType of CANCEL_SUCCESS counts as success,
 * and the listener receives this request. Anything else, including an unreadable body, is reported
 * as 1004. Errors without a title or description get the cancel texts, which are the same for
 * every code.
 */
package com.albelix.gsClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that cancels a booking through the GS API
 */
public class GSCancelRequest extends GSBaseRequest {

    public int bookingRef;
    public boolean paymentRequired = false;

    public GSBookingSuccessStatus bookingSuccessStatus = GSBookingSuccessStatus.None;

    /**
     * Constructor to initialise with the GS cancel api
     *
     * @param listener reporter when api response is recieved
     */
    public GSCancelRequest(Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/cancel";
        this.isRequiredCredentials = AUTHENTICATION_REQUIRED;

    }

    public GSCancelRequest(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    /**
     * Checks the response for a successful cancellation
     *  @param successResponse JSON response raw
     */
    @Override
    public void handleSuccessResponse(JSONObject successResponse) {
        super.handleSuccessResponse(successResponse);
        // A nonzero code here comes from an ERROR_RESPONSE body: 1007 for an invalid login and
        // 1004 otherwise.
        if (getError().getCode() != 0) {
            //already handle by super call .
            handleErrorResponse(getError());
            return;
        }
        boolean isProcessed = false;
        try {
            // A missing responseDocType throws and leaves isProcessed false, which ends in 1004.
            if (successResponse.getString("responseDocType").equals("CANCEL_SUCCESS")) {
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

        // Keeps any title or description the base class copied from the server and fills only the
        // gaps. With no listener the error goes nowhere.
        if (listener != null) {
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
        // Every branch gives the same title, so 1007 and 1002 behave like the default.
        switch (errorCode) {
            case 1007:
                message = App.instance().getString(R.string.GS_CANCEL_MSGTITLE_UNKNOWN_ERROR);
                break;
            case 1002:
                message = App.instance().getString(R.string.GS_CANCEL_MSGTITLE_UNKNOWN_ERROR);
                break;
            case 1004:
            default:
                message = App.instance().getString(R.string.GS_CANCEL_MSGTITLE_UNKNOWN_ERROR);
                break;
        }
        return message;
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        String message = "";
        // As with the title, every code gets the same description string.
        switch (errorCode) {
            case 1007:
                message = App.instance().getString(R.string.GS_CANCEL_MSG_UNKNOWN_ERROR);
                break;
            case 1002:
                message = App.instance().getString(R.string.GS_CANCEL_MSG_UNKNOWN_ERROR);
                break;
            case 1004:
            default:
                message = App.instance().getString(R.string.GS_CANCEL_MSG_UNKNOWN_ERROR);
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
         * Exact, case-sensitive comparison with the name; null gives false.
         */
        public boolean equals(String otherName) {
            return otherName == null ? false : this.name.equals(otherName);
        }

        public String toString() {
            return this.name;
        }

        /**
         * Case-insensitive lookup of the status name: "bookedonwaitinglist" gives
         * BookedOnWaitingList, and null or unknown text gives None.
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

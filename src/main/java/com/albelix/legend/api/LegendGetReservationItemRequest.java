/*
 * Fetches one reservation of the current contact by id and builds a LegendScheduleItem from its
 * "reservationFor" object. The item is enriched with booking status, reservation id, the actions
 * listed in "potentialAction", the active order id and a cancellation message. Parsing is layered
 * in nested try blocks, so a failure in an inner step keeps whatever was set before it. The
 * listener gets this request object on success even if scheduleItem stayed null; callers read
 * scheduleItem and userMessage from it.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendItemStatus;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegendGetReservationItemRequest extends LegendBaseRequest{
    public LegendScheduleItem scheduleItem;
    /**
     * Holds the cancellation text shown to the user. It is copied onto scheduleItem as its cancel
     * message, and null means there is none.
     */
    public String userMessage;
    public LegendGetReservationItemRequest(BaseApiClient.Listener _listener) {
        super(null, _listener);
    }

    public LegendGetReservationItemRequest(String baseUrl,String reservationId, BaseApiClient.Listener _listener) {
        super(null, _listener);
        this.url = baseUrl + "/contacts/current/reservations/"+reservationId;
        this.setRequestMethod(0);

    }


    public void willSendRequest() {
        super.willSendRequest();
    }

    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);

        JSONObject obj;

        try {
            // userMessage is read only when "cancellationAction" exists, and an empty "results"
            // array clears it again. For example, {"userMessage":"X","results":[]} leaves it null,
            // while a missing "results" keeps "X".
            obj = response.optJSONObject("cancellationAction");
            if(obj != null) {
                this.userMessage = obj.getString("userMessage");
                JSONArray array1 = obj.optJSONArray("results");
                if(array1 != null && array1.length() == 0) {
                    this.userMessage = null;
                }
            }
            // getJSONObject throws when "reservationFor" is missing, which jumps to the outer
            // catch and leaves scheduleItem null.
            JSONObject obj1 = response.getJSONObject("reservationFor");
            try {
                this.scheduleItem = new LegendScheduleItem(obj1);
                // The cancel message is attached before status parsing, so it survives even if the
                // steps below fail.
                this.scheduleItem.setCancelMessage(this.userMessage);

                try {
                    // Status and identifier share one try block. If "reservationStatus" is
                    // missing, the identifier, action flags, order id and checkout flag are all
                    // skipped.
                    String bookingStatus = response.getString("reservationStatus");
                    this.scheduleItem.setBookingStatusFromString(bookingStatus);
                    this.scheduleItem.setReservationId(response.getString("identifier"));
                    try {
                       JSONArray array = response.getJSONArray("potentialAction");
                       // Each known action string sets one flag to true and unknown strings are
                       // ignored. Flags are only ever set here, never cleared.
                       for(int j = 0;j<array.length();j++) {
                           String str = array.getString(j);
                           if (str.equals("ShowBook")) {
                               this.scheduleItem.showBook = true;
                           } else if (str.equals("ShowAddToWaitingList")) {
                               this.scheduleItem.showAddToWaitingList = true;
                           } else if (str.equals("ShowRemoveFromWaitingList")) {
                               this.scheduleItem.showRemoveFromWaitList = true;
                           } else if (str.equals("ShowCancelBooking")) {
                               this.scheduleItem.showCancel = true;
                           }
                       }
                    } catch (JSONException e) {
                    }

                    try {
                        // A missing key leaves activeOrderIdentifier unset, which blocks the
                        // checkout flag below.
                        this.scheduleItem.activeOrderIdentifier = response.getString("activeOrderIdentifier");
                    } catch (JSONException e) {
                    }

                    // Checkout is offered only for a RESERVED booking that also has an active
                    // order identifier.
                    if( this.scheduleItem.getBookingStatus() == LegendItemStatus.RESERVED &&
                            this.scheduleItem.activeOrderIdentifier != null
                    ) {
                        this.scheduleItem.showCheckout = true;
                    }

                } catch (JSONException e) {
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
           e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // This call sits outside every try block, so success is reported whether or not parsing
        // got through.
        this.listener.onSuccessResponse(this, this);
    }

    public void handleErrorResponse(MFResponseError errorCode) {
         if(this.listener != null) {
            listener.onErrorResponse(this, errorCode);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_get_user_cancellation_message_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_get_user_cancellation_message_unknown_error_title);
    }
}

/*
 * Fetches the user's GS booking list and picks out the entry whose bookingRef equals this
 * request's bookingRef field, which the caller must set before the response is handled. The
 * matching entry is turned into a GSScheduleItem through readFromBookingResponse and passed to the
 * listener. When no entry matches or parsing fails, the request's current error goes to the
 * listener's error callback.
 */
package com.albelix.gsClass.api;

import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.myfitapplib.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBookingsRequest extends GSBaseRequest{
    /**
     * Compared against each entry's bookingRef in the response; an int field left unset is 0.
     */
    public int bookingRef;
    public MyBookingsRequest(BaseApiClient.Listener listener) {
        super(null,listener);

        this.url = Config.getInstance().getGSApi() + "/api/booking/list";
        this.isRequiredCredentials=1;
    }

    public MyBookingsRequest(String providerId, BaseApiClient.Listener listener) {
        this(listener);
        this.providerId = providerId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        GSScheduleItem n = null;

        try {
            try {
                JSONArray arr = response.getJSONArray("bookings");
                int count = arr.length();
                Log.d("onSuccessResponse 5", Integer.toString(this.bookingRef));

                // Each entry is parsed in its own try, so a malformed entry is skipped and the
                // loop moves on; if several entries match, the last one that parses wins.
                for (int i = 0; i < count; i++) {
                    try {
                    JSONObject txnObj = arr.getJSONObject(i);
                    int bookingRef = txnObj.getInt("bookingRef");
                    Log.d("onSuccessResponse", Integer.toString(bookingRef));
                    if ( this.bookingRef == bookingRef ) {
                            // skips bookings without an activity object
                            txnObj.getJSONObject("activity");
                            n = new GSScheduleItem();
                            n.readFromBookingResponse(txnObj);
                    }
                } catch (Exception e){
                    }
                }
                }catch (JSONException e) {
                Log.d("ERROR",e.toString());
                    e.printStackTrace();
            }

        } catch (Exception e) {
            //Do nothing
        }
        // n stays null when bookings is missing, no entry matches, or the matching entry failed to
        // parse.
        if (n != null) {
            this.listener.onSuccessResponse(this, n);
        } else {
            // No code or text is set here, so the listener gets whatever error state the base
            // request already holds.
            this.handleErrorResponse(this.getError());
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError errorResponse) {
        if ( this.listener != null )
            this.listener.onErrorResponse(this,errorResponse);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

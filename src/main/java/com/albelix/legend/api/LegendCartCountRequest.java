/*
 * Fetches the number of items in the active order and keeps it in count, with the order identifier
 * in id. On a success status the listener always receives this request, even when identifier or
 * itemCount is missing. Error 1008 is also turned into a success, with count left as it was.
 */
package com.albelix.legend.api;

import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendCartCountRequest extends LegendBaseRequest {

    /**
     * Stays 0 when the response lacks identifier or itemCount, or when the request ends with error
     * 1008.
     */
    public int count = 0;
    public String id;

    public LegendCartCountRequest( Listener listener) {
        super(null,listener);
    }

    public LegendCartCountRequest(String apiVersionPath, Listener listener) {
        super(null,listener);

        this.url = apiVersionPath + "/orders/active/orderitems/count";
        setRequestMethod(0);

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject result) {
        // An ERROR_RESPONSE recorded by the base class does not stop the success callback here.
        super.handleSuccessResponse(result);

        try {

            String identifier = result.getString("identifier");
            // id is set before itemCount is read, so a response with an identifier but no
            // itemCount leaves id set and count unchanged.
            if (identifier != null) {
                this.id = identifier;
                this.count = result.getInt("itemCount");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        listener.onSuccessResponse(this, this);


    }

    /**
     * Errors reach the listener only when one is registered.
     */
    @Override
    public void handleErrorResponse(MFResponseError err) {
        if (listener != null) {
            // An empty cart is reported as "not found"; treat it as a zero count
            if(err.getCode() == 1008)
                listener.onSuccessResponse(this, this);
            else
                listener.onErrorResponse(this, err);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_error_description_unknown);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_error_title_unknown);
    }
}

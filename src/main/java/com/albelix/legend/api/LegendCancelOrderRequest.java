/*
 * Cancels a reservation of the current contact, using the reservations path for the given session
 * item. A success counts only when the response carries an identifier, and then the listener
 * receives this request as the result. Otherwise, or when a server error lacks text, the
 * cancel-order messages are reported with code 1004.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendCancelOrderRequest extends LegendBaseRequest {

    public ArrayList<LegendScheduleItem> list = new ArrayList<>();

    public LegendCancelOrderRequest( BaseApiClient.Listener listener) {
        super(null,listener);
    }



    public LegendCancelOrderRequest(String apiVersionPath, String sessItmId, BaseApiClient.Listener listener) {
        super(null,listener);
        // sessItmId is concatenated straight into the path, so a null id would put the text null
        // into the URL.
        this.url = apiVersionPath + "/contacts/current/reservations/"+sessItmId;
        this.rootKey=null;
        setRequestMethod(4);

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject result) {
        // The base call records an ERROR_RESPONSE document in getError but does not stop this
        // method, so only the identifier check decides the outcome.
        super.handleSuccessResponse(result);
        boolean validJSONFormat = true;
        try {
                // A missing identifier throws JSONException, and the catch marks the response
                // invalid.
                String id = result.getString("identifier");
                if (id == null)
                    validJSONFormat = false;
        } catch (JSONException e) {
            validJSONFormat = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            validJSONFormat = false;
            e.printStackTrace();
        }

        if (!validJSONFormat ) {
            getError().setCode(1004);
            getError().setTitle(App.instance().getString(R.string.legend_cancel_order_unknown_error_title));
            getError().setDescription(App.instance().getString(R.string.legend_cancel_order_unknown_error_message));
            handleErrorResponse(getError());
        } else if (listener != null){
            listener.onSuccessResponse(this, this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError err) {
        // Fills both texts from resources whenever either one is missing, overwriting the one that
        // was present; the code is set on getError, not on err.
        if(!err.hasErrorDescription() || !err.hasErrorTitle()) {
            getError().setCode(1004);
            err.setTitle(R.string.legend_cancel_order_unknown_error_title);
            err.setDescription(R.string.legend_cancel_order_unknown_error_message);
        }
        if (listener != null)
            listener.onErrorResponse(this, err);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_cancel_order_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_cancel_order_unknown_error_title);
    }

}

/*
 * Confirms an order by sending a request to <base>/orders/<orderId>. A response counts as success
 * only when it carries an "identifier"; otherwise error 1004 with the confirm-order title and
 * message goes to the listener. Errors arriving through handleErrorResponse get the same default
 * texts when their title or description is missing.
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

public class ConfirmOrderApi extends LegendBaseRequest {


    public ArrayList<LegendScheduleItem> list = new ArrayList<>();

    public ConfirmOrderApi(BaseApiClient.Listener listener) {
        super(null, listener);

    }

    public ConfirmOrderApi(String baseURL, String orderId, BaseApiClient.Listener listener) {
        super(null, listener);
        url = baseURL + "/orders/"+orderId;
        rootKey = null;
        setRequestMethod(4);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // Starts true so any path that does not read an identifier ends as a failure.
        boolean isError = true;
        try {
            // A missing "identifier" throws JSONException and a null response throws
            // NullPointerException; both are caught below and leave isError true.
            String orderId = response.getString("identifier");

            if(orderId != null)
            {
                isError = false;
            }

        } catch (JSONException e) {
            isError = true;
            e.printStackTrace();
        } catch (NullPointerException e) {
            isError = true;
            e.printStackTrace();
        }
        if ( isError) {
            getError().setCode(1004);
            getError().setTitle(App.instance().getString(R.string.legend_confirm_order_api_error_title));
            getError().setDescription(App.instance().getString(R.string.legend_confirm_order_api_error_message));
            handleErrorResponse(getError());
        }

         else if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // If either title or description is missing, both are replaced with the confirm-order
        // defaults.
        if(!error.hasErrorDescription() || !error.hasErrorTitle()) {
            getError().setCode(1004);
            error.setTitle(R.string.legend_confirm_order_api_error_title);
            error.setDescription(R.string.legend_confirm_order_api_error_message);
        }
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }


    /**
     * Every code maps to the same message, and likewise for the title below.
     */
    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.legend_confirm_order_api_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.legend_confirm_order_api_error_title);
    }


}

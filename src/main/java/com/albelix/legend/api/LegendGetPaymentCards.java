/*
 * Fetches the current contact's stored payment methods as an array request and parses each "data"
 * element into a PaymentCard in rows. An empty result is turned into an error rather than an empty
 * success: code 1005 and the not-found title and description are set on the request's own error
 * object, which is routed through handleErrorResponse. A non-empty result sends the rows list
 * itself to the listener.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.PaymentCard;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegendGetPaymentCards extends LegendBaseRequest{
    public ArrayList<PaymentCard> rows = new ArrayList<>();
    public LegendGetPaymentCards(BaseApiClient.Listener _listener) {
        super(null, _listener);
    }

    public LegendGetPaymentCards(String baseUrl, BaseApiClient.Listener _listener) {
        super(null, _listener);
        this.url = baseUrl + "/contacts/current/paymentmethods";
        this.isArrayRequest = true;
        this.setRequestMethod(0);

    }


    public void willSendRequest() {
        super.willSendRequest();
    }

    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        try {
            JSONArray data = response.getJSONArray("data");
            int count = data.length();
            // A failing element ends the loop, but cards parsed before it stay in rows.
            for(int i = 0; i < count; i++) {
                JSONObject obj1 = data.getJSONObject(i);
                PaymentCard card = new PaymentCard(obj1);
                this.rows.add(card);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // This branch covers a missing "data" key, an empty array and a failure on the first
        // element alike. For example, {"data":[]} produces error code 1005.
        if(this.rows.size() == 0) {
            this.getError().setCode(1005);
            this.getError().setTitle(App.instance().getString(R.string.legend_get_payment_cards_not_found_title));
            this.getError().setDescription(App.instance().getString(R.string.legend_get_payment_cards_not_found_message));
            this.handleErrorResponse(this.getError());
        } else {
            if(this.listener != null) {
                this.listener.onSuccessResponse(this, this.rows);
            }
        }


    }

    /**
     * Unlike some sibling requests, no missing title or description is filled in here. The error
     * is passed on exactly as received.
     */
    public void handleErrorResponse(MFResponseError errorCode) {
        if(this.listener != null) {
            listener.onErrorResponse(this, errorCode);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_get_payment_cards_unknwon_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_get_payment_cards_unknown_error_title);
    }
}

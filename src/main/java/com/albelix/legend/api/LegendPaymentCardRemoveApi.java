/*
 * Deletes one of the current contact's stored payment methods by id, using request method code 3.
 * The reply body is never read: any success response goes straight to the listener, and any error
 * is forwarded unchanged. The same remove-card title and message are returned for every error
 * code.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class LegendPaymentCardRemoveApi extends LegendBaseRequest {

    public LegendPaymentCardRemoveApi(BaseApiClient.Listener listener) {
        super(null, listener);
    }


    public LegendPaymentCardRemoveApi(String url,String id ,BaseApiClient.Listener listener) {
        super(null,listener);
        this.url = url + "/contacts/current/paymentmethods/"+id;
        this.setRequestMethod(3);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject obj) {
        super.handleSuccessResponse(obj);
        if(listener!=null){
            // The request object is passed as both the sender and the result argument.
            listener.onSuccessResponse(this,this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        if(listener!=null){
            listener.onErrorResponse(this,e);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.legend_remove_card_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.legend_remove_card_unknown_error_title);
    }
}

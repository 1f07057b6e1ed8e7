/*
 * Pays an existing order with a stored card and turns the server reply into a listener callback.
 * The three-argument constructor builds the endpoint from the base url and order id, clears
 * rootKey and sets request method code 0. The one-argument constructor leaves url as the base
 * class set it. A reply counts as paid only when its body has an "identifier" string. Otherwise
 * the error from getError() gets code 1005 and the payment-failed texts, and goes through
 * handleErrorResponse to the listener.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendPayOrder extends LegendBaseRequest {

    public LegendPayOrder(BaseApiClient.Listener listener) {
        super(null, listener);
    }
    public LegendPayOrder(String url,String orderID,BaseApiClient.Listener listener) {
        super(null,listener);
        // The order id is joined into the path without encoding, and a null id becomes the text
        // "null".
        this.url = url + "/orders/"+orderID+"/payments/storedcard";
        this.rootKey = null;
        this.setRequestMethod(0);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject obj) {
        super.handleSuccessResponse(obj);
        boolean isSuccess = false;
        // A missing "identifier" throws JSONException and a null obj throws NullPointerException;
        // both are caught and leave isSuccess false.
        try {
            String id = obj.getString("identifier");
            if(id!=null){
                isSuccess=true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        if (!isSuccess){
            this.getError().setCode(1005);
            this.getError().setTitle(App.instance().getString(R.string.legend_payment_failed_title));
            this.getError().setDescription(App.instance().getString(R.string.legend_payment_failed_message));

            this.handleErrorResponse(this.getError());
        }else {
            if(listener!=null){
                listener.onSuccessResponse(this,this);
            }
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        // With no listener set, the error is dropped and nothing else is done with it.
        if(listener!=null){
            listener.onErrorResponse(this,e);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.legend_payment_failed_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.legend_payment_failed_title);
    }
}

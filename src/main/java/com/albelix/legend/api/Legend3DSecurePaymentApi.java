/*
 * Fetches the external 3-D Secure payment URL for an order and exposes it in the public
 * redirectUrl field. The three-argument constructor builds a GET request to
 * /orders/{orderId}/externalthreedspaymenturl. On success, handleSuccessResponse copies
 * "redirectUrl" from the response and hands the request itself to the listener, so callers read
 * redirectUrl from it. Any parse failure sets code 1005 plus the payment-failed title and
 * description, then reports through handleErrorResponse.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class Legend3DSecurePaymentApi extends LegendBaseRequest {

    /**
     * Assigned only in handleSuccessResponse, so read it only after onSuccessResponse.
     */
    public String redirectUrl;
    public Legend3DSecurePaymentApi(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public Legend3DSecurePaymentApi(String baseUrl, String orderId, BaseApiClient.Listener listener) {
        super(null, listener);
        // orderId is inserted verbatim, e.g. baseUrl "B" and orderId "42" give
        // B/orders/42/externalthreedspaymenturl.
        url= baseUrl+"/orders/"+orderId+"/externalthreedspaymenturl";
        rootKey = null;
        setRequestMethod(0); // GET
    }


    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        boolean success = true;
        try{
           redirectUrl = response.getString("redirectUrl");
            if(redirectUrl==null){
                success=false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }catch(NullPointerException e){
            success = false;
            e.printStackTrace();
        }
        if(!success){
            getError().setCode(1005);
            // Title and description are filled from string resources here, so the listener
            // receives an error that is ready to show.
            getError().setTitle(App.instance().getString(R.string.legend_payment_failed_title));
            getError().setDescription(App.instance().getString(R.string.legend_payment_failed_message));
            handleErrorResponse(getError());
        }else if(listener!=null){
            listener.onSuccessResponse(this,this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if(this.listener!=null){
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_payment_failed_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_payment_failed_title);
    }
}

/*
 * Applies a voucher payment to one item of an order. The constructor builds a POST request to
 * /orders/{orderId}/orderitems/{orderItemId}/payments/vouchers. On success, handleSuccessResponse
 * only confirms that the response carries an "identifier", then passes the request to the listener
 * and keeps nothing from the body. Missing data sets code 1005 with the voucher error title and
 * message and reports through handleErrorResponse.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendApplyVoucherApi extends LegendBaseRequest{
    public LegendApplyVoucherApi(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public LegendApplyVoucherApi(String baseUrl, String orderId, String orderItemId, BaseApiClient.Listener listener) {
        super(null, listener);
        // Both ids are appended verbatim, e.g. baseUrl "B", orderId "7" and orderItemId "3" give
        // B/orders/7/orderitems/3/payments/vouchers.
        url= baseUrl+"/orders/"+orderId+"/orderitems/"+orderItemId+"/payments/vouchers";
        rootKey = null;
        setRequestMethod(1); // POST
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        boolean success = true;
        try {
               // The value is only checked, not stored; a missing key throws JSONException, which
               // becomes a failure.
               String id = response.getString("identifier");
              if(id==null){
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
            // These voucher-specific strings are set on the shared error object, so the listener
            // sees them rather than the generic text from getErrorTitleFor and getErrorMessageFor.
            getError().setTitle(App.instance().getString(R.string.Apply_voucher_Error_title));
            getError().setDescription(App.instance().getString(R.string.Apply_voucher_Error__message));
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
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

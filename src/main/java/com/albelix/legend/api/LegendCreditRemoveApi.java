/*
 * Sends a request to an order's credit-note payment path and reports the outcome to a
 * BaseApiClient listener. The three-argument constructor builds the URL, clears rootKey and sets
 * request method 3. On success the listener receives this request object. On error, any missing
 * title or description is first filled from this class's fixed string resources and then
 * forwarded.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class LegendCreditRemoveApi extends LegendBaseRequest{
    public LegendCreditRemoveApi(BaseApiClient.Listener delegate) {
        super(null,delegate);
    }
    public LegendCreditRemoveApi(String baseUrl,String orderId,BaseApiClient.Listener delegate) {
        super(null, delegate);
        // The path is joined by plain concatenation with orderId inserted as given. For example,
        // baseUrl "B" and orderId "42" give "B/orders/42/payments/creditnote".
        this.url = baseUrl+"/orders/"+orderId+"/payments/creditnote";
        this.rootKey = null;
        this.setRequestMethod(3);
    }
    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        listener.onSuccessResponse(this,this );
    }

    @Override
    public void handleErrorResponse(MFResponseError errorCode) {
        if(listener != null) {
            /*--- Set error title if it is empty---*/
            if(!errorCode.hasErrorTitle()){
                // Both text helpers ignore the code and return the same resource. Every missing
                // title therefore gets the same text, and so does every missing description.
                errorCode.setTitle(this.getErrorTitleFor(errorCode.getCode()  ));
            }
            /*--- Set error description if it is empty---*/
            if(!errorCode.hasErrorDescription()){
                errorCode.setDescription(this.getErrorMessageFor(errorCode.getCode()));
            }
            listener.onErrorResponse(this,errorCode);
        }
    }
    @Override
    public String getErrorMessageFor(int errorCode){
        return App.instance().getString(R.string.legend_remove_credit_Error__message);
    }
    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_remove_credit_Error_title);
    }
}

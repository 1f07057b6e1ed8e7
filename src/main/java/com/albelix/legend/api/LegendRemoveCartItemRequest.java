/*
 * Deletes one item from an order, addressed by order id and item id, using request method code 3.
 * Success is reported without checking the reply body, and errors reach the listener unchanged.
 * Every error code maps to the same cart-item-remove title and message.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONObject;

public class LegendRemoveCartItemRequest   extends LegendBaseRequest {
    public ArrayList<LegendScheduleItem> list=new ArrayList<>();
    public LegendRemoveCartItemRequest(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public LegendRemoveCartItemRequest( String url, String orderId,String itemId,BaseApiClient.Listener listener) {
        super(null,listener);
        // Both ids are joined into the path without encoding, so each must already be a valid path
        // segment; a null id becomes the text "null".
        this.url = url+"/orders/"+orderId+"/orderitems/"+itemId;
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
            listener.onSuccessResponse(this,this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        // With no listener set, both success and error outcomes are dropped.
        if(listener!=null){
            listener.onErrorResponse(this,e);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.legend_cart_item_remove_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.legend_cart_item_remove_unknown_error_title);
    }
}

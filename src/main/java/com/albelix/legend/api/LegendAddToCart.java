/*
 * Adds a class session or a facility-use activity to an order, choosing the endpoint from the item
 * type. It records both the new order item id and its reservation identifier.
 * handleSuccessResponse reads the top-level "identifier" into id and
 * orderedItem.reservationIdentifier into reservationIdentifier, then passes the request itself to
 * the listener. Failures set code 1004 and the add-to-cart error text, then go through
 * handleErrorResponse.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleDetails;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendAddToCart extends LegendBaseRequest {
    public ArrayList<LegendScheduleItem> list=new ArrayList<>();
    public LegendActivityScheduleDetails.BookableItemType bookableItemType = LegendActivityScheduleDetails.BookableItemType.CLASS;
    public String id,reservationIdentifier;
    public LegendAddToCart(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public LegendAddToCart(String baseUrl, String debtId,LegendActivityScheduleDetails.BookableItemType typ, BaseApiClient.Listener listener) {
        super(null, listener);
        // Only ACTIVITY goes to facility-use with no rootKey; every other type, including a null
        // typ, takes the session path with rootKey "Session". E.g. CLASS with baseUrl "B" and
        // debtId "7" gives B/orders/7/orderitems/session.
        if(typ== LegendActivityScheduleDetails.BookableItemType.ACTIVITY) {
            url = baseUrl + "/orders/" + debtId + "/orderitems/facility-use";
            rootKey = null;
        }else{
            url = baseUrl + "/orders/" + debtId + "/orderitems/session";
            rootKey = "Session";
        }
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
        try{
           String orderItemId = response.getString("identifier");
            // Read before id is assigned, so a missing orderedItem or reservationIdentifier fails
            // the whole response and leaves id unchanged.
            reservationIdentifier= response.getJSONObject("orderedItem").getString("reservationIdentifier");
            if(orderItemId!=null){
                id=orderItemId;
            }else{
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
            getError().setCode(1004);
            getError().setTitle(App.instance().getString(R.string.legend_add_to_cart_unknown_error_title));
            getError().setDescription(App.instance().getString(R.string.legend_add_to_cart_unknown_error_message));
            handleErrorResponse(getError());
        }else if(listener!=null){
            // Callers read id and reservationIdentifier from the request passed here.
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
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_add_to_cart_unknown_error_title);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_add_to_cart_unknown_error_message);
    }
}

/*
 * Creates a reservation for one session and keeps the identifier the server returns. The
 * three-argument constructor targets the session's reservations path with method code 1 and
 * rootKey cleared. On success the "identifier" is stored in reservationId and the listener is
 * told. Without it, code 1004 and the reservation texts are set before the error handler runs.
 * That handler fills in the reservation texts on any error lacking a title or a description, then
 * forwards it.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendReservationRequest extends LegendBaseRequest {
    /**
     * Stays null until a reply carrying an "identifier" string is handled, so read it only after
     * onSuccessResponse.
     */
    public String reservationId;
    public LegendReservationRequest(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public LegendReservationRequest( String url, String activityId,BaseApiClient.Listener listener) {
        super(null,listener);
        this.url = url+"/sessions/"+activityId+"/reservations";
        this.rootKey = null;
        this.setRequestMethod(1);
    }


    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject obj) {
        super.handleSuccessResponse(obj);
        boolean isSuccess = false;
        try {
            // If getString throws, reservationId keeps its earlier value, which is null on a new
            // request.
            reservationId = obj.getString("identifier");
            if(reservationId!=null){
                isSuccess=true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            e.printStackTrace();
        }
        if (!isSuccess){
            this.getError().setCode(1004);
            this.getError().setTitle(App.instance().getString(R.string.legend_reservation_unknown_error_title));
            this.getError().setDescription(App.instance().getString(R.string.legend_reservation_unknown_error_message));

            this.handleErrorResponse(this.getError());
        }else {
            if(listener!=null){
                listener.onSuccessResponse(this,this);
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        // Both texts are replaced when either one is missing: an error with a title but no
        // description ends up with both reservation texts. Code 1004 is set on getError(), not on
        // e.
        if(!e.hasErrorDescription() || !e.hasErrorTitle()){
            this.getError().setCode(1004);
            e.setTitle(R.string.legend_reservation_unknown_error_title);
            e.setDescription(R.string.legend_reservation_unknown_error_message);
        }
        if(listener!=null){
            listener.onErrorResponse(this,e);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.legend_reservation_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.legend_reservation_unknown_error_title);
    }
}

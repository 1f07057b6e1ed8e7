/*
 * Posts a login log entry to AppLogin/log on the active host, carrying the configured default club
 * id as a parameter. On success it marks the GS user-id sync as done in Config and notifies the
 * listener with a null payload. Error code 1008 is given the 404 detail title and description
 * before the error reaches the listener.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class LogGsLoginApi extends MFBaseRequest {



    public LogGsLoginApi(BaseApiClient.Listener listener){
        super(null,listener);
        this.url = Preferences.getActiveHost(App.instance())+"/AppLogin/log";
        this.setRequestMethod(1);
        this.addParam("club", Config.getInstance().getDefaultClubId()) ;
    }
    /**
     * Passes param straight to the base constructor and skips the URL, method and club setup done
     * by the first constructor.
     */
    public LogGsLoginApi(String param,BaseApiClient.Listener listener) {
        super(param,listener);
       }

    /**
     * Only fills in the error fields with code 1005 and the 404 detail strings; no listener
     * callback is made from here.
     */
    private void trowNoDataFoundError(){

        this.getError().setCode(1005);
        this.getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
        this.getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));

    }


    @Override
    public void willSendRequest() {
        super.willSendRequest();


    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            // The sync flag is set before the listener runs; an exception from either call ends in
            // trowNoDataFoundError.
            Config.getInstance().updateSyncGSUserIdStatus(true);
            listener.onSuccessResponse(this, null);
        } catch (Exception ex) {
            trowNoDataFoundError();
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError errorResponse) {

        // Only code 1008 gets the 404 strings; every other code keeps the title and description it
        // already has.
        if ( this.getError().getCode() == 1008 ) {
            this.getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
            this.getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
        }

        if ( this.listener != null )
            this.listener.onErrorResponse(this, this.getError());
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

/*
 * Enables a console for an activation code by calling "<active host>/Console/enableConsole/<code>"
 * and reports success only when the response's data.status is true. A missing or malformed data
 * object sets code 1005 with 404-style title and description; a false status reports the error as
 * it stands.
 */
package com.albelix.api;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class AuthenticateDevUserRequest extends MFBaseRequest {


    public boolean status = false;

    public AuthenticateDevUserRequest(String url, Listener listener) {
        super(url, listener);

    }

    public AuthenticateDevUserRequest(Listener listener, String activationCode) {
        super(null, listener);
        String baseAddress = Preferences.getActiveHost(App.instance());
        this.url = baseAddress+"/Console/enableConsole/"+activationCode;
    }


    private void trowNoDataFoundError(){
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
        getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
    }

    @Override
    public void willSendRequest(){
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        try {
          JSONObject data = jsonObject.getJSONObject("data");
          this.status = data.getBoolean("status");
        }
        catch (Exception e) {
                trowNoDataFoundError();
        }

        // Success also needs a listener; with no listener or a false status the flow goes to
        // handleErrorResponse, which does nothing when the listener is null.
        if(this.listener != null && status){
            this.listener.onSuccessResponse(this, this);
        }
        else{
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if(this.listener != null){
            // Sends getError() rather than the error argument; calls from this class pass that
            // same object anyway.
            this.listener.onErrorResponse(this, getError());
        }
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

/*
 * Builds a request to the active host's beacon config endpoint for one beacon, identified by uuid,
 * major and minor. It parses a successful body into a single BeaconConfig and hands the result or
 * the error to the listener given at construction.
 */
package com.albelix.beacon;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class BeaconConfigRequest extends MFBaseRequest {
    public BeaconConfigRequest(BaseApiClient.Listener getBeaconApiListener,
                               String uuid, Integer major, Integer minor) {
        super(null, getBeaconApiListener);
        // The host is read from preferences when the request is built, so a later host change
        // affects only requests built afterwards.
        this.url = Preferences.getActiveHost(App.instance()) + "/beacon/config/";
        this.addParam("uuid", uuid);
        this.addParam("uuid", uuid);
        this.addParam("major", major);
        this.addParam("minor", minor);

    }

    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonResponse) {

        try{
            // The JSON body becomes one BeaconConfig before the listener runs; if parsing throws,
            // the listener receives neither callback.
            BeaconConfig config = new BeaconConfig(jsonResponse);
            this.listener.onSuccessResponse(this, config);

        }catch (Exception e){

        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        this.listener.onErrorResponse(this, this.getError());
    }

    @Override
    public String getErrorMessageFor(int errorCode) {

        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {

        return App.instance().getString(R.string.default_unknown_error_title);
    }



}

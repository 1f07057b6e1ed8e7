/*
 * Requests the app configuration from the active host's /mob/appConfig/ endpoint. On success it
 * builds a new Config from the response and hands it to the listener. Errors are forwarded through
 * getError(), and every error type gets the same fixed resource text.
 */
package com.albelix.config;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class ConfigSync extends MFBaseRequest {
    public ConfigSync (BaseApiClient.Listener requestListener) {
        super(null,requestListener);
        // The host is read once, at construction, so an instance keeps its URL even if the active
        // host changes later.
        url = Preferences.getActiveHost(App.instance()) + "/mob/appConfig/";
    }

    @Override
    public void willSendRequest () {
        super.willSendRequest();
    }


    @Override
    public void handleSuccessResponse(JSONObject response) {
        // Any exception, whether from parsing the Config or from the listener, is printed and
        // swallowed. In that case the listener gets neither a success nor an error call.
        try {
            Config config = new Config(response);
            listener.onSuccessResponse(this, config);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        listener.onErrorResponse(this, getError());
    }

    @Override
    public String getErrorMessageFor(int errorType) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorType) {
        return App.instance().getString(R.string.club_search_default_error_message_description);
    }
}

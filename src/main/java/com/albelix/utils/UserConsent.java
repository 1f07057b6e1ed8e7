/*
 * Posts this installation's consent to the active host's /appInstallation/consent endpoint. The
 * installation is identified by its UUID, its app id and the installation id held in Config. The
 * reply and any error are passed to the listener unchanged.
 */
package com.albelix.utils;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

/** Sends this installation's consent again when the app configuration marks it as changed. */
public class UserConsent extends MFBaseRequest {

    public UserConsent(BaseApiClient.Listener listener) {
        // The URL is built once, from the active host at construction time, so a later host switch
        // does not move this request.
        super(Preferences.getActiveHost(App.instance()) + "/appInstallation/consent", listener);
        setRequestMethod(HTTPMethod.POST);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addParam("uuid", Config.getUUID());
        addParam("appid", Config.getAppId());
        // This is the installation id that UserModal saves from an update reply; consent only
        // carries a server id once such a reply has been stored.
        addParam("appInstallationId", Config.getInstance().getAppInstallationId());
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        if (listener != null) {
            listener.onSuccessResponse(this, response);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // The error code is ignored: every failure gets the same generic message, and
        // getErrorTitleFor below gives the same generic title.
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}

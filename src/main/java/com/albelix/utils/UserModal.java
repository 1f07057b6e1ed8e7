/*
 * Posts the installation's details to /appInstallation/update on the active host: its default
 * club, push token and scope, locale, the literal platform android and the version code. When the
 * reply carries an id, handleSuccessResponse saves it in Config before the listener hears of
 * success. The listener, and later requests such as UserConsent, can therefore read the new id at
 * once.
 */
package com.albelix.utils;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.fcm.MFFcmMessagingService;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

/** Tells the host about this installation: its club, push token, push scope and language; keeps the id it gets back. */
public class UserModal extends MFBaseRequest {

    public UserModal(BaseApiClient.Listener listener) {
        super(Preferences.getActiveHost(App.instance()) + "/appInstallation/update", listener);
        setRequestMethod(HTTPMethod.POST);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addParam("uuid", Config.getUUID());
        addParam("appid", Config.getAppId());
        addParam("clubId", Config.getInstance().getDefaultClubId());
        addParam("pushToken", MFFcmMessagingService.getPushRegistrationId());
        addParam("pushScope", Preferences.getPushScope(App.instance()));
        addParam("language", App.instance().getLocale());
        addParam("os", "android");
        addParam("appVersion", App.instance().getVersionCode());
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        // optString with a null fallback gives null for a missing id, so a reply without one keeps
        // whatever id is already stored.
        String id = response.optString("id", null);
        if (id != null) {
            Config.getInstance().setAppInstallationId(id);
        }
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

    /**
     * The error code plays no part: every failure is reported with the same generic message and
     * title.
     */
    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}

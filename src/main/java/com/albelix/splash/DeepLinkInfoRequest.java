/*
 * Asks the active host's getDeepLinkInfo endpoint about a link and hands the listener a
 * DeepLinkInfo built from the answer's "data". When "data" or its "appUrl" is absent, the request
 * fills in its deep-link error and takes the error path instead.
 */
package com.albelix.splash;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

/**
 * Resolves a scanned or received link (param "url") into a DeepLinkInfo.
 */
public class DeepLinkInfoRequest extends MFBaseRequest {

    public DeepLinkInfoRequest(BaseApiClient.Listener listener) {
        // The base gets a null URL, which is set on the next line from the active host.
        super(null, listener);
        this.url = Preferences.getActiveHost(App.instance()) + "/Gladstone/getDeepLinkInfo/";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        JSONObject data = response.optJSONObject("data");
        // An empty "appUrl" string still passes this check; only an absent one fails it.
        if (data == null || data.optString("appUrl", null) == null) {
            // The title and text are written onto the request's own error object, which
            // handleErrorResponse then hands to the listener.
            getError().setTitle(App.instance().getString(R.string.DEEP_LINK_API_ERROR_TITLE));
            getError().setDescription(App.instance().getString(R.string.DEEP_LINK_API_ERROR_DESCRIPTION));
            handleErrorResponse(getError());
        } else {
            listener.onSuccessResponse(this, new DeepLinkInfo(data));
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    /**
     * Every error code maps to the same deep-link description, and below to the same title.
     */
    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.DEEP_LINK_API_ERROR_DESCRIPTION);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.DEEP_LINK_API_ERROR_TITLE);
    }
}

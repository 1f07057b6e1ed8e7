/*
 * Sends a check-in pass creation request and reports whether the server accepted it. A response
 * whose "data.status" is true passes the request itself to the listener as the result. A false
 * status goes to the error path without changing the error. A missing or malformed "data" first
 * sets code 1005 with not-found texts. The error path swaps in the not-found texts for code 1008
 * and forwards the request's error object to the listener, if there is one.
 */
package com.albelix.checkin.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.checkin.CheckInPass;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.util.ArrayList;

import org.json.JSONObject;

public class SavePass extends MFBaseRequest {
    public ArrayList<CheckInPass> passes = null;

    public SavePass(BaseApiClient.Listener l) {
        super(null, l);
        // The URL is built once, from the host active at construction, so a later host change does
        // not affect this request.
        this.url = Preferences.getActiveHost(App.instance()) + "/IntratechEntryPass/create/";
    }

    public SavePass(String url, BaseApiClient.Listener l) {
        super(url, l);
    }

    /**
     * Stores code 1005 plus the localized not-found title and description on the shared error
     * object, which handleErrorResponse later forwards.
     */
    private void trowNoDataFoundError(){
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
        getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        boolean success;
        // Any exception is caught here, so a missing "data" object and a missing or non-boolean
        // "status" both count as failure.
        try {
            JSONObject data = response.getJSONObject("data");
            success = data.getBoolean("status");

        } catch (Exception e) {
            trowNoDataFoundError();
            success = false;
        }
        if (success) {
            // The request itself is the result object, so the listener reads whatever it needs
            // from its fields.
            listener.onSuccessResponse(this, this);
        } else {
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // The code is read from the request's own error object, and that object is what gets
        // forwarded; the call from handleSuccessResponse passes that same object.
        if (getError().getCode() == 1008) {
            getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
            getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
        }

        // With no listener set, the error is not reported anywhere.
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }
    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    /**
     * Returns the default error title for a specific code, shown to the user.
     */
    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_message);

    }
}

/*
 * Sends a create request to the active host's end-user identity endpoint. On a parsed success it
 * marks both the GS and ES user id sync flags as done in Config, then tells the listener with a
 * null payload. Errors use the shared error object from the base request, and code 1008 gets the
 * not-found title and description before the listener hears about it.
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

public class GSAddUserAccountApi extends MFBaseRequest {
    /**
     * initialise request against the active host's end user identity endpoint
     *
     * @param listener lister class to update on response
     */

    public GSAddUserAccountApi(BaseApiClient.Listener listener) {
        super(null,listener);
        this.url = Preferences.getActiveHost(App.instance())+"/endUserIdentity/create";
        // Only the listener-only constructor adds the club parameter; the url constructor sends
        // whatever the caller set up.
        addParam("club",Config.getInstance().getDefaultClubId());

    }
    public GSAddUserAccountApi(String url, BaseApiClient.Listener listener) {
        super(url,listener);

    }

    private void trowNoDataFoundError () {
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
        getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject successResponse) {
        try {
            // Both flags are set before the listener runs, so a listener reading Config already
            // sees them as synced. If anything here throws, the error gets code 1005 with the
            // not-found strings and this method makes no listener call.
            Config.getInstance().updateSyncGSUserIdStatus(true);
            Config.getInstance().updateSyncESUserIdStatus(true);
            listener.onSuccessResponse(this,null);
        }
        catch (Exception e) {
            trowNoDataFoundError();

        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        // Checks the request's own error object rather than the error argument, and the listener
        // also receives getError().
        if (getError().getCode() == 1008) {
            getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
            getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
        }
        if (listener != null) {
            listener.onErrorResponse(this, getError());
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

/*
 * Fetches the stored user's profile from the GS /api/GetProfile endpoint. A GETPROFILE_RESPONSE
 * body becomes a GSUserProfile, which the listener receives instead of the request. Any other
 * document type, or an unreadable body, is reported as 1005 with the empty-list texts.
 */
package com.albelix.gsClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSUserProfile;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request that fetches the user's profile from the GS API
 */
public class GSGetProfile extends GSBaseRequest {


    /**
     * Constructor to initialise with the GS profile api
     *
     * @param listener reporter when api response is recieved
     */
    public GSGetProfile(Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/GetProfile";
        this.isRequiredCredentials = AUTHENTICATION_REQUIRED;
    }

    public GSGetProfile(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }
    /**
     * Builds the user profile from the response
     *  @param successResponse JSON response raw
     */
    @Override
    public void handleSuccessResponse(JSONObject successResponse) {
        // The base error code isn't checked. An ERROR_RESPONSE body fails the doc type test below,
        // so its 1007 or 1004 is replaced by 1005, and the server's title and description by the
        // empty-list texts.
        super.handleSuccessResponse(successResponse);

        GSUserProfile profile = null;
        try {
            if (successResponse.getString("responseDocType").equals("GETPROFILE_RESPONSE")) {
                // GSUserProfile is built from the whole response object, not from a nested key.
                profile = new GSUserProfile(successResponse);
            }
        } catch (JSONException exception) {

        } catch (NullPointerException exception) {

        }

        if (profile == null) {
            getError().setCode(1005);
            getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_EMPTY));
            getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_EMPTY));
            handleErrorResponse(getError());
        } else {
            if (listener != null) {
                listener.onSuccessResponse(this, profile);
            }
        }
    }


    @Override
    public void handleErrorResponse(MFResponseError error) {

        // Passes the error on unchanged; titles come only from the 1005 path or from the base
        // class.
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }


    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

/*
 * Sends a JSON POST to "user/sync/<userId>" and reports either this request as the success result
 * or an error. For all but two network codes, the error's description is replaced by a
 * profile-specific message.
 */
package com.albelix.api;

import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class MFSyncPartnerProfileRequest extends SLApiClient {

    private String userId;
    public MFSyncPartnerProfileRequest(String userId, ResultListener listener) {
        super(listener);
        this.userId = userId;
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "user/sync/" + userId ;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type","application/json");
    }


    @Override
    public void handleSuccessResponse(JSONObject json) {

        // A null listener also takes the error branch, where handleErrorResponse then does
        // nothing.
        if (listener != null && json != null) {
            listener.onSuccessResponse(this, this);
        } else {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // Title and description are first filled from the code-based defaults, so the check
            // below only overrides the description.
            if (!error.hasErrorTitle()) {
                error.setTitle(error.getTitle());
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(error.getDescription());
            }
            // network errors keep their own description
            if (error.getCode() != MFResponseError.MF_REQUEST_NO_NETWORK
                    && error.getCode() != MFResponseError.MF_REQUEST_NETWORK_NOT_REACHABLE) {
                // Example: code 1006 (time-out) is not excluded and ends up with the profile
                // message, while 1002 keeps the no-network text.
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {

        return App.instance().getString(R.string.mf_profile_error_message);
    }
    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}

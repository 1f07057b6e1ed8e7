/*
 * POSTs a JSON token request to the "partner/token" path with forceRefresh set, then reads the
 * reply. The reply can carry a token, extra fields, a forceLogout flag and a grantAction licence
 * response. A reply with neither a token nor a grant action is turned into error 1004. Errors get
 * the generic token error texts for any title or description they lack before they reach the
 * listener.
 */
package com.albelix.myfitapplib.network;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.R;
import com.albelix.utils.LicenceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTokenForProvider extends SLApiClient {
    /**
     * Stays false unless the reply carries a boolean "forceLogout".
     */
    public boolean forceLogout = false;
    public String token;

    /**
     * Set only when the reply has more keys than just "token". It is the reply object itself, with
     * "token" removed.
     */
    public JSONObject extraParams;
    public LicenceResponse grantAction;
    public String appLink;

    @Override
    public String getPath() {
        return "partner/token";
    }

    public GetTokenForProvider(ResultListener resultListener) {
        super(resultListener);
        this.httpMethodName = "POST";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
        addBodyParam("forceRefresh", true);
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonResponse) {

        super.handleSuccessResponse(jsonResponse);
        String g;
        try {
            // A missing "token" throws JSONException, which is swallowed, so `token` keeps its
            // earlier value (null on a fresh request).
            g = jsonResponse.getString("token");
            token = g;
            if(jsonResponse.length()>1)
            {
                // This is the same object as `jsonResponse`, not a copy. Removing "token" here
                // also removes it from the reply, but the lookups below never read that key.
                extraParams = jsonResponse;
                extraParams.remove("token");
            }
        } catch (JSONException e) {
        }
        try {
            forceLogout = jsonResponse.getBoolean("forceLogout");
        } catch (Exception e) {}

        try
        {
            // Used only as a presence check. If "grantAction" is missing or not an object, the
            // exception skips the LicenceResponse, which is built from the whole reply.
            jsonResponse.getJSONObject("grantAction");
            grantAction = new LicenceResponse(jsonResponse);
        }catch (Exception e) {
        }
        // With no listener, the method returns silently and nothing is reported. With a listener
        // but no token and no grant action, it reports error 1004.
        if((token == null && grantAction == null) || listener == null)
        {
            if(listener!=null) {
                getError().setCode(1004);
                handleErrorResponse(getError());
            }
            return;
        }
        listener.onSuccessResponse(this, this);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.mf_get_token_unknown_error_title);
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.mf_get_token_unknown_error_description);
    }
}

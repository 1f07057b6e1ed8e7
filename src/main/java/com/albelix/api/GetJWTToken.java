/*
 * Requests a token from the "sso/token" path with GET and unpacks the response "body" object into
 * public fields that the listener reads off this request: the token, any extra keys, a forceLogout
 * flag and a LicenceResponse. The request counts as successful when either a token or a licence
 * response was obtained; otherwise it reports MF_RESPONSE_UNKNOWN_ERROR through
 * handleErrorResponse.
 */
package com.albelix.api;

import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.utils.LicenceResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class GetJWTToken extends SLApiClient {
    public String token;

    public String appLink ;
    public boolean forceLogout = false;
    public LicenceResponse grantAction ;
    public JSONObject extraParams ;
    public GetJWTToken(ResultListener listener) {
        super(listener);


        httpMethodName = "GET";

    }

    @Override
    public void willSendRequest() {

        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject json) {
        super.handleSuccessResponse(json);

        JSONObject jsToken = null ;
        try {

            jsToken  = json.getJSONObject("body") ;


        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        if (jsToken != null ) {
            try {

                token = jsToken.getString("token");

                // extraParams is the same object as jsToken, so removing "token" here also removes
                // it from jsToken before forceLogout and LicenceResponse read it; a body of only
                // {"token": ...} has length 1, so extraParams stays null.
                if (jsToken.length() > 1 ) {
                    extraParams = jsToken ;
                    extraParams.remove("token") ;
                }


            }
            catch (JSONException ignored ) {

            }

            try {
                forceLogout = jsToken.getBoolean("forceLogout");
            }catch (Exception ignored) {}

            try {
                grantAction = new LicenceResponse(jsToken);
            }catch (Exception ignored) {}


        }




        // With a null listener neither branch reports anything.
        if ( (token != null || grantAction != null ) && listener != null ) {
            listener.onSuccessResponse(this, this);
        } else {
            if (listener != null) {
                getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
                handleErrorResponse(getError());
            }
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            if (!error.hasErrorTitle()) {
                // getTitle fills in a default chosen by the error code, for example the generic
                // unknown-error title for 1004, rather than the token-specific title from
                // getErrorTitleFor.
                error.setTitle(error.getTitle());
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.mf_get_token_unknown_error_description);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.mf_get_token_unknown_error_title) ;
    }

    @Override
    public String getPath() {
        return "sso/token";
    }
}

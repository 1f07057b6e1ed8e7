package com.albelix.checkin.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

/**
 * A call to the partner check-in servlet at the module's base URL: a form post whose servletAction
 * names the action. The answer's responseCode tells success (OK, AUTH_OK) from a refused login or an
 * expired token (other AUTH_ codes, error 1007) and any other failure (error 1004).
 */
public abstract class InterFitBaseAPI extends MFBaseRequest {

    public InterFitBaseAPI(String url, BaseApiClient.Listener listener) {
        super(url, listener);
        setRequestMethod(HTTPMethod.POST);
        requestContentType = MFRpcRequestContentType.xWwwFormUrlencoded;
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        String code = response.optString("responseCode", "OK");
        if (code.startsWith("AUTH_") && !code.equals("AUTH_OK")) {
            getError().setCode(MFResponseError.AUTHENTICATION_ERROR);
        } else if (!code.equals("OK") && !code.equals("AUTH_OK")) {
            getError().setCode(MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (!error.hasErrorTitle()) {
            error.setTitle(getErrorTitleFor(error.getCode()));
        }
        if (!error.hasErrorDescription()) {
            error.setDescription(getErrorMessageFor(error.getCode()));
        }
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(errorCode == MFResponseError.AUTHENTICATION_ERROR
                ? R.string.check_in_pass_auth_error_message : R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(errorCode == MFResponseError.AUTHENTICATION_ERROR
                ? R.string.check_in_pass_auth_error_title : R.string.default_unknown_error_title);
    }
}

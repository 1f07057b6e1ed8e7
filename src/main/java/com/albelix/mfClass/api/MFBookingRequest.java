/*
 * Error handling shared by booking-service requests. On an error response it tries to read the
 * stored error body as JSON, keeps a LicenceResponse when the body has a grantAction key, and then
 * hands on to the base handling. The two lookups give codes 1002 and 1007 their own title and
 * message and give every other code the unknown-error text.
 */
package com.albelix.mfClass.api;

import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.utils.LicenceResponse;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * A booking-service request that the licence check can refuse: an error body carrying "grantAction"
 * is kept as grantAction, which the screens hand to LicenceCheckManager.
 */
public abstract class MFBookingRequest extends MFBookingBaseRequest {
    /**
     * Stays null unless an error body carried grantAction; it is set before
     * super.didReceiveErrorResponse, so it is already in place when the base error handling runs.
     */
    public LicenceResponse grantAction;

    public MFBookingRequest(SLApiClient.ResultListener listener) {
        super(listener);
    }

    @Override
    public void didReceiveErrorResponse(Response response) {
        // errorString is inherited; if it is null or not JSON the constructor throws, the
        // exception is swallowed and grantAction is left as it was.
        try {
            JSONObject json = new JSONObject(errorString);
            if (json.has("grantAction")) {
                grantAction = new LicenceResponse(json);
            }
        } catch (Exception ignored) {
            // no body, or not a licence refusal
        }
        // Runs whether or not the body could be parsed, so normal error reporting always follows.
        super.didReceiveErrorResponse(response);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // 1002 gives the no-network message and 1007 the authentication one; any other code, for
        // example 1004, falls through to the unknown-error message.
        switch (errorCode) {
            case 1002:
                return App.instance().getString(R.string.default_no_networks_error_message);
            case 1007:
                return App.instance().getString(R.string.default_user_authentication_description);
            default:
                return App.instance().getString(R.string.default_unknown_error_message);
        }
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        // Uses the same codes as getErrorMessageFor, so a title and its message always describe
        // the same case.
        switch (errorCode) {
            case 1002:
                return App.instance().getString(R.string.default_no_networks_error_title);
            case 1007:
                return App.instance().getString(R.string.default_user_authentication_error_title);
            default:
                return App.instance().getString(R.string.default_unknown_error_title);
        }
    }
}

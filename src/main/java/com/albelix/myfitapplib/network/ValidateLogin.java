/*
 * Posts to licence/validate and gives the listener the raw JSON response on success, or the error
 * as received on failure. Every error code gets the same unknown-error title and message.
 */
package com.albelix.myfitapplib.network;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

/** Asks the serverless API whether a stream's licence token (header x-token) still holds. */
public class ValidateLogin extends SLApiClient {

    public ValidateLogin(ResultListener resultListener) {
        super(resultListener);
        // The method is fixed when the request is built, before anything is sent.
        this.httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "licence/validate";
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonResponse) {
        super.handleSuccessResponse(jsonResponse);
        if (listener != null) {
            // The listener receives the unparsed response JSON as its result; nothing is read out
            // of it here.
            listener.onSuccessResponse(this, jsonResponse);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // The error is passed on unchanged, with no title or description filled in; with no
        // listener it is not reported.
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // Every code, including network errors, maps to the same unknown-error text.
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}

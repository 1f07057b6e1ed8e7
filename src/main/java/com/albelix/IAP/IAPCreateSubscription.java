/*
 * Configures an SLApiClient request as a POST to the "subscription" path and turns the reply into
 * an IAPSubscription, kept in the public subscription field. A reply counts as success only when
 * the base client recorded no error and the body carries an "id". Every other outcome goes through
 * handleErrorResponse, which fills a missing title and description from the error code before
 * notifying the listener.
 */
package com.albelix.IAP;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;

import org.json.JSONObject;

/**
 * Creates a subscription for a paywall product on the server, before the store purchase.
 */
public class IAPCreateSubscription extends SLApiClient {
    public IAPSubscription subscription;

    public IAPCreateSubscription(SLApiClient.ResultListener listener) {
        super(listener);
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "subscription";
    }

    @Override
    public void handleSuccessResponse(JSONObject json) {
        super.handleSuccessResponse(json);
        if (getError().getCode() == 0 && json.optString("id", null) != null) {
            subscription = new IAPSubscription(json);
            listener.onSuccessResponse(this, this);
        } else {
            // A reply without an id but with no error code is given code 1004, so the listener
            // never sees code 0 on this failure path.
            getError().setCode(getError().getCode() == 0 ? 1004 : getError().getCode());
            handleErrorResponse(getError());
        }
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
}

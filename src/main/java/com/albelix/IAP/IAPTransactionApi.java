/*
 * Posts to subscription/<id>/transaction for the id given at construction; for id "abc" the path
 * is "subscription/abc/transaction". The listener gets success only when the base client left the
 * error code at 0. Otherwise handleErrorResponse fills any missing title and description from the
 * code and notifies the listener, doing nothing when there is none.
 */
package com.albelix.IAP;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;

import org.json.JSONObject;

/**
 * Reports a store purchase of a subscription to the server, which validates it.
 */
public class IAPTransactionApi extends SLApiClient {
    private final String subscriptionId;

    public IAPTransactionApi(SLApiClient.ResultListener listener, String subscriptionId) {
        super(listener);
        this.subscriptionId = subscriptionId;
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "subscription/" + subscriptionId + "/transaction";
    }

    @Override
    public void handleSuccessResponse(JSONObject json) {
        super.handleSuccessResponse(json);
        if (getError().getCode() == 0) {
            listener.onSuccessResponse(this, this);
        } else {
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

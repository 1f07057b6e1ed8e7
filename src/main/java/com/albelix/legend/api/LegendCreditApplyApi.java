/*
 * Applies a credit note to the order with the given id. Any success response goes to the listener
 * as this request, without the body being checked. Errors get the credit-specific title and
 * message wherever the server gave none.
 */
package com.albelix.legend.api;

import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class LegendCreditApplyApi extends LegendBaseRequest {

    public LegendCreditApplyApi(Listener listener) {
        super(null, listener);
    }

    public LegendCreditApplyApi(String apiVersionPath, String orderId, Listener listener) {
        super(null, listener);

        // orderId is concatenated straight into the path.
        this.url = apiVersionPath + "/orders/" + orderId + "/payments/creditnote";
        this.rootKey = null;
        setRequestMethod(1);

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject result) {
        // The base call may record an ERROR_RESPONSE in getError, but the listener is still given
        // a success.
        super.handleSuccessResponse(result);
        listener.onSuccessResponse(this, this);
    }

    @Override
    public void handleErrorResponse(MFResponseError err) {
        if (listener != null) {
            // Each text is filled on its own, so a server title is kept even when only the
            // description is missing.
            if(!err.hasErrorTitle()) {
                err.setTitle(getErrorTitleFor(err.getCode()));
            }
            if(!err.hasErrorDescription()) {
                err.setDescription(getErrorMessageFor(err.getCode()));
            }
            listener.onErrorResponse(this, err);
        }
    }

    /**
     * Returns the same message for every code, and getErrorTitleFor does the same for titles.
     */
    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_apply_credit_Error__message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_apply_credit_Error_title);
    }

}

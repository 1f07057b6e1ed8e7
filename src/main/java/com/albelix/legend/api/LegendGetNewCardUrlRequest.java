/*
 * Requests a payment-method capture link for the current contact. The listener receives the
 * returned redirectUrl string rather than this request object. Errors are forwarded unchanged, and
 * the title and message helpers return fixed card-link error strings.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendGetNewCardUrlRequest extends LegendBaseRequest {
    public String redirectUrl;
    public LegendGetNewCardUrlRequest(BaseApiClient.Listener _listener) {
        super(null, _listener);
    }

    public LegendGetNewCardUrlRequest(String baseUrl, BaseApiClient.Listener _listener) {
        super(null, _listener);
        this.url = baseUrl + "/contacts/current/paymentmethodcapturelink";
        this.setRequestMethod(0);

    }


    public void willSendRequest() {
        super.willSendRequest();
    }

    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        try {
            // If "redirectUrl" is missing, the exception is only logged. The field keeps its
            // previous value, which is null on a fresh instance, and that value is still passed to
            // the listener as a success.
            this.redirectUrl = response.getString("redirectUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if(this.listener != null) {
            this.listener.onSuccessResponse(this, this.redirectUrl);
        }

    }

    public void handleErrorResponse(MFResponseError errorCode) {
        if(this.listener != null) {
            listener.onErrorResponse(this, errorCode);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_get_new_payment_card_api_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_get_new_payment_card_api_error_title);
    }
}

/*
 * Sends a PATCH to "appInstallation/<installation id>" and builds an IAPSubscription from the
 * response. The superclass handlers run first in both the success and the error paths, and any
 * error code already on the shared error takes priority over the subscription result. Missing
 * error text is filled per code from the two switch methods below, which map three codes and give
 * the generic unknown-error text for every other code.
 */
package com.albelix.api;

import com.albelix.IAP.IAPSubscription;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class UpdateAppInstallation extends SLApiClient {
    /**
     * Package-private; filled in handleSuccessResponse from the whole response object.
     */
    IAPSubscription subscription ;
    String subscriptionId ;

    public UpdateAppInstallation(SLApiClient.ResultListener listener) {
        super(listener);
        httpMethodName = "PATCH";
    }

    @Override
    public String getPath() {
        return "appInstallation/" + Config.getSLAppInstallationId() ;
    }

    @Override
    public void willSendRequest() {

        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject json) {
        super.handleSuccessResponse(json);
        json.toString();

        subscription = new IAPSubscription(json) ;

        // Any code other than MF_ERROR_CODE_NULL (0) routes to the error path, even though a
        // subscription was built.
        if (getError().getCode() != 0) {
            handleErrorResponse(getError());
        } else if(subscription != null ){
            listener.onSuccessResponse(this, this);

        }else {
            // Title and description are set here from resources, so handleErrorResponse leaves
            // them unchanged.
            getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
            getError().setTitle(R.string.default_unknown_error_title);
            getError().setDescription(R.string.default_unknown_error_message);
            handleErrorResponse(getError());
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // The superclass handler runs before the listener check, so it still runs when there is no
        // listener.
        super.handleErrorResponse(error);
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
    public String getErrorMessageFor(int errorCode) {
        String errorMessage;
        // Example: 1007 gives the unauthorised text, while 1003 and 1006 fall to the default
        // unknown description even though MFResponseError has its own texts for them.
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                errorMessage = App.instance().getString(R.string.default_error_description_no_networks);
                break;
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                errorMessage = App.instance().getString(R.string.default_error_description_unknown);
                break;
            case MFResponseError.AUTHENTICATION_ERROR:
                errorMessage = App.instance().getString(R.string.bl_unauthorised_request_description);
                break;
            default:
                errorMessage = App.instance().getString(R.string.default_error_description_unknown);

        }
        return errorMessage;
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        String errorTitle;
        switch (errorCode) {
            case MFResponseError.MF_REQUEST_NO_NETWORK:
                errorTitle = App.instance().getString(R.string.default_error_title_no_networks);
                break;
            case MFResponseError.MF_RESPONSE_UNKNOWN_ERROR:
                errorTitle = App.instance().getString(R.string.default_error_title_unknown);
                break;
            case MFResponseError.AUTHENTICATION_ERROR:
                errorTitle = App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            default:
                errorTitle = App.instance().getString(R.string.default_error_title_unknown);
        }
        return errorTitle;
    }
}

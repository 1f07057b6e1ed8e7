/*
 * Request client for the licence/check endpoint. Before sending, it adds a JSON content-type
 * header and switches to POST. When a listener is set, a successful JSON body is wrapped in a
 * LicenceResponse and handed to it, and errors are forwarded to it. Error titles and messages come
 * from fixed string resources whatever the code.
 */
package com.albelix.utils;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class MFLicenseCheckRequest extends SLApiClient {

    public MFLicenseCheckRequest(ResultListener resultListener) {
        super(resultListener);
    }

    @Override
    public void willSendRequest() {
        // The parent's preparation runs first, then this request adds its own header and method.
        super.willSendRequest();
        this.addHeader("Content-Type", "application/json");
        this.httpMethodName = "POST";
    }

    //MARK: - Response Parsing
    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);

        LicenceResponse apiResponse;
        apiResponse = new LicenceResponse(jsonObject);

        if (this.listener != null) {
            this.listener.onSuccessResponse(this, apiResponse);
        } else if(this.listener != null) {

            this.getError().setCode(1004);
            this.handleErrorResponse(this.getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError errorResponse) {
        // With no listener set, the error is dropped without any callback.
        if (this.listener != null) {
            if(!errorResponse.hasErrorTitle()) {
                errorResponse.setTitle(errorResponse.getTitle());
            }
            if(!errorResponse.hasErrorDescription()) {
                errorResponse.setDescription( errorResponse.getDescription());

            }
            this.listener.onErrorResponse(this, errorResponse);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        // The code is ignored, so every error gets the same generic message from App's string
        // resources.
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getPath() {
        return "licence/check";
    }

}

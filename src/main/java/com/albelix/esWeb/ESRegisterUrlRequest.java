/*
 * Asks the active host for a registration URL and keeps it, handing the request itself to the
 * listener so the caller can read getRegisterUrl. A reply without "data" or "registerUrl" leaves
 * the URL null and sends the request's error object down the error path. There, a missing title or
 * description is filled from resource strings chosen by error code.
 */
package com.albelix.esWeb;

import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class ESRegisterUrlRequest extends MFBaseRequest{
    private String baseUrl;

    private String registerUrl;

    public ESRegisterUrlRequest(BaseApiClient.Listener listener) {
        super(null, listener);
        // The host is read once here, so host H gives H/EasySolution/getRegisterUrl, and a later
        // host change does not affect this request.
        baseUrl= Preferences.getActiveHost(App.instance());
        this.url = baseUrl + "/EasySolution/getRegisterUrl";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        try {
            // A reply without a "data" object throws before the success callback; the outer catch
            // swallows it so that the null check below reports the failure.
            JSONObject dataObject = response.getJSONObject("data");
            try {
                registerUrl = dataObject.getString("registerUrl");
                Log.d("register url",registerUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        }catch (Exception e){

        }
        // A null registerUrl means the "data" or "registerUrl" lookup failed, so the request's own
        // error object goes to handleErrorResponse.
        if (registerUrl == null){
            handleErrorResponse(getError());
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // With no listener, the error is dropped and no defaults are filled in.
        if(listener!=null) {
            if(!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }

            if(!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }

            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        // Code 1002 gets the no-network title; 1004 and every other code get the same register-URL
        // failure title.
        switch(errorCode) {
            case 1002:
                return App.instance().getString(R.string.default_no_networks_error_title);
            case 1004:
                return App.instance().getString(R.string.es_get_register_url_faild_title);
            default:
                return App.instance().getString(R.string.es_get_register_url_faild_title);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        switch(errorCode) {
            case 1002:
                return App.instance().getString(R.string.default_no_networks_error_message);
            case 1004:
                return App.instance().getString(R.string.es_get_register_url_faild_message);
            default:
                return App.instance().getString(R.string.es_get_register_url_faild_message);
        }
    }

    /**
     * This stays null until a reply carrying "registerUrl" has been handled.
     */
    public String getRegisterUrl() {
        return registerUrl;
    }
}

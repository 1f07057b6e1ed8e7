/*
 * Requests a public access token with client credentials and stores it in Config. The two-argument
 * constructor sets the URL, POST, a form-encoded body and the client id and secret, and
 * willSendRequest adds scope and grant type at send time. handleSuccessResponse reads
 * "access_token", saves it with providerId and then calls the listener's success callback. On a
 * parse failure it sets code 1004 and routes through handleErrorResponse to the listener's error
 * callback.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPublicToken extends LegendBaseRequest {

    /**
     * Leaves url, method, content type and client credentials unset; only the scope and grant type
     * from willSendRequest are added for this form.
     */
    public GetPublicToken(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public GetPublicToken(String baseUrl, BaseApiClient.Listener listener) {
        super(null, listener);
        setRequestMethod(1); // POST
        requestContentType = BaseApiClient.MFRpcRequestContentType.xWwwFormUrlencoded;
        url= baseUrl;
        accessType = 8001;
        addParam("client_id", Config.getInstance().getLegendClientKey());
        addParam("client_secret", Config.getInstance().getLegendSecretKey());
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // These lines run on every send, after the superclass step, so requests built by either
        // constructor carry scope and grant type.
        isArrayRequest=true;
        addParam("scope", "api.public");
        addParam("Grant_Type", "client_credentials");
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        boolean success = true;
        // A missing "access_token" raises JSONException and a null response raises
        // NullPointerException; both become a failure instead of propagating.
        try {
            String token = response.getString("access_token");
            Config.setLegendPublicToken(token,providerId);

        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        }catch(NullPointerException e){
            success = false;
            e.printStackTrace();
        }
        if(!success){
            getError().setCode(1004);
            handleErrorResponse(getError());
        }else if(listener!=null){
            listener.onSuccessResponse(this,this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Does not call super; the error goes straight to the listener and is dropped when none is
        // set.
        if(this.listener!=null){
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

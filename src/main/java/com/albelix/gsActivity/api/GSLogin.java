/*
 * Validates the login against the GS API and converts a successful reply into an AppUser for the
 * listener. The reply's responseDocType decides the outcome. VALIDATE_LOGIN_RESPONSE means
 * success, while ERROR_RESPONSE fills the error with code 1007 plus the server's error code and
 * texts. Any other type also counts as failure. Failures attach the raw reply body to the error,
 * then handleErrorResponse fills in default texts and notifies the listener.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class GSLogin extends GSBaseRequest {
    public GSLogin(BaseApiClient.Listener listener) {
        super(null, listener);
        url = Config.getInstance().getGSApi() + "/api/validateLogin";
        isRequiredCredentials=0;
    }

    public GSLogin(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        // The base handleSuccessResponse is not called here; this method records the API version
        // and HTTP status on its own.
        AppUser user=null;
        boolean success=false;
        try {
            if (response instanceof JSONObject){

                // optString returns an empty string for an absent key, which triggers the fallback
                // to the ApiVer spelling.
                apiVer= response.optString("apiVer");
                if (apiVer.isEmpty()){
                    apiVer= response.optString("ApiVer");
                }

                // The reply arrived, so the error records HTTP 200 even when the body reports a
                // login failure.
                getError().setHttpStatusCode(200);
                if (response.optString("responseDocType").equals("VALIDATE_LOGIN_RESPONSE")){
                    success=true;
                    user=AppUser.readFromGS(response);
                }else if (response.optString("responseDocType").equals("ERROR_RESPONSE")){
                    // getString throws when errorCode is missing, and that exception is swallowed.
                    // The error then keeps only the HTTP status set above, without code 1007.
                    String srvrErrorCode=response.getString("errorCode");
                    getError().setCode(1007);
                    getError().setServerSideErrorCode(srvrErrorCode);
                    getError().setTitle(response.optString("errorTitle"));
                    getError().setDescription(response.optString("errorDescription"));

                    // For INVALID_LOGIN, localized texts fill a title or description the server
                    // did not supply; for other server codes, handleErrorResponse fills such gaps
                    // later.
                    if (srvrErrorCode.equals("INVALID_LOGIN")){
                        if (!getError().hasErrorTitle())
                            getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_INVALID_LOGIN));
                        if (!getError().hasErrorDescription())
                            getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_INVALID_LOGIN));

                    }

                }

            }
        }catch (JSONException | NullPointerException e  ){

        }
        if (success){
            listener.onSuccessResponse(this, user);
        }else{
            if(listener!=null) {
                // The raw reply travels with the error to the listener, covering both unknown
                // document types and server errors.
                getError().setResponseBody(response.toString());
                handleErrorResponse(getError());
            }

        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // Fills gaps on the request's own error object, which is the same object
            // handleSuccessResponse passes in as error.
            if (!getError().hasErrorTitle())
                getError().setTitle(getErrorTitleFor(getError().getCode()));
            if (!getError().hasErrorDescription())
                getError().setDescription(getErrorMessageFor(getError().getCode()));


            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int error) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int error) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }
}

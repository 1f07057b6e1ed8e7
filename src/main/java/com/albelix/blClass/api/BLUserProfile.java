/*
 * Requests the user profile. When the reply's Success flag is true, it builds a new User from the
 * reply's User object and lets BLConfig read the same reply. The listener receives that User as
 * the payload, not the request, and only if BLConfig then has a user id. A false Success flag
 * stores the server's error code string, title and description on this request's error, and
 * handleErrorResponse fills what is missing before calling the listener.
 */
package com.albelix.blClass.api;

import com.albelix.accounts.User;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLConfig;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class BLUserProfile extends BLBaseRequest {

    public BLUserProfile(String baseUrl, BaseApiClient.Listener _listener) {
        super(null, _listener);
        this.setBaseUrl(baseUrl);
        // The profile endpoint sits on the given base, and no credentials are attached to this
        // request.
        this.url = this.baseUrl + "/profile";
        this.isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }


    @Override
    public void handleSuccessResponse(JSONObject result) {
        User user = null;
        boolean success = false;
        try {

            if(result instanceof JSONObject) {

                if(result.optBoolean("Success")){
                    JSONObject jsonObject = result.getJSONObject("User");
                    user = new User();
                    user.readFromBl(jsonObject);
                    // BLConfig sets its user id from User.UserId here, and the check after the try
                    // depends on that value.
                    BLConfig.getInstance().readFromJson(result);
                    success = true;
                }else{
                    String errorCode = result.getString("ErrorCode");
                    // The server's code is kept as text and no numeric code is set, so the
                    // fallback strings in handleErrorResponse come from whatever numeric code the
                    // error already holds.
                    this.getError().setServerSideErrorCode(errorCode);
                    this.getError().setTitle(result.optString("ErrorTitle"));
                    this.getError().setDescription(result.optString("ErrorDescription"));

                }

            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
        // success only when this response carried a valid user
        if(success && BLConfig.getInstance().getUserId() != null) {
            listener.onSuccessResponse(this, user);
        } else {
            if(listener != null) {
                handleErrorResponse(this.getError());
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if(this.listener != null) {
            if(!this.getError().hasErrorTitle()) {
                this.getError().setTitle(this.getErrorTitleFor(this.getError().getCode()));
            }
            if(!this.getError().hasErrorDescription()) {
                this.getError().setDescription(this.getErrorMessageFor(this.getError().getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }


    @Override
    public String getErrorMessageFor(int errorCode) {
        String message = "";

        // Every code returns the same profile unknown-error description; only the titles differ by
        // code.
        switch(errorCode) {
            case 1002:
                message =  App.instance().getString(R.string.bl_profile_api_unknown_error_description);
                break;
            case 1007:
                message =  App.instance().getString(R.string.bl_profile_api_unknown_error_description);
                break;
            case 1004:
            default:
                message =  App.instance().getString(R.string.bl_profile_api_unknown_error_description);
                break;
        }
        return message;
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        String message = "";

        // 1002 gives the no-network title, 1007 the unauthorised title, and any other code the
        // profile unknown-error title.
        switch(errorCode) {
            case 1002:
                message =  App.instance().getString(R.string.default_no_networks_error_title);
                break;
            case 1007:
                message =  App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            case 1004:
            default:
                message =  App.instance().getString(R.string.bl_profile_api_unknown_error_title);
                break;
        }
        return message;
    }



}

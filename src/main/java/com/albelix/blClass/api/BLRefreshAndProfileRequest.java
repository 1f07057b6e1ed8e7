/*
 * Sends a login to the auth endpoint with the stored email and password. On a successful reply, it
 * updates the locally stored user and the shared BLConfig from the same response. The caller sets
 * username, password and provider id before the request goes out. willSendRequest copies the
 * credentials into parameters, and handleSuccessResponse uses the provider id to find the user row
 * to update. A reply whose Success flag is false becomes error code 1007 carrying the server's
 * title and description, and handleErrorResponse fills any blanks from the code-based strings
 * below before calling the listener.
 */
package com.albelix.blClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLConfig;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class BLRefreshAndProfileRequest extends BLBaseRequest {

    private int providerId;
    private String password;
    private String username;


    public BLRefreshAndProfileRequest(BaseApiClient.Listener _listener) {
        super(null, _listener);
        // Uses the inherited baseUrl as it stands, whereas the other constructor sets it first; no
        // credentials are attached because this request is itself the login.
        this.url = baseUrl + "/auth";
        this.isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;
    }

    public BLRefreshAndProfileRequest(String baseUrl, BaseApiClient.Listener _listener) {
        super(null, _listener);
        this.setBaseUrl(baseUrl);
        this.url = this.baseUrl + "/auth";
        this.isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // Credentials are added after the base parameters, and the username is sent under the key
        // email.
        addParam("password", this.getPassword());
        addParam("email", this.getUsername());
    }


    @Override
    public void handleSuccessResponse(JSONObject result) {
        AppUser user = AppUser.getUserByProviderId(this.getProviderId());
        boolean success = true;
        try {

            if(result instanceof JSONObject) {

                if(result.optBoolean("Success")){
                    JSONObject jsonObject = result.getJSONObject("User");
                    // copyFromRealm returns an unmanaged copy, so the setters below can change it
                    // without an open Realm write transaction; save then persists the changes.
                    AppUser newUser = Realm.getDefaultInstance().copyFromRealm(user);
                    newUser.setProviderType("bl");
                    newUser.readFromBlApi(jsonObject);
                    Club activeClub = Config.getInstance().getActiveClub();
                    // The account id is taken from the active club only when a club is set and has
                    // an id; otherwise the value read from the response is kept.
                    if( newUser != null && activeClub != null && activeClub.getAccountId() != null){
                        newUser.setAccountId(activeClub.getAccountId());
                    }
                    newUser.save();
                    // The same full response feeds BLConfig, which reads user id, access status,
                    // strikes and ban date from its User object.
                    BLConfig.getInstance().readFromJson(result);
                    success = true;
                }else{
                    // getString throws if ErrorCode is absent, which lands in the JSONException
                    // catch with success false and without code 1007 being set on the error.
                    String errorCode = result.getString("ErrorCode");
                    success = false;
                    this.getError().setCode(1007);
                    this.getError().setTitle(result.optString("ErrorTitle"));
                    this.getError().setDescription(result.optString("ErrorDescription"));
                    // For INVALID_LOGIN the localized fallbacks fill only a title or description
                    // the error does not already have; other failures get their fallback later in
                    // handleErrorResponse through code 1007.
                    if(errorCode.equals("INVALID_LOGIN")){
                        if(!this.getError().hasErrorTitle()){
                            this.getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_INVALID_LOGIN));
                        }
                        if(!this.getError().hasErrorDescription()){
                            this.getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_INVALID_LOGIN));
                        }
                    }
                }

            }
        } catch (JSONException e) {
            success = false;
        } catch (NullPointerException e) {
            success = false;
        }
        if(success) {
            listener.onSuccessResponse(this, this);
        } else {
            if(listener != null) {
                handleErrorResponse(this.getError());
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if(this.listener != null) {
            // Fills a missing title and description from the error's numeric code and keeps any
            // value set earlier. The error filled is this request's own, which is also the one
            // handleSuccessResponse passes in.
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

        // 1002 gives the no-network text, 1007 the invalid-credentials text, and 1004 or any other
        // code the unknown-error text.
        switch(errorCode) {
            case 1002:
                message =  App.instance().getString(R.string.default_no_networks_error_message);
                break;
            case 1007:
                message =  App.instance().getString(R.string.bl_login_invalid_credentials_message);
                break;
            case 1004:
            default:
                message =  App.instance().getString(R.string.bl_api_unknown_error_description);
                break;
        }
        return message;
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        String message = "";

        switch(errorCode) {
            case 1002:
                message =  App.instance().getString(R.string.default_no_networks_error_title);
                break;
            case 1007:
                message =  App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            case 1004:
            default:
                message =  App.instance().getString(R.string.bl_api_unknown_error_title);
                break;
        }
        return message;
    }


    public String getProviderId() {
        // The int is turned into text for the user lookup, so an unset id gives "0".
        return Integer.toString(this.providerId);
    }

    public void setProviderId(int providerId) {
        this.providerId = providerId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }


}

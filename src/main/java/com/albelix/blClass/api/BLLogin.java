/*
 * Logs a user in through "/auth" without needing stored credentials, sending the email and
 * password set on this object. Unlike the other BL requests, its success handler does not call the
 * base version. It reads the Success flag itself, and on success builds an AppUser from the
 * reply's User object, the login details and the active club's account id. The full reply is also
 * passed to the shared BLConfig. The listener then gets that AppUser instead of this request. A
 * false or unreadable reply goes through handleErrorResponse, which always rewrites the text for
 * code 1007 with the login-specific strings.
 */
package com.albelix.blClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLConfig;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class BLLogin extends BLBaseRequest {


    private int providerId;

    /**
     * Returned as text, so the default provider id of 0 gives "0" and 12 gives "12".
     */
    public String getProviderId() {
        return Integer.toString(providerId);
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

    private String password;
    private String username;



    /**
     * Both constructors mark the request as not needing credentials, since it is the call that
     * supplies them.
     */
    public BLLogin(Listener l) {
        super(null, l);
        url = Config.getInstance().getGSApi() + "/auth";
        isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;

    }
    public BLLogin(String anotherBaseUrl,Listener l) {
        super(null, l);
        setBaseUrl(anotherBaseUrl);
        url = baseUrl+ "/auth";
        isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();


        // Added after the base's locale parameter; the username is sent under the key "email".
        addParam("password", getPassword());
        addParam("email", getUsername());

    }

    @Override
    public void handleSuccessResponse(JSONObject responseJSON) {
        // Stays null unless every step of the success path completes, and that null is what sends
        // the result to the error path below.
        AppUser v1System = null;
        try {
            // False only for a null reply, which then goes straight to the error path.
            if (responseJSON instanceof  JSONObject) {
                // optBoolean gives false for a missing or non-boolean Success key, so such a reply
                // is treated as a failed login.
                boolean isSuccess = responseJSON.optBoolean("Success");

                if (isSuccess) {
                    JSONObject userData = responseJSON.getJSONObject("User");

                    v1System = new AppUser();
                    v1System.setProviderId(getProviderId());
                    v1System.setPassword(password);
                    v1System.setUserName(username);
                    v1System.setProviderType("bl");
                    // The provider id, password, username and the "bl" type are set before the
                    // user data is read.
                    v1System.readFromBlApi(userData);

                    // Sync Account ID into AppUser.
                    Club club = Config.getInstance().getActiveClub();
                    // The account id is copied only when an active club exists and has one;
                    // otherwise the value from the reply data is kept.
                    if (club != null && club.getAccountId() != null){
                        v1System.setAccountId(club.getAccountId());
                    }

                    // If this throws a JSONException, the catch leaves v1System set, so the login
                    // still succeeds and the listener gets the user.
                    BLConfig.getInstance().readFromJson(responseJSON);


                } else {


                   String errorCode = responseJSON.getString("ErrorCode");
                   // Every "Success": false reply becomes 1007, whatever ErrorCode says. If
                   // ErrorCode is missing, the throw above skips this and the error keeps its
                   // earlier state.
                   getError().setCode(1007);
                   getError().setTitle(responseJSON.optString("ErrorTitle"));
                   getError().setDescription(responseJSON.optString("ErrorDescription"));
                   // The generic invalid-login strings are used only when the server sent an empty
                   // or missing title or description.
                   if(errorCode.equals("INVALID_LOGIN")){

                       if(!getError().hasErrorTitle()) {
                           getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_INVALID_LOGIN));
                       }
                       if(!getError().hasErrorDescription()) {
                           getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_INVALID_LOGIN));
                       }

                   }


                }
            }
        }catch (JSONException e){

        }catch (NullPointerException e){

        }

        // Success passes the built AppUser as the result, not this request. On failure,
        // handleErrorResponse is called only when a listener is set.
        if(v1System != null){
            listener.onSuccessResponse(this,  v1System);
        }else{
            if (listener != null) {
                handleErrorResponse(getError());
            }
        }

    }
    @Override
    public void handleErrorResponse(MFResponseError responseError) {
        if(listener != null){
            // if Error Title is not set, then Set it according to the Error Code.
            if(!getError().hasErrorTitle() || responseError.getCode() == 1007){
                getError().setTitle(getErrorTitleFor(getError().getCode()));

            }
            // If Error Description is not set, then set it according to the Error Code.
            if(!getError().hasErrorDescription() || responseError.getCode() == 1007) {
                getError().setDescription(getErrorMessageFor(getError().getCode()));

            }
            listener.onErrorResponse(this, responseError);

        }
    }


    @Override
    public String getErrorMessageFor(int errorCode){
        String message ="";
        // 1007 maps to the invalid-credentials text here, where the other requests use the
        // unauthorised-request text; 1004 and unknown codes share the default unknown-error
        // message.
        switch (errorCode){

            case 1007:
                message = App.instance().getString(R.string.bl_login_invalid_credentials_message);
                break;
            case 1002:
                message = App.instance().getString(R.string.default_no_networks_error_message);
                break;

            case 1004:

                message = App.instance().getString(R.string.bl_api_unknown_error_description);
                break;

            default:
                message = App.instance().getString(R.string.bl_api_unknown_error_description);
                break;
        }
        return message;

    }

    @Override
    public String getErrorTitleFor(int errorCode){

        String title;

        switch (errorCode){

            case 1007:
                title = App.instance().getString(R.string.bl_login_invalid_credentials_title);
                break;
            case 1002:
                title = App.instance().getString(R.string.default_no_networks_error_title);

                break;
            case 1004:
                title = App.instance().getString(R.string.bl_api_unknown_error_title);

                break;
            default:
                title = App.instance().getString(R.string.bl_api_unknown_error_title);
                break;


        }
        return title;
    }


}

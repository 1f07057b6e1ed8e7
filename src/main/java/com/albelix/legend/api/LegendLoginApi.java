/*
 * Sends a form-encoded token request carrying client credentials from Config and, on success,
 * builds a new AppUser from the returned access_token. The user gets the values set by setUsername
 * and setPassword, a provider type and id, the token, the active club's account id, and further
 * fields read from the decoded token. Success is reported only when that user ends up with a
 * memberId; otherwise code 1004 is routed to handleErrorResponse. Errors showing rejected
 * credentials call removeLegendUser and are recoded 1013 with the invalid-credentials strings.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendLoginApi extends LegendBaseRequest {
    private String username;
    private String password;
    private AppUser appUser = null;

    public LegendLoginApi(BaseApiClient.Listener delegate) {
        super(null, delegate);
    }
    public LegendLoginApi(String loginUrl,BaseApiClient.Listener delegate) {
        super(null, delegate);
        this.setRequestMethod(1);
        this.requestContentType = BaseApiClient.MFRpcRequestContentType.xWwwFormUrlencoded;
        this.url = loginUrl;
        this.accessType = 8001;
        // Client id and secret are added at construction, while scope and grant type are added in
        // willSendRequest. All four are therefore present before sending.
        this.addParam("client_id", Config.getInstance().getLegendClientKey());
        this.addParam("client_secret", Config.getInstance().getLegendSecretKey());
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // These settings are applied after the base class has prepared the request.
        this.isArrayRequest = true;
        this.addParam("scope","api.public");
        this.addParam("Grant_Type","password");
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        boolean showError = true;
        try {
            String token = response.getString("access_token");
            this.appUser = new AppUser();
            this.appUser.setPassword(this.password);
            this.appUser.setProviderType("legend");
            this.appUser.setProviderId(this.providerId);
            this.appUser.setToken(token);
            Club activeClub = Config.getInstance().getActiveClub();

            // appUser was just created, so the checks that matter here are that an active club
            // exists and has an account id.
            if(this.appUser != null && activeClub != null && activeClub.getAccountId() != null) {
                this.appUser.setAccountId(activeClub.getAccountId());
            }

            /*--------Read other fields from token--------------*/
            try {
                // A decoding or parsing failure is only logged. The user keeps the fields set
                // above, and the memberId check below decides the outcome.
                final String decoded = Utils.decoded(token);
                JSONObject tokenJSON = new JSONObject(decoded);
                this.appUser.readFromLegendApi(tokenJSON);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            this.appUser.setUserName(this.username);
            // This flag is set only when the token was read, but the outcome below is decided by
            // appUser and its memberId.
            showError = false;

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        /*-------------If there is app user saved and has memberId---*/
        if(this.appUser != null && this.appUser.getMemberId() != null) {
            // A missing access_token leaves appUser null and leads to the error branch. So does a
            // token from which no memberId was read.
            this.listener.onSuccessResponse(this, this.appUser);
        } else {
            /*-------------Token didn't work, Show Some error----*/
            {
                // Only the code is set here. Title and description come from whatever the error
                // object already holds, unless handleErrorResponse matches the credential case.
                this.getError().setCode(1004);
                /*--Get error based on set error manually--*/
                this.handleErrorResponse(this.getError());
            }
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError errorCode) {

        try {
            // The response body is parsed as JSON. A missing or non-JSON body, or one without
            // "error", is ignored and the code stays as it was.
            JSONObject obj = new JSONObject(errorCode.getResponseBody());
            final String error = obj.getString("error");
            if(error != null) {
                if(error.equals("invalid_grant")) {
                    errorCode.setCode(1007);
                }
            }

        } catch (JSONException e) {
        } catch (NullPointerException error) {

        }

        /*--- Check invalid user credential error, AuthException---*/

        if(errorCode.getCode() == 1007 ||
                (
                        (
                                errorCode.getHttpStatusCode() != null &&
                                        (
                                                errorCode.getHttpStatusCode() == 401 ||
                                                        errorCode.getHttpStatusCode() == 403
                                        )
                        )
                )
        ) {
            /*----Remove login history---*/
            removeLegendUser();
            // This point is reached for code 1007 or for HTTP status 401 or 403. For example, a
            // status 400 body {"error":"invalid_grant"} becomes 1007 above and then 1013 here.
            errorCode.setCode(1013);
            /*--- Get Localized error title and description----*/
            getError().setTitle(App.instance().getString(R.string.legend_login_invalid_credentials_title));
            // The texts go on getError(), which is the same object passed in when the call comes
            // from handleSuccessResponse.
            getError().setDescription(App.instance().getString(R.string.legend_login_invalid_credentials_message));
        }
        /*--- Send Error to callback listeners---*/
        if(this.listener != null){
            // The listener is called for every error, matched or not, with the possibly recoded
            // errorCode.
            this.listener.onErrorResponse(this,errorCode);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        /*--- localized default error message-----*/
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        /*--- localized default error title----*/
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    public String getUsername() {
        return username;
    }

    /**
     * The stored username is copied onto the AppUser after a successful token read.
     */
    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * The stored password is copied onto the AppUser on success.
     */
    public void setPassword(String password) {
        this.password = password;
    }
}

/*
 * Fetches a JWT for the user tied to providerId from the GS API token endpoint, sending that
 * user's stored user name and password as request headers. On success it writes the token into the
 * stored AppUser inside a Realm transaction, records the expiry time on the request and hands the
 * request itself to the listener. A missing user, missing token or parse failure ends in the
 * listener's error callback, with code 1004 if no code was set yet. providerId must be set,
 * through the two-argument constructor, before sending, because both the header step and the
 * response step look the user up by it.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class GSGetToken extends GSBaseRequest {

    public GSGetToken(BaseApiClient.Listener listener) {
        super(null,listener);
        this.url = Config.getInstance().getGSApi() + "/api/token";
        this.isRequiredCredentials = 1;
    }

    public GSGetToken(String providerId, BaseApiClient.Listener listener) {
        this(listener);
        this.providerId = providerId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // If no stored user matches providerId, no credential headers are added and the request
        // goes out with only what the base class adds.
        AppUser user = AppUser.getUserByProviderId(providerId);
        if ( user != null ) {
            this.addHeader("user", user.getUserName());
            this.addHeader("pw", user.getPassword());
        }
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        boolean isSuccess = false;

        // If the user is gone by the time the response arrives, isSuccess stays false and the
        // error path below runs.
        AppUser user = AppUser.getUserByProviderId(providerId);
        if ( user != null ) {
            try {
                // getString throws JSONException when jwtToken is absent; the catch below swallows
                // it and leaves isSuccess false.
                final String token = response.getString("jwtToken");
                if ( token != null ) {
                    isSuccess = true;
                    Realm realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            // The user is fetched again inside the transaction rather than reusing
                            // the outer reference, so the write happens while the transaction is
                            // open.
                            AppUser user1 = AppUser.getUserByProviderId(providerId);
                            if ( user1!= null ) {
                                user1.setAccessToken(token);
                            }
                        }
                    });
                }
                // This runs after the token is saved, so if timeValidUntil is missing the
                // exception is swallowed but success is still reported with the token already
                // stored.
                this.tokenExpireTime = response.getLong("timeValidUntil");
            } catch (JSONException | NullPointerException e) {
            }
        }

        if (isSuccess && this.listener != null) {
            // The request itself is the payload, so the caller reads tokenExpireTime from it.
            this.listener.onSuccessResponse(this, this);
        } else if (!isSuccess) {
            // Code 1004 and its strings are applied only when no earlier step set a code, so an
            // existing code and text are kept.
            if (this.getError().getCode() == 0) {
                this.getError().setCode(1004);
                this.getError().setDescription(this.getErrorMessageFor(1004));
                this.getError().setTitle(this.getErrorTitleFor(1004));
            }
            this.handleErrorResponse(this.getError());
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError errorResponse) {
        if (this.listener != null)
            this.listener.onErrorResponse(this, errorResponse);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}

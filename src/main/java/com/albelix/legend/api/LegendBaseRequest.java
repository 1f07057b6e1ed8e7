/*
 * Sends Legend API requests with a bearer token picked by accessType, then hands them to
 * BaseApiClient.fire, and recovers from token problems by refreshing and firing again. fire reads
 * either the stored user's token or a provider-wide public token and checks its exp field against
 * the current time. When the token is expired it starts refreshUserToken or refreshPublicToken,
 * whose success callbacks call fire again. Server errors go through didReceiveErrorResponse, which
 * copies the server's fields into getError() and, for code 1007, drops cached tokens and fires
 * once more. retryCount is shared by every path back into fire and caps these loops, and
 * subclasses call super.handleSuccessResponse before parsing.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.legend.utils.ExpiredPublicTokenException;
import com.albelix.legend.utils.ExpiredUserTokenException;
import com.albelix.legend.utils.UserNotValidException;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.MFResponseFactory;
import com.albelix.utils.Utils;

import io.realm.Realm;

import java.io.IOException;
import java.util.Date;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LegendBaseRequest extends BaseApiClient {

    /**
     * Values for accessType: Public sends no Authorization header, Private needs the stored user's
     * token, PrivateIfUserExist uses the user token when a user with a password exists and the
     * public token otherwise, and Protected uses the public token.
     */
    public static final int kLegendAuthTypePublic = 8001;
    public static final int kLegendAuthTypePrivate = 8002;
    public static final int kLegendAuthTypePrivateIfUserExist = 8003;
    public static final int kLegendAuthTypeProtected = 8004;
    public static final int AUTHENTICATION_REQUIRED = 1;

    /**
     * Selects both the stored AppUser and the public token in Config, and is copied onto the
     * refresh requests, so it must be set before fire.
     */
    public String providerId;

    public String authType;
    /**
     * Expiry in seconds from the exp field of the last checked token; each getUserToken or
     * getPublicToken call overwrites it.
     */
    public Long tokenExpireTime;

    /**
     * Counts calls to fire on this instance, including re-fires after a token refresh or a 1007
     * error; nothing here resets it.
     */
    protected int retryCount = 0;

    /**
     * Forwards both outcomes to triggerServerLog, with null for a success and the error code
     * otherwise.
     */
    public MFResponseFactory.GSResponseServerLog serverLogCallback = new MFResponseFactory.GSResponseServerLog() {
        @Override
        public void logSuccessResponse() {
            triggerServerLog(null);
        }

        @Override
        public void logErrorResponse(MFResponseFactory.GSResponseError errorCode) {
            triggerServerLog(errorCode);
        }
    };
    private void triggerServerLog(MFResponseFactory.GSResponseError errorCode) {
    }

    /**
     * Private by default, so a subclass that keeps it fails with 1013 when no user with a password
     * is stored.
     */
    public int accessType = kLegendAuthTypePrivate;

    public LegendBaseRequest(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void fire() {
        // retryCount starts at 0, so the calls that see 0, 1, 2 and 3 go ahead, and the fifth call
        // reports 1015 to the listener without sending anything.
        if (retryCount > 3){
            getError().setCode(1015);
            getError().setTitle(App.instance().getString(R.string.default_unknown_error_title));
            getError().setDescription(App.instance().getString(R.string.default_unknown_error_message));
            listener.onErrorResponse(this, getError());
            return;
        }
        retryCount++;

        try {
            String token = null;
            if (accessType == kLegendAuthTypePrivate ) {
                // getLegendUser treats a user without a stored password as absent, so this branch
                // also fails when a token is stored but no password.
                AppUser user = getLegendUser();
                if (user == null) {
                    getError().setCode(1013);
                    getError().setTitle(App.instance().getString(R.string.legend_authantication_error_title));
                    getError().setDescription(App.instance().getString(R.string.legend_authantication_error_message));
                    getError().setServerSideErrorCode("SERVER_REQUEST_NOT_CALLED");
                    listener.onErrorResponse(this, getError());
                    return;
                }

                // Throws ExpiredUserTokenException when the token is missing or past its exp; the
                // catch below turns that into a refresh.
                token = getUserToken(user);
            } else if (accessType == kLegendAuthTypeProtected) {
                token = getPublicToken();

            }else if (accessType == kLegendAuthTypePrivateIfUserExist) {
                // An expired or missing user token throws instead of returning null, so the public
                // token is only tried when no user with a password exists.
                if(getLegendUser() != null)
                    token = getUserToken();
                if(token ==null)
                    token = getPublicToken();
            }
            // Each handled branch either yields a token or throws, so this is reached only for an
            // accessType outside the four constants.
            if (token == null && accessType != kLegendAuthTypePublic) {
                getError().setCode(1007);
                getError().setTitle(App.instance().getString(R.string.legend_authantication_error_title));
                getError().setDescription(App.instance().getString(R.string.legend_authantication_error_message));
                getError().setServerSideErrorCode("SERVER_REQUEST_NOT_CALLED");
                listener.onErrorResponse(this, getError());
                return;
            }

            // Public requests go out with no Authorization header.
            if(token !=null)
              addHeader("Authorization", String.format("Bearer %s", token));
            super.fire();
        } catch (ExpiredUserTokenException e) {
            // The refresh request calls fire again from its success callback, and that call counts
            // against retryCount.
            refreshUserToken();

        } catch (ExpiredPublicTokenException e) {
            refreshPublicToken();

        } catch (UserNotValidException e) {
            getError().setCode(1014);
            getError().setTitle(App.instance().getString(R.string.legend_authantication_error_title));
            getError().setDescription(App.instance().getString(R.string.legend_authantication_error_message));
            getError().setServerSideErrorCode("SERVER_REQUEST_NOT_CALLED");
            listener.onErrorResponse(this, getError());
        }
    }

    /**
     * Returns the cached public token for providerId after checking its exp field against the
     * current epoch second; a missing or expired token throws ExpiredPublicTokenException so that
     * fire refreshes it.
     */
    private String getPublicToken() throws ExpiredPublicTokenException{
        String token = Config.getLegendPublicToken(providerId);
        if(token == null)
            throw  new ExpiredPublicTokenException("");

        String refreshTokenJson = null;
        try {
            refreshTokenJson = Utils.decoded(token);
            JSONObject tokenJson = new JSONObject(refreshTokenJson);
            tokenExpireTime = tokenJson.getLong("exp");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Date.getTime is in milliseconds, so dividing by 1000 matches exp seconds, and a token
        // expiring at exactly the current second counts as expired.
        Long currentTime = (new Date()).getTime() / 1000;
        if (tokenExpireTime <= currentTime) {
            // Clears the public tokens and the stored user token before the caller refreshes.
            invalidateUser();
            throw  new ExpiredPublicTokenException("");
        }
        return  token;
    }


    /**
     * Looks the user up again and applies the same checks as the overload below.
     */
    private String getUserToken() throws ExpiredUserTokenException,UserNotValidException{
        return getUserToken(getLegendUser());
    }

    /**
     * Uses the same exp check as getPublicToken on the user's token: a null user throws
     * UserNotValidException, and a null token throws ExpiredUserTokenException.
     */
    private String getUserToken(AppUser user) throws ExpiredUserTokenException,UserNotValidException{

        if (user == null) {
            throw  new UserNotValidException("");
        }
        if (user.getToken() == null) {
            throw  new ExpiredUserTokenException("");
        }
        String refreshTokenJson = null;
        try {
            refreshTokenJson = Utils.decoded(user.getToken());

            JSONObject tokenJson = new JSONObject(refreshTokenJson);
            tokenExpireTime = tokenJson.getLong("exp");

        } catch (Exception e) {
            e.printStackTrace();
        }

        Long currentTime = (new Date()).getTime() / 1000;
        if (tokenExpireTime <= currentTime)
            throw  new ExpiredUserTokenException("");
        return user.getToken();
    }



    public void willSendRequest() {
        super.willSendRequest();

    }

    /**
     * Returns the AppUser for providerId only when it has a stored password, which
     * refreshUserToken needs in order to log in again.
     */
    private AppUser getLegendUser(){
        AppUser user = AppUser.getUserByProviderId(providerId);
        if (user != null && user.getPassword() != null)
            return user;
        return null;
    }
    /**
     * Removes the cached public tokens and, inside a Realm transaction, sets the stored user's
     * token to null, so the next fire finds it missing and refreshes it.
     */
    protected void invalidateUser() {
        Config.removeLegendPublicTokens();

        if (providerId != null && getLegendUser() != null) {
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    getLegendUser().setToken(null);

                }
            });
        }
    }
    /**
     * Logs the provider out and then deletes its stored user.
     */
    protected void removeLegendUser() {
        LogoutManager.logout(providerId,null);
        AppUser.removeUserByProvider(providerId);
    }


    @Override
    public void didReceiveErrorResponse(IOException error, Response response) {
        super.didReceiveErrorResponse(error, response);

        // The base class keeps the body as bytes; when the text is under 1000 characters it is
        // stored back as a string.
        if(getError().getResponseBody() != null) {
            String json = new String(getError().getResponseBody());
            if (json.length() < 1000)
                getError().setResponseBody(json);
            try {

                // Fields are read in order with getString, which throws when a key is absent, so a
                // missing code also skips title, userMessage and the later fields, and the base
                // error keeps its own values for those.
                JSONObject errorResponse = new JSONObject(json);
                String error_description = errorResponse.optString("error");
                // optString gives an empty string for a missing key, so only an explicit
                // invalid_grant sets 1007.
                if (error_description != null && error_description.equals("invalid_grant") ) {
                    getError().setCode(1007);
                }

                String requestErrorCode = errorResponse.getString("code");
                Utils.logB("MFRpcRequestError code", requestErrorCode);
                getError().setServerSideErrorCode(requestErrorCode);

                String serverTitle = errorResponse.getString("title");
                if (serverTitle != null && serverTitle.length() > 0) {
                    getError().setTitle(serverTitle);
                    Utils.logB("MFRpcRequestError title", serverTitle);

                }
                String serverMessage = errorResponse.getString("userMessage");
                if (serverMessage != null && serverMessage.length() > 0) {
                    getError().setDescription(serverMessage);
                    Utils.logB("MFRpcRequestError userMessage", serverMessage);

                }

                String developerMessage = errorResponse.getString("developerMessage");
                if (developerMessage != null && developerMessage.length() > 0) {
                    Utils.logB("MFRpcRequestError developerMessage", developerMessage);

                }

                String requestId = errorResponse.getString("requestId");
                if (requestId != null && requestId.length() > 0) {
                    Utils.logB("MFRpcRequestError requestId", requestId);
                }

            } catch (JSONException e) {

            } catch (NullPointerException e) {


            }
        }

        // Authentication failure: drop cached tokens and retry with fresh ones
        if(getError().getCode() == 1007){
            invalidateUser();
            // Clearing tokens first makes the re-fire find none and refresh them, and retryCount
            // bounds the loop; public requests carry no token, so they fall through to
            // handleErrorResponse.
            if(accessType != kLegendAuthTypePublic){
                fire();
                return;
            }
        }
        handleErrorResponse(getError());
    }

    /**
     * Catches an error document sent with a success status: when responseDocType is
     * ERROR_RESPONSE, the code becomes 1007 for INVALID_LOGIN and 1004 otherwise, with the
     * server's title and description. This is only recorded in getError and the listener is not
     * notified; a result with no responseDocType is ignored.
     */
    @Override
    public void handleSuccessResponse(JSONObject result) {

        try {
            String resultDocType = result.getString("responseDocType");
            if (resultDocType.equals("ERROR_RESPONSE")) {

                String errorMessage = result.getString("errorCode");
                String serverMessage = result.optString("errorTitle");
                String serverDescription = result.optString("errorDescription");

                if (errorMessage.equals("INVALID_LOGIN")) {
                    getError().setCode(1007);
                } else {
                    getError().setCode(1004);
                }
                getError().setTitle(serverMessage);
                getError().setDescription(serverDescription);
            }
        } catch (JSONException e) {
        } catch (NullPointerException e) {
        }
    }

    /**
     * Logs in again through LegendLoginApi with the stored username and password. On success it
     * logs an event, writes the returned token into the user, saves it and fires again; on failure
     * it copies the login error into this request's error and reports it to the listener.
     */
    private void refreshUserToken() {
        LegendLoginApi request = new LegendLoginApi(Config.getInstance().getLegendAccessTokenUrl(), new Listener<AppUser>() {
            @Override
            public void onSuccessResponse(BaseApiClient response, AppUser result) {
                KinesisEventLog log = new KinesisEventLog();
                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_REFRESH_TOKEN_SUCCESS.getValue());
                log.addHeaderParam("sourceId", null);
                log.addApiParam("url", response.getUrl());
                log.addApiParam("duration", response.getExecutionTime());
                log.addApiParam("url", response.getUrl());
                log.addApiParam("success", true);
                log.addApiParam("httpStatus", 200);
                log.save();
                log.submit();

                AppUser user = getLegendUser();
                if (user != null) {
                    Realm realm = Realm.getDefaultInstance();
                    // copyFromRealm gives a detached copy, so the setter may run outside a write
                    // transaction.
                    user = realm.copyFromRealm(user);
                    user.setToken(result.getToken());
                    user.save();
                }

                fire();
            }

            @Override
            public void onErrorResponse(BaseApiClient response, MFResponseError error) {
                KinesisEventLog log = new KinesisEventLog();
                log.setApiError(error);
                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_REFRESH_TOKEN_FAILURE.getValue());
                log.addHeaderParam("sourceId", null);
                log.addApiParam("duration", response.getExecutionTime());
                log.addApiParam("url", response.getUrl());
                log.save();
                log.submit();

                getError().setCode(error.getCode());
                getError().setTitle(error.getTitle());
                getError().setDescription(error.getDescription());
                listener.onErrorResponse(LegendBaseRequest.this, getError());
            }
        });
        // Without a qualifying user, the login request is sent with no credentials.
        AppUser user = getLegendUser();
        if (user != null) {
            request.addParam("username", user.getUserName());
            request.addParam("password", user.getPassword());
        }
        request.providerId = providerId;
        request.fire();
    }

    /**
     * Asks GetPublicToken for a new public token and fires again on success, where getPublicToken
     * reads the token from Config once more; on failure it reports the token error to this
     * request's listener.
     */
    private void refreshPublicToken() {

        GetPublicToken request = new GetPublicToken(Config.getInstance().getLegendAccessTokenUrl(), new Listener<GetPublicToken>() {
            @Override
            public void onSuccessResponse(BaseApiClient response, GetPublicToken result) {
                KinesisEventLog log = new KinesisEventLog();
                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_PUBLIC_API_SUCCESS.getValue());
                log.addHeaderParam("sourceId", null);
                log.addApiParam("url", response.getUrl());
                log.addApiParam("duration", response.getExecutionTime());
                log.addApiParam("url", response.getUrl());
                log.addApiParam("success", true);
                log.addApiParam("httpStatus", 200);
                log.save();
                log.submit();


                fire();
            }

            @Override
            public void onErrorResponse(BaseApiClient response, MFResponseError error) {
                KinesisEventLog log = new KinesisEventLog();
                log.setApiError(error);
                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_PUBLIC_API_FAILURE.getValue());
                log.addHeaderParam("sourceId", null);
                log.addApiParam("duration", response.getExecutionTime());
                log.addApiParam("url", response.getUrl());
                log.save();
                log.submit();

                getError().setCode(error.getCode());
                getError().setTitle(error.getTitle());
                getError().setDescription(error.getDescription());
                listener.onErrorResponse(LegendBaseRequest.this, getError());
            }
        });
        request.providerId = providerId;
        request.fire();
    }
}

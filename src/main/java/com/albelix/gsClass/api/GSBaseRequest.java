/*
 * Shared base for GS API calls: before sending it chooses how to authenticate, adds the API key
 * and locale, and turns error documents that arrive in an HTTP 200 body into coded errors. fire()
 * first looks up the user stored under providerId and checks that the saved JWT is not near
 * expiry. If the server accepts JWTs and no usable token exists, it fires a token request and
 * fires itself again when that succeeds, with at most two fetches per instance. On requests that
 * require credentials, a missing user fails with 1007 before anything is sent. Token outcomes are
 * written to a Kinesis event log.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.utils.DateUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.MFResponseFactory;
import com.albelix.utils.Utils;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GSBaseRequest extends BaseApiClient {

    /**
     * Seconds subtracted from the token's exp claim, so a token is treated as expired this long
     * before it actually is.
     */
    public static int JWTOffset = 60;

    public static final int AUTHENTICATION_NOT_REQUIRED = 0;
    public static final int AUTHENTICATION_REQUIRED = 1;
    /**
     * Required makes fire() fail with 1007 when no user is stored for providerId.
     * Required-if-available sends username and password headers only when such a user exists, and
     * otherwise goes ahead without them.
     */
    public static final int AUTHENTICATION_REQUIRED_IF_AVAILABLE = 2;

    public String providerId = null;
    public String apiVer;
    protected com.albelix.module.Module module;

    protected int isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;
    public String kGSAuthTypePrivateToken = "GSPrivateToken";
    public String kGSAuthTypePassword = "GSUserPassword";
    public String kGSAuthTypeNone = "GSAnonymous";

    public String authType = kGSAuthTypeNone;
    public Long tokenExpireTime;


    /**
     * Counts token fetches for this instance: fetchPublicToken allows two and fails with 1012 on
     * the third call.
     */
    public int tokenRetryCount = 0;

    /**
     * Both callbacks go to triggerServerLog, with null standing for a success.
     */
    public MFResponseFactory.GSResponseServerLog serverLogCallback = new MFResponseFactory.GSResponseServerLog() {
        @Override
        public void logSuccessResponse() {
            triggerServerLog(null);
        }

        @Override
        public void logErrorResponse(MFResponseFactory.GSResponseError errorResponse) {
            triggerServerLog(errorResponse);
        }
    };
    /**
     * initialise request to URL given as paremeter
     *
     * @param url      base url for the api reqest
     * @param listener lister class to update on response
     */
    public GSBaseRequest(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void fire() {

        String accessToken = null;

        // The token request itself is skipped here so it never starts another token fetch. With no
        // providerId there is no user to read a token from.
        if (!(this instanceof GSGetToken) && providerId != null) {
            AppUser user = AppUser.getUserByProviderId(providerId);
            if(user != null) {
                if(user.getAccessToken()!= null) {
                    try {
                        String decoded = Utils.decoded(user.getAccessToken());
                        JSONObject object = new JSONObject(decoded);
                        Long expDate = object.getLong("exp");
                        // exp and the current time are both in seconds. Example: exp 1000 with the
                        // default offset gives 940, so the token is used at 930 and dropped at
                        // 945.
                        Long currentTimeStamp = new Date().getTime()/1000;
                        Long validTimeStamp = expDate - JWTOffset;
                        if(validTimeStamp > currentTimeStamp) {
                            accessToken = user.getAccessToken();
                        }

                    } catch (Exception e) {
                        // A token that can't be decoded or parsed leaves accessToken null, which
                        // counts as having no token.
                        e.printStackTrace();
                    }
                }

                if(GSApiCapabilities.getInstance().isAcceptsJWTToken()) {
                    if(accessToken == null) {
                        // Returns without sending; fire() runs again from the token listener once
                        // a token has been fetched.
                        fetchPublicToken();
                        return;
                    }
                }

            }
        }

        //User not found case
        if (this.isRequiredCredentials == AUTHENTICATION_REQUIRED) {
            // Reached only when no token fetch was started, so a required-credentials call with no
            // stored user fails here without any network call.
            if (AppUser.getUserByProviderId(providerId) == null) {
                getError().setCode(1007);
                handleErrorResponse(getError());
                return;
            }
        }

        if (GSApiCapabilities.getInstance().isAcceptsJWTToken() && accessToken != null) {
            addHeader("Authorisation","Bearer " + accessToken);
            authType = kGSAuthTypePrivateToken;
        }
        else if (this.isRequiredCredentials != AUTHENTICATION_NOT_REQUIRED) {
            AppUser user = AppUser.getUserByProviderId(providerId);
            if (user != null) {
                addHeader("user",user.getUserName());
                addHeader("pw",user.getPassword());
            }
            authType = kGSAuthTypePassword;
        }



        super.fire();
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // Added on every request, after the base client's own setup.
        addHeader("AuthenticationKey", Config.getInstance().getGSApiKey());
        addParam("locale",Locale.getDefault().toString());

    }

    @Override
    public void didReceiveErrorResponse(IOException exception, Response errorResponse) {
        super.didReceiveErrorResponse(exception, errorResponse);
        // Routes transport failures into handleErrorResponse, which the subclasses override to
        // reach the listener.
        handleErrorResponse(getError());
    }

    @Override
    public void handleSuccessResponse(JSONObject successResponse) {

        try {
            // getString throws when a key is absent, so a body without apiVer or responseDocType
            // skips the error check and leaves the error code as it was. Subclasses test the code
            // after this call.
            apiVer = successResponse.getString("apiVer");

            if (successResponse.getString("responseDocType").equals("ERROR_RESPONSE")) {

                String errorCode = successResponse.getString("errorCode");
                getError().setServerSideErrorCode(errorCode);
                if (errorCode.equals("INVALID_LOGIN")) {
                    getError().setCode(1007);
                    // An invalid login logs the provider out and deletes its stored user, so later
                    // required requests for that provider fail with 1007 in fire().
                    LogoutManager.logout(providerId,null);
                    AppUser.removeUserByProvider(providerId);

                }
                else {
                    getError().setCode(1004);
                }

                // The HTTP call itself succeeded, so the status is recorded as 200 while the body
                // carries the error.
                getError().setHttpStatusCode(200);
                getError().setResponseBody(successResponse.toString());
                getError().setTitle(successResponse.optString("errorTitle"));
                getError().setDescription(successResponse.optString("errorDescription"));
            }
        }
        catch (JSONException e) {

        }
        catch (NullPointerException e) {

        }
    }

    public void fetchPublicToken () {
        // tokenRetryCount starts at 0. The first two calls raise it to 1 and 2 and each fires a
        // token request; the third finds 2 and reports 1012 through handleErrorResponse.
        if (tokenRetryCount > 1) {
            getError().setCode(1012);
            getError().setTitle(App.instance().getResources().getString(R.string.default_error_title_unknown));
            getError().setDescription(App.instance().getResources().getString(R.string.default_error_description_unknown));
            getError().setErrorDescriptionClient("Token Retry Count Exceeded");
            handleErrorResponse(getError());
            return;
        }
        tokenRetryCount++;
        GSGetToken tokenRequest = new GSGetToken(new Listener<GSGetToken>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, GSGetToken successResponse) {
                // Firing again reruns the expiry check against the stored user; the success event
                // is logged only after that call returns.
                fire();
                //success log
                KinesisEventLog eventLogger = getEventLoggerForRequest((GSBaseRequest) request);
                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_TOKEN_SUCCESS.getValue());
                eventLogger.addHeaderParam("sourceId", null);
                eventLogger.addApiParam("success",true);
                eventLogger.addApiParam("httpStatus",200);
                eventLogger.save();
                eventLogger.submit();

            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                // A token failure goes straight to this request's listener, with the token request
                // as the source, and does not pass through handleErrorResponse.
                listener.onErrorResponse(request,error);
                // Fail log
                KinesisEventLog eventLogger = getEventLoggerForRequest((GSBaseRequest) request);
                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_TOKEN_FAILURE.getValue());
                eventLogger.addHeaderParam("sourceId", null);
                eventLogger.setApiError(error);
                eventLogger.save();
                eventLogger.submit();

            }
        });
        // The token request gets this providerId so it works for the same stored user.
        tokenRequest.providerId = providerId;
        tokenRequest.fire();

    }

    private void triggerServerLog (MFResponseFactory.GSResponseError errorResponse)  {
    }

    @SuppressWarnings("all")
    public KinesisEventLog getEventLoggerForRequest (GSBaseRequest request) {
        KinesisEventLog eventLogger = getEventLogger();
        if (request != null) {
            eventLogger.addApiParam("url",request.getUrl());
            eventLogger.addApiParam("duration",request.getExecutionTime());
            eventLogger.addHeaderParam("authType", request.authType);
            if (request.tokenExpireTime != null) {
                // tokenExpireTime is in seconds and is multiplied by 1000 because Date takes
                // milliseconds.
                eventLogger.addHeaderParam("tokenExpiry", DateUtils.getISO8601StringFromDate(new Date(request.tokenExpireTime*1000)));
            }

            // Method code 1 logs the parameters as the body; every other method logs them as query
            // params.
            if (request.getRequestMethod() == 1) {
                eventLogger.addApiParam("body",request.postParams);
                eventLogger.addApiParam("params",null);
            }
            else {
                eventLogger.addApiParam("body",null);
                eventLogger.addApiParam("params",request.postParams);
            }
            eventLogger.addApiParam("apiVer",request.apiVer);

        }
        return eventLogger;
    }

    /**
     * Builds a fresh logger on each call. Member ids are added only when a user is stored for
     * providerId, and the provider id only when a module is set.
     */
    public KinesisEventLog getEventLogger () {
        KinesisEventLog eventLogger = new KinesisEventLog();
        eventLogger.addHeaderParam("sourceTypeId",EventSourceType.NATURAL.getValue());
        AppUser user = AppUser.getUserByProviderId(providerId);
        if (user != null) {
            eventLogger.addHeaderParam("externalIdentityId",user.getMemberId());
            eventLogger.addHeaderParam("memberId",user.getMemberId());
        }
        if (module != null) {
            eventLogger.setModule(module);
            eventLogger.addHeaderParam("externalIdentityProvider",providerId);
        }
        return eventLogger;
    }
}

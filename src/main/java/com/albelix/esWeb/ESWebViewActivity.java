/*
 * Shows the ES module's web pages, loading them with the stored user's token in place of [TOKEN].
 * gotoPage picks the path: with a user stored for the module's provider id, it may start an
 * account sync and then loads the tokenized url. Without one, it loads the anonymous url or opens
 * the login screen. On revalidation success, validateRequest reloads the page. On failure, it logs
 * the provider out, deletes the stored user, reloads without a user and shows the error in a
 * dialog; both outcomes are recorded through the event logger.
 */
package com.albelix.esWeb;

import android.content.Intent;
import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.gsClass.api.GSAddUserAccountApi;
import com.albelix.gsClass.api.LogGsLoginApi;
import com.albelix.modal.AppUser;
import com.albelix.module.ESWebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogoutManager;

public class ESWebViewActivity extends ActivityWebView {
    private static final String TAG = ESWebViewActivity.class.getCanonicalName();

    @Override
    protected void gotoPage(String url) {

        AppUser user = getModuleUser();
        // Sync runs only while the config flag is false, and the flag turns true only in
        // syncUser's success callback, so a failed sync is tried again on the next gotoPage with a
        // user; the sync is asynchronous and does not hold up the page load.
        if (user != null && !Config.getInstance().isESSyncUserId()) {
            syncUser(user);
        }
        //Without a user, open the anonymous URL if there is one
        if (user == null) {
            //No anonymous URL, so launch the login activity
            ESWebModule mModule = (ESWebModule) getModule();
            // Nothing is loaded in this branch; onActivityResult reloads the page when the ES
            // login request code returns with a user stored, and finishes the activity otherwise.
            if (mModule.getWebViewAnonymousUrl() == null) {
                ESLoginActivity.call(this, getModule());

            } else {
                super.gotoPage(mModule.getWebViewAnonymousUrl());
            }

        } else {
            // The stored token replaces [TOKEN], so "...?t=[TOKEN]" with token "abc" loads
            // "...?t=abc"; a url without the placeholder loads unchanged.
            super.gotoPage(url.replace("[TOKEN]", user.getToken()));
        }
    }


    private boolean isRefreshedValideUser = false;

    /**
     * These are the callbacks for ESValidateUserRequest; both post their work to the UI thread
     * because they change the page and show dialogs.
     */
    BaseApiClient.Listener<AppUser> validateRequest = new BaseApiClient.Listener<AppUser>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, AppUser response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isRefreshedValideUser = true;
                    gotoPage(url);

                    KinesisEventLog eventLogger = getEventLogger();
                    eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.ES_VALIDATE_USER_SUCCESS.getValue());
                    eventLogger.setModule(getModule());
                    eventLogger.addHeaderParam("externalIdentityProvider", getModule().getProviderIdAsString());
                    eventLogger.addHeaderParam("externalIdentityId", response.getMemberId());
                    eventLogger.addHeaderParam("username", response.getUserName());
                    eventLogger.addHeaderParam("sourceId", null);

                    eventLogger.addApiParam("success", true);
                    // Success is logged with a fixed status of 200 and the request's execution
                    // time as duration, and it is saved before being submitted.
                    eventLogger.addApiParam("httpStatus", 200);

                    eventLogger.addApiParam("body", null);
                    eventLogger.addApiParam("params", null);
                    eventLogger.addApiParam("url", ((ESWebModule) getModule()).getAuthUrl());
                    eventLogger.addApiParam("duration", request.getExecutionTime());
                    eventLogger.save();
                    eventLogger.submit();
                }
            });

        }

        @Override
        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    hideProgressWheel(true);
                    // The cast expects this listener to receive only ESValidateUserRequest
                    // instances; the request is used here just for the username logged below.
                    final ESValidateUserRequest request1 = (ESValidateUserRequest) request;
                    // The stored user is removed before gotoPage, so the reload finds no user and
                    // takes the anonymous or login branch instead of using the rejected token;
                    // with no provider id, nothing is removed.
                    if (getModule().getProviderIdAsString() != null) {
                        LogoutManager.logout(getModule().getProviderIdAsString(), null);
                        //Remove the invalid login
                        AppUser.removeUserByProvider(getModule().getProviderIdAsString());
                    }

                    //Reload without a user and show the login error
                    gotoPage(url);
                    ESLoginActivity.LoginErrorDialog.newInstance(error.getTitle(), error.getDescription()).show(getFragmentManager(), "loginError");

                    KinesisEventLog eventLogger = getEventLogger();
                    eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.ES_VALIDATE_USER_ERROR.getValue());

                    eventLogger.setModule(getModule());
                    eventLogger.addHeaderParam("externalIdentityProvider", getModule().getProviderIdAsString());

                    eventLogger.addHeaderParam("sourceId", null);
                    eventLogger.addApiParam("url", ((ESWebModule) getModule()).getAuthUrl());
                    eventLogger.addHeaderParam("username", request1.getUsername());

                    eventLogger.addApiParam("duration", request.getExecutionTime());
                    // On failure, the error itself is recorded in place of the success flag and
                    // HTTP status logged on success.
                    eventLogger.setApiError(error);

                    eventLogger.addApiParam("body", null);
                    eventLogger.addApiParam("params", null);
                    eventLogger.save();
                    eventLogger.submit();


                }
            });
        }

    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "Activity result:" + requestCode);
        // Only the login request code is handled: with a user now stored the module's page loads,
        // otherwise the activity closes because there is nothing to show.
        if (requestCode == ESLoginActivity.ES_LOGIN_REQUEST_FLAG) {
            if (hasUser()) {
                Log.d(TAG, "Activity result: 1" + requestCode);
                gotoPage(getModule().getWebViewUrl());
            } else {
                finish();
                return;
            }
        }
    }

    protected boolean hasUser() {
        return getModuleUser() != null;
    }

    protected AppUser getModuleUser() {
        // This returns null when there is no module or the module has no provider id, and gotoPage
        // treats that as having no user.
        if (getModule() != null && getModule().getProviderIdAsString() != null) {
            return AppUser.getUserByProviderId(getModule().getProviderIdAsString());
        } else {
            return null;
        }
    }

    private void syncUser(final AppUser user) {
        GSAddUserAccountApi request = new GSAddUserAccountApi(new BaseApiClient.Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logSyncUser(user);
                        Config.getInstance().updateSyncESUserIdStatus(true);
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
            }
        });
        request.addParam("externalId", user.getMemberId());
        // providerId is added only when a module is present, while externalId, username and
        // sourceType are always sent.
        if (getModule() != null) {
            request.addParam("providerId", getModule().getIdentityProviderId());
        }
        request.addParam("username", user.getUserName());
        request.addParam("sourceType", getSourceInfo().getSourceType());
        request.fire();
    }

    protected void logSyncUser(AppUser user) {
        // This is fired with a null listener, so its outcome is not observed here.
        LogGsLoginApi request = new LogGsLoginApi(null);
        request.addParam("externalId", user.getMemberId());
        request.addParam("providerId", getModule().getIdentityProviderId());
        request.addParam("username", user.getUserName());
        request.addParam("sourceType", getSourceInfo().getSourceType());
        request.fire();
    }

    private void validateUser(AppUser user) {
        // The module's auth URL serves as the [UID]/[PWD] template, and providerId is set before
        // firing because the reply handler uses it to find the stored user to compare against.
        ESValidateUserRequest request = new ESValidateUserRequest(((ESWebModule) getModule()).getAuthUrl(), validateRequest);
        request.setUsername(user.getUserName());
        request.setPassword(user.getPassword());
        request.debug = true;
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }
}

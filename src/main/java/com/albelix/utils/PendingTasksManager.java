/*
 * Starts pending account requests in the background, and the shared isRunning flag makes later
 * calls return early while one is in flight; every success and error callback clears the flag.
 * With no MF user for the current account, it creates one through CreateUserApi as long as the
 * active club has an account id. With an MF user, it replays the first queued SL login through
 * SLLoginUserApi. It then looks for a GS user of the active club that still lacks a member id and
 * logs it in through gsLogin, which stores the returned member id and token and reports the
 * outcome as a Kinesis event.
 */
package com.albelix.utils;

import android.content.Context;

import com.albelix.accounts.SLLoginUserApi;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.gsActivity.api.GSLogin;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.login.CreateUserApi;
import com.albelix.modal.AppUser;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingTasksManager {

    /**
     * Shared instance created on the first getInstance call; isRunning lives on it, so every
     * caller sees the same busy state.
     */
    static PendingTasksManager instance;

    public static PendingTasksManager getInstance() {
        if (instance == null) {
            instance = new PendingTasksManager();
        }
        return instance;
    }

    /**
     * Only the first entry of the pending SL login list is handled per call, and it is removed
     * only after a successful response, so a failed login is sent again on the next call.
     */
    public void run(final Context context) {
        if (isRunning) {
            return;
        }
        AppUser mfUser = AppUser.getMFUserForCurrentAccount();
        Club activeClub = Config.getInstance().getActiveClub();
        if (mfUser == null) {
            if (activeClub != null && activeClub.getAccountId() != null) {
                isRunning = true;

                CreateUserApi apiClient = new CreateUserApi(new SLApiClient.ResultListener() {
                    @Override
                    public void onSuccessResponse(SLApiClient client, Object response) {
                        // Marks the app installation as needing an update and pushes it right
                        // away, so the installation record picks up the newly created user.
                        Config.updateNeedToUpdateAppInstallation(true);
                        AppSyncDataProvider.updateAppInstallationIfNeeded();
                        isRunning = false;
                    }

                    @Override
                    public void onErrorResponse(SLApiClient client, MFResponseError error) {
                        isRunning = false;
                    }
                });
                apiClient.fire();

            } else {
                // Nothing can be created without an active club that has an account id, so the
                // call ends here.
                return;
            }
        } else {
            if (Config.getInstance().hasAnyPendingSLUserLogin()) {
                final String userProviderId = Config.getInstance().getAllPendingSLUserLogin().get(0);
                AppUser user = AppUser.getUserByProviderId(userProviderId);
                // If no stored user matches the queued provider id, the entry stays queued and
                // nothing is sent for it.
                if (user != null) {
                    isRunning = true;
                    SLLoginUserApi api = new SLLoginUserApi(new SLApiClient.ResultListener() {
                        @Override
                        public void onSuccessResponse(SLApiClient client, Object response) {
                            Config.getInstance().removePendingSLUserLogin(userProviderId);
                            isRunning = false;
                        }

                        @Override
                        public void onErrorResponse(SLApiClient client, MFResponseError error) {
                            isRunning = false;
                        }
                    });
                    // The top-level id is the current account's MF member id, while the
                    // externalIdentity block below carries the pending user's own member id and
                    // provider id.
                    AppUser mfUserForCurrentAccount = AppUser.getMFUserForCurrentAccount();
                    if (mfUserForCurrentAccount != null) {
                        api.addBodyParam("id", mfUserForCurrentAccount.getMemberId());
                    }

                    try {
                        JSONObject identity = new JSONObject();
                        identity.put("id", user.getMemberId());
                        if (userProviderId != null) {
                            identity.put("providerId", user.getProviderId());
                        }
                        identity.put("type", 1);
                        api.addBodyParam("externalIdentity", identity);
                    } catch (JSONException e) {
                    }

                    try {
                        JSONObject profile = new JSONObject();
                        profile.put("username", user.getUserName());
                        api.addBodyParam("profile", profile);
                    } catch (JSONException e) {
                    }

                    api.fire();
                }
            }
            // This check does not depend on the SL login branch above, so both requests can be
            // started in one call; each of their callbacks sets isRunning back to false.
            if (activeClub != null && activeClub.getAccountId() != null) {
                AppUser user  = AppUser.anyGsUserWithoutMemberId(activeClub.getAccountId());
                if (user != null) {
                    isRunning = true;
                    gsLogin(user);
                    return;
                }
            }
        }

    }

    /**
     * Set to true just before a request fires and back to false in each of its callbacks; run
     * reads it to avoid starting more work while a request is pending.
     */
    boolean isRunning = false;

    /**
     * Sends the user's stored username and password to the GS login endpoint, then updates the
     * stored user and logs a Kinesis event on either outcome. It does not check isRunning itself;
     * run sets the flag before calling it.
     */
    public void gsLogin(AppUser user) {
        final AppUser appUser = user;
        GSLogin login = new GSLogin(new BaseApiClient.Listener<AppUser>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, AppUser response) {


                Realm realm = Realm.getDefaultInstance();
                // Reloads the stored user by provider id and detaches a copy from Realm, so the
                // setters below can run outside a write transaction; save then persists that copy.
                AppUser newUser = realm.copyFromRealm(AppUser.getUserByProviderId(appUser.getProviderId()));


                newUser.setMemberId(response.getMemberId());
                newUser.setAccessToken(response.getAccessToken());
                // Marks the stored user as authenticated through GS.
                newUser.setProviderType("gs");

                newUser.save();

                KinesisEventLog eventLogger = new KinesisEventLog();
                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_LOGIN_SUCCESS.getValue());
                eventLogger.addHeaderParam("sourceId", null);
                eventLogger.addApiParam("success", true);
                eventLogger.addApiParam("httpStatus", 200);
                eventLogger.addApiParam("body", null);
                eventLogger.addApiParam("params", null);
                // Only the part of the URL before the first '?' is logged, so query parameters
                // such as the credentials in the non-header case stay out of the event.
                eventLogger.addApiParam("url", client.getUrl().split("\\?")[0]);
                eventLogger.save();
                eventLogger.submit();

                isRunning = false;
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {

                KinesisEventLog eventLogger = new KinesisEventLog();
                eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_LOGIN_FAILURE.getValue());
                eventLogger.addHeaderParam("sourceId", null);
                eventLogger.addApiParam("url", client.getUrl().split("\\?")[0]);
                eventLogger.setApiError(error);
                eventLogger.addApiParam("body", null);
                eventLogger.addApiParam("params", null);
                eventLogger.save();
                eventLogger.submit();

                isRunning = false;
            }
        });

        // The capabilities object decides whether the credentials travel as request headers or as
        // ordinary parameters; both forms use the keys user and pw.
        if (GSApiCapabilities.getInstance().isAcceptsAuthViaHeader()) {
            login.addHeader("user", appUser.getUserName());
            login.addHeader("pw", appUser.getPassword());
        } else {
            login.addParam("user", appUser.getUserName());
            login.addParam("pw", appUser.getPassword());
        }
        // The provider id is set on the request itself before it fires.
        login.providerId = appUser.getProviderId();
        login.fire();

    }
}

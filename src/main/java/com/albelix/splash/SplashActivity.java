/*
 * Runs the app's startup sequence as a step machine that is re-entered after every asynchronous
 * request. On each pass, loadPendingTask reads persisted Config and user state alongside this
 * activity's in-memory flags and picks the first unmet step: config sync, installation
 * registration, anonymous user creation, licence check, user club fetch, stale-user cleanup, club
 * account lookup, conversation creation, two credential migrations, GS logins, pending identity
 * logins, club name refresh and profile sync. It fires one request for that step. Most callbacks
 * switch to the UI thread and call loadPendingTask again; some stop on a retry message instead,
 * and a few relaunch straight into the home screen. Step names pile up in tasksExecuted, which
 * blocks repeats within one launch and is sent with the closing event.
 */
package com.albelix.splash;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.albelix.accounts.ESAccount;
import com.albelix.accounts.GetUserProfileApi;
import com.albelix.accounts.SLLoginUserApi;
import com.albelix.accounts.UserProfile;
import com.albelix.accounts.UserProfileAccount;
import com.albelix.api.BaseApiClient;
import com.albelix.api.GetAccountInfoApi;
import com.albelix.api.MFResponseError;
import com.albelix.api.MFSyncPartnerProfileRequest;
import com.albelix.aws.SLApiClient;
import com.albelix.clubs.ClubRequest;
import com.albelix.clubsearch.ClubDetailsRequest;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.config.ConfigSync;
import com.albelix.esWeb.ESCredentials;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.api.GSLogin;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.home.MainActivity;
import com.albelix.login.CreateMissingConversations;
import com.albelix.login.CreateUserApi;
import com.albelix.membership.MFPartnerProfileRequest;
import com.albelix.modal.ApiUser;
import com.albelix.modal.AppUser;
import com.albelix.modal.MFAccount;
import com.albelix.personalComm.api.AppInstallationApi;
import com.albelix.splash.api.GetUserClubs;
import com.albelix.utils.AppSyncDataProvider;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.SourceInfo;
import com.albelix.utils.Utils;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash screen that holds the per-launch progress state for the startup steps; the activity ends
 * by starting MainActivity as a fresh task and finishing itself.
 */
public class SplashActivity extends BaseActivity {

    enum SplashScreenTask {
        LOAD_DEEP_LINK,
        LOAD_MODULE_INFO,
        LOAD_APP_CONFIG,
        CREATE_OR_UPDATE_APP_INSTALLATION,
        ADD_OR_UPDATE_USER,
        LOAD_PROFILE,
        SYNC_PROFILE,
        NONE
    }

    /**
     * Error panel whose retry button runs loadPendingTask again, so a failed step can be retried
     * without restarting the app.
     */
    private FlashMessage flashMessage;
    /**
     * Upper bound on passes through loadPendingTask in one launch; with 15, the sixteenth call
     * skips all remaining steps and relaunches into the home screen.
     */
    private int kMaxRetryCount = 15;
    /**
     * Counts every pass through loadPendingTask, not just failures, so successful steps and user
     * retries draw from the same budget of 15.
     */
    private int retryCount = 0;
    /**
     * Cap on consecutive pending-identity login attempts; once kloginRetryCount reaches 3,
     * loadPendingTask skips the remaining pending logins for this launch.
     */
    private int kLoginMaxRetryCount = 3;
    private int kloginRetryCount = 0;
    /**
     * Launch-only escape hatches that let loadPendingTask move past a migration branch while
     * Config still reports it as not migrated, so a migration that cannot finish does not repeat
     * on every pass; the next launch tries again.
     */
    private boolean ignoreMigratedUserFromApiUserToAppUser = false;
    private boolean ignoreMigratedESUserToAppUser = false;

    private SplashScreenTask currentTask = SplashScreenTask.LOAD_APP_CONFIG;
    /**
     * Ordered list of step names recorded in this launch; checkTaskExecuted searches it to run
     * some steps once, and appRelaunch attaches it to the closing event.
     */
    JSONArray tasksExecuted = new JSONArray();
    /**
     * Set only by the licence grant callback and kept only in memory, so every launch repeats the
     * licence check when Config enables it.
     */
    boolean licenceGranted = false;
    /**
     * Becomes true after a successful club fetch or an error with code 1005, so fetchUserClubs
     * runs at most until one of those happens in a launch.
     */
    boolean didFetchUserClubs = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        // Bound before the first pass because several failure callbacks call showFlashMessage,
        // which dereferences this field.
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        // Records that the splash started; save comes before submit here and in the other event
        // logs.
        KinesisEventLog log = getEventLogger();
        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SPLASH_SCREE_STARTED.getValue());
        log.addHeaderParam("sourceId", null);
        log.save();
        log.submit();

        // First pass; retryCount becomes 1 here, which makes this pass always request the config.
        loadPendingTask();
    }

    /**
     * Walks the checks in a fixed priority order and starts at most one request per pass; each
     * async step either calls back into this method or ends the splash, so the order of the
     * branches is the order of the startup sequence.
     */
    public void loadPendingTask() {
        // Cleared on every pass; callAppStartLicenceCheck raises it again while a licence check is
        // running.
        Config.getInstance().isOpnedAppStartLicence = false;
        retryCount += 1;
        // Example: on the sixteenth call retryCount is 16, which exceeds 15, so the splash records
        // "retryCountExceeded" and closes without showing a progress wheel.
        if (retryCount > kMaxRetryCount) {
            tasksExecuted.put("retryCountExceeded");
            appRelaunch();
            return;
        }
        showProgressWheel();

        // The retryCount == 1 test forces a config sync on the first pass even when the stored
        // config has not expired; later passes sync only on expiry.
        if (Config.getInstance().didExpireConfig() || retryCount == 1) {
            tasksExecuted.put("appConfigCalled");
            loadConfig();
        } else if (Config.getSLAppInstallationId() == null) {
            tasksExecuted.put("appInstallationCalled");
            appInstallation();
        } else {
            // add user or update user
            AppUser mfUser = AppUser.getMFUserForCurrentAccount();
            // Without an MF user for the current account no later step can run, so an anonymous
            // user is created first.
            if (mfUser == null) {
                tasksExecuted.put("createAnonymousUserCalled");
                createAnonymousUser();
            } else if (Config.getInstance().getEnableLicenceCheckOnAppStart() && !licenceGranted) {
                callAppStartLicenceCheck();
            } else {
                int clubId = Config.getInstance().getDefaultClubId();
                // The user's clubs are fetched only when no default club is set (ID 0) and no
                // fetch has finished yet in this launch.
                if (Config.getInstance().enableFetchUserClubs() && !didFetchUserClubs && clubId == 0) {
                    fetchUserClubs();
                } else{
                    // With no external users there is nothing to clean up, so the logout migration
                    // is marked done and removeUsersNotInProfile is skipped.
                    if (AppUser.getAllExternalUsers().size() == 0) {
                        Config.getInstance().setMigrateLogoutIssue(true);
                    }

                    // removeUsersNotInProfile sets the migrate-logout flag only on success, so a
                    // failed cleanup runs again on the next retry.
                    if (!Config.getInstance().didMigrateLogoutIssue()) {
                        removeUsersNotInProfile();
                    } else {


                        // Never synced, or still no default club, leads straight to the home
                        // screen; the step is recorded as "clubSearch" and the remaining steps are
                        // skipped.
                        if (Config.getInstance().getLastSync() == 0 || clubId == 0) {
                            tasksExecuted.put("clubSearch");
                            appRelaunch();
                        } else {
                            Club activeClub = Config.getInstance().getActiveClub();
                            // An active club with a null or empty account ID is fetched by ID
                            // first; the conversation, migration and GS steps below need that
                            // account ID.
                            if (activeClub != null && (activeClub.getAccountId() == null || activeClub.getAccountId().length() <= 0)) {

                                tasksExecuted.put("getAccountIdCalled");
                                loadClubActiveID(activeClub.getId());

                            } else if (activeClub != null && mfUser != null && !Config.hasCreatedMissingConversationsFor(mfUser.getMemberId())) {

                                // Runs once per member ID, because the success callback records
                                // the member ID in Config and the condition above checks it.
                                tasksExecuted.put("createConversationsCalled");
                                createConversations(activeClub.getAccountId(), mfUser.getMemberId());

                            } else if (!Config.getInstance().isMigratedUserFromApiUserToAppUser() && ignoreMigratedUserFromApiUserToAppUser == false) {
                                Log.d("SplashActivity", "SplashActivity --> 1");

                                // Passing null makes the migration fetch the account's identity
                                // provider ID first through getAccountInfo.
                                tasksExecuted.put("migrateApiUserCalled");
                                migrateUserFromApiUserToAppUser(null);
                            } else if (!Config.getInstance().isMigrateESUserToAppUser() && ignoreMigratedESUserToAppUser == false) {
                                tasksExecuted.put("migrateESUserCalled");

                                // Runs only after the API-user migration is done or set aside for
                                // this launch, because the branch above takes priority.
                                migrateESUserTpAppUser(null);
                            } else {

                                // GS users without a member ID are logged in one per pass; the
                                // return matters because gsLogin calls back into this method
                                // itself.
                                if (activeClub != null && activeClub.getAccountId() != null) {
                                    tasksExecuted.put("checkingGSUserMemberId");
                                    AppUser gsUserWithNoMemberID = AppUser.anyGsUserWithoutMemberId(activeClub.getAccountId());
                                    if (gsUserWithNoMemberID != null) {
                                        tasksExecuted.put("gsLoginCalled");

                                        gsLogin(gsUserWithNoMemberID);
                                        return;
                                    }
                                }

                                // Pending logins are taken from the head of the list; after three
                                // straight failures the remaining ones wait for a later launch.
                                if (Config.getInstance().hasAnyPendingSLUserLogin() && kloginRetryCount < kLoginMaxRetryCount) {
                                    String providerId = Config.getInstance().getAllPendingSLUserLogin().get(0);
                                    tasksExecuted.put("createPendingIdentity");
                                    createPendingUserIdentities(providerId);
                                } else {
                                    // Club names are refreshed once per launch; the return keeps
                                    // the profile sync check below for the pass that follows the
                                    // refresh.
                                    if (!checkTaskExecuted("clubsUpdated")) {
                                        tasksExecuted.put("clubsUpdated");

                                        loadClubListFromServer();
                                        return;
                                    }
                                    // Profile sync runs at most once per launch, only when the
                                    // sync interval has passed and the account has external users;
                                    // it is marked before the request so a failure does not retry
                                    // it.
                                    if (AppUser.hasAnyExternalUsersForCurrentAccount() && !checkTaskExecuted("syncProfileOnAppOpen") && Config.getInstance().isProfileLastSyncExpired()) {
                                        tasksExecuted.put("syncProfileOnAppOpen");
                                        AppUser firstUser = AppUser.getFirstExternalUserForCurrentAccount();
                                        if (firstUser != null) {
                                            // Providers typed "bl" or "ES" have no partner profile
                                            // to sync, so the splash ends here for them.
                                            if (isProfileIntegratedProvider(firstUser)) {
                                                fetchProfileAndSync(firstUser);
                                            } else {
                                                hideProgressWheel(true);
                                                tasksExecuted.put("completed");
                                                appRelaunch();
                                            }
                                        } else {
                                            hideProgressWheel(true);
                                            tasksExecuted.put("completed");
                                            appRelaunch();
                                        }
                                    } else {
                                        // Normal end of the sequence: everything is done or
                                        // skipped for this launch.
                                        hideProgressWheel(true);
                                        tasksExecuted.put("completed");
                                        appRelaunch();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Sends the IDs of all stored clubs and renames any local club whose server name differs.
     * Example: stored club 12 named "Downtown" with server name "Downtown Gym" is renamed, while
     * "downtown" against "Downtown" is not, because the comparison ignores case. Both success and
     * failure continue the sequence.
     */
    private void loadClubListFromServer() {
        ArrayList<Club> clubs = Club.getAll();
        JSONArray clubIds = new JSONArray();

        // When no clubs are stored, an empty clubIds array is still sent.
        if (clubs.size() > 0) {
            for (int i = 0; i < clubs.size(); ++i) {
                Club club = clubs.get(i);
                clubIds.put(club.getId());
            }
        }

        final ClubDetailsRequest request = new ClubDetailsRequest(new BaseApiClient.Listener<ArrayList<Club>>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final ArrayList<Club> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The clubs are read again inside the UI-thread runnable rather than
                        // reusing the list built before the request.
                        ArrayList<Club> clubs = Club.getAll();
                        if (response.size() > 0) {
                            for (int resIndex = 0; resIndex < response.size(); ++ resIndex) {
                                Club apiClub = response.get(resIndex);
                                for (int clubIndex = 0; clubIndex < clubs.size(); ++clubIndex){
                                    Club club = clubs.get(clubIndex);
                                    // Clubs are matched by ID through a nested loop over both
                                    // lists; server clubs with no local match are ignored.
                                    if (apiClub.getId() == club.getId()) {
                                        if (!apiClub.getName().equalsIgnoreCase(club.getName())) {
                                            // Config's activeClub field is cleared together with
                                            // the rename, so the in-memory active club is not kept
                                            // alongside the updated name.
                                            Config.getInstance().activeClub = null;
                                            Club.updateClubName(club, apiClub.getName());
                                        }

                                    }
                                }

                            }
                        }

                        loadPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed name refresh does not block startup; the step is already
                        // recorded, so the next pass moves on to the profile sync check.
                        loadPendingTask();
                    }
                });

            }
        });
        // Attached after the listener is built and before fire, so the request goes out with the
        // full list.
        request.addParam("clubIds", clubIds);
        request.fire();
    }

    /**
     * Returns false only for the exact, case-sensitive types "bl" and "ES"; any other type,
     * including null, counts as integrated.
     */
    private boolean isProfileIntegratedProvider(AppUser user )
    {
        return (!"bl".equals(user.getProviderType()) && !"ES".equals(user.getProviderType()));
    }

    /**
     * Linear, case-sensitive exact match over the recorded names; an entry that cannot be read as
     * a string is logged and skipped.
     */
    private boolean checkTaskExecuted(String key) {
        for (int i = 0; i < tasksExecuted.length(); ++i) {
            try {
                if (tasksExecuted.getString(i).equals(key)) {
                    return true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Two-step sync: this fetches the partner profile for the user's provider and default club,
     * then syncProfile pushes it under the user's MF ID. On failure the error is logged and the
     * sequence continues; the step is already recorded, so it is not retried in this launch.
     */
    private void fetchProfileAndSync(final AppUser user) {
        MFPartnerProfileRequest request = new MFPartnerProfileRequest(user.getProviderId(), Config.getInstance().getDefaultClubId(), new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient request, Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The parsed profile is read from the request object, which is cast back
                        // to MFPartnerProfileRequest.
                        MFPartnerProfileRequest profileRequest = (MFPartnerProfileRequest) request;
                        JSONObject partnerProfile = profileRequest.profileResponse;
                        // send result to sync profile
                        syncProfile(user.getMfUserId(), partnerProfile);

                        KinesisEventLog log = getEventLogger();
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_SUCCESS.getValue());
                        log.addHeaderParam("sourceId", null);
                        log.setSLApiDetails(request, true);
                        log.save();
                        log.submit();

                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KinesisEventLog log = getEventLogger();
                        log.setApiError(error);
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_FAILURE.getValue());
                        log.addHeaderParam("sourceId", null);
                        log.setSLApiDetails(request, false);
                        log.save();
                        log.submit();
                        loadPendingTask();
                    }
                });
            }
        });

        // The stored username and password for the provider go in the request body with the
        // provider ID and default club ID.
        if (user != null) {
            request.addBodyParam("username", user.getUserName());
            request.addBodyParam("password", user.getPassword());
        }

        request.addBodyParam("providerId", user.getProviderId());
        request.addBodyParam("clubId", String.valueOf(Config.getInstance().getDefaultClubId()));
        request.fire();
    }

    /**
     * Posts the fetched partner profile for the given MF user. Success stamps the profile sync
     * time, so isProfileLastSyncExpired stops triggering the sync on later launches; failure
     * leaves the stamp unchanged, so a later launch tries again.
     */
    protected void syncProfile(String mfUserId, JSONObject partnerProfile) {

        MFSyncPartnerProfileRequest request = new MFSyncPartnerProfileRequest(mfUserId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient request, Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The stamp is written before re-entering, so the next pass already sees
                        // the new sync time.
                        Config.getInstance().updateProfileLastSync();
                        loadPendingTask();

                        KinesisEventLog log = getEventLogger();
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_SYNC_SUCCESS.getValue());
                        log.addHeaderParam("sourceId", null);
                        log.setSLApiDetails(request, true);
                        log.save();
                        log.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPendingTask();

                        KinesisEventLog log = getEventLogger();
                        log.setApiError(error);
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_SYNC_FAILURE.getValue());
                        log.addHeaderParam("sourceId", null);
                        log.setSLApiDetails(request, false);
                        log.save();
                        log.submit();
                    }
                });
            }
        });

        request.addBodyParam("partnerProfile", partnerProfile);
        request.fire();
    }

    /**
     * Fetches the server-side user profile and deletes each local external user whose provider ID
     * is missing from its accounts. Example: local users with providers 4 and 9 against a profile
     * listing only 4 leaves 4 and removes 9. Success marks the logout migration done; failure
     * shows a retry message without marking it.
     */
    private void removeUsersNotInProfile() {
        GetUserProfileApi api = new GetUserProfileApi(new SLApiClient.ResultListener<UserProfile>() {
            @Override
            public void onSuccessResponse(SLApiClient request, UserProfile userProfile) {

                // Unlike most callbacks in this class, the cleanup and the Config update run
                // before the switch to the UI thread; only the re-entry is posted.
                ArrayList<AppUser> users = AppUser.getAllExternalUsers();

                for (AppUser obj : users) {
                    boolean found = false;
                    // If the profile lists no accounts, found stays false for every user, so every
                    // external user is removed.
                    if (userProfile.getAccounts().size() > 0) {
                        for (UserProfileAccount account : userProfile.getAccounts()) {

                            if (account.getProviderId().equals(obj.getProviderId())) {
                                found = true;
                            }

                        }
                    }

                    if (!found) {
                        AppUser.removeUserByProvider(obj.getProviderId());
                    }

                }


                // Set only after the loop finishes, so the check in loadPendingTask does not run
                // the cleanup again.
                Config.getInstance().setMigrateLogoutIssue(true);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPendingTask();
                    }
                });

            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The splash stops here until the user taps retry, which repeats the
                        // profile check.
                        showFlashMessage(error.getTitle(), error.getDescription());
                    }
                });
            }
        });
        api.fire();
    }

    /**
     * Requests a licence decision for the "app.open" action on this installation. A grant success
     * sets licenceGranted and continues the sequence; a grant action opens its deep link marked as
     * a licence check; the loader callback drives the progress wheel.
     */
    private void callAppStartLicenceCheck()
    {
        // Marks the check as in progress; loadPendingTask clears the flag again on its next pass.
        Config.getInstance().isOpnedAppStartLicence = true;
        LicenceCheckManager.getInstance().licenceCheck(SplashActivity.this, "app.open", Config.getSLAppInstallationId(), null, new LicenceCheckManager.LicenceListener() {
            @Override
            public void onGrantActionSuccess(LicenceResponse response) {
                licenceGranted = true;
                loadPendingTask();
            }

            @Override
            public void showUserMessage(String title, String subTitle) {
                showFlashMessage(title, subTitle);

            }

            @Override
            public void onGrantAction(String deepLink) {
                DeepLinkInfo info = new DeepLinkInfo(deepLink);
                info.isLicenceCheck = true;
                // The deep link is routed through openAppLink with a SourceInfo carrying the link,
                // instead of resuming the splash sequence.
                openAppLink(info, new SourceInfo(Integer.valueOf(8), deepLink));
            }

            @Override
            public void openPayWall(String paywallID) {

            }

            @Override
            public void onLicenceCancel() {

            }

            @Override
            public void showLoader(boolean show) {
                if (show) {
                    showProgressWheel();
                } else {
                    hideProgressWheel(true);
                }
            }
        });

    }

    /**
     * Asks the server to create missing conversations for the member in the given account. Success
     * records the current MF user's member ID, read again from storage rather than taken from the
     * argument, so the step is not repeated. Failure ends the splash and skips the remaining
     * steps.
     */
    public void createConversations(String accountId, String memberId) {
        CreateMissingConversations api = new CreateMissingConversations(accountId, memberId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUser mfUser = AppUser.getMFUserForCurrentAccount();
                        if (mfUser != null) {
                            Config.didCreatedMissingConversationsFor(mfUser.getMemberId());
                        }
                        loadPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appRelaunch();
                    }
                });
            }
        });
        api.fire();
    }

    /**
     * Creates the anonymous MF user that later steps need. Both outcomes flag the app installation
     * for an update. Success then updates it if needed and continues; failure updates it with
     * null, logs the error and relaunches. The event logging in both callbacks runs before the
     * switch to the UI thread.
     */
    public void createAnonymousUser() {
        CreateUserApi api = new CreateUserApi(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object result) {
                KinesisEventLog log = getEventLogger();
                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CREATE_ANONYMOUS_USER_SUCCESS.getValue());
                log.addHeaderParam("sourceId", null);
                log.setSLApiDetails(request, true);
                log.save();
                log.submit();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Config.updateNeedToUpdateAppInstallation(true);
                        AppSyncDataProvider.updateAppInstallationIfNeeded();
                        loadPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                Config.updateNeedToUpdateAppInstallation(true);
                AppSyncDataProvider.updateAppInstallation(null);
                KinesisEventLog log = getEventLogger();
                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.CREATE_ANONYMOUS_USER_FAILED.getValue());
                log.addHeaderParam("sourceId", null);
                log.setApiError(error);
                log.setSLApiDetails(request, false);
                log.save();
                log.submit();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appRelaunch();
                    }
                });
            }
        });
        api.fire();
    }

    /**
     * Fetches one club by ID so its account ID becomes available. Success re-enters; failure hides
     * the wheel and waits for a user retry.
     */
    public void loadClubActiveID(final int clubId) {

        BaseApiClient.Listener<Club> listener = new BaseApiClient.Listener<Club>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Club response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        showFlashMessage(error.getTitle(), error.getDescription());
                    }
                });
            }
        };

        ClubRequest clubcRequest = new ClubRequest(listener, clubId);
        clubcRequest.fire();
    }

    /**
     * Syncs the app config. On failure the outcome depends on whether any config was stored
     * before: with lastSync 0 the splash blocks on a retry message. Otherwise it continues on the
     * stored config. Example: offline launch with an earlier sync leads to a stamped sync time and
     * the next step.
     */
    public void loadConfig() {
        ConfigSync api = new ConfigSync(new BaseApiClient.Listener<Config>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Config response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        if (Config.getInstance().getLastSync() == 0) {
                            //When there is no config data;
                            showFlashMessage(error.getTitle(), error.getDescription());
                        } else {
                            // Marks the stored config as freshly synced, so the next pass proceeds
                            // on it instead of requesting the config again.
                            Config.getInstance().updateConfigLastSync();
                            loadPendingTask();
                        }
                    }
                });
            }
        });
        api.fire();
    }

    /**
     * Registers this installation; the null-ID check in loadPendingTask depends on success storing
     * an ID, and failure waits for a user retry.
     */
    public void appInstallation() {

        AppInstallationApi api = new AppInstallationApi(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        showFlashMessage(error.getTitle(), error.getDescription());
                    }
                });
            }
        });
        api.fire();
    }

    /**
     * Loads the clubs linked to the user and adds them to the app with false as the second
     * argument. Error code 1005 is handled like a finished fetch, so startup continues without
     * clubs; any other error blocks on a retry message.
     */
    private void fetchUserClubs()
    {
        GetUserClubs api = new GetUserClubs(new SLApiClient.ResultListener<ArrayList<Club>>() {
            @Override
            public void onSuccessResponse(SLApiClient request, final ArrayList<Club> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Utils.addClubsToApp(response, false);
                        didFetchUserClubs = true;
                        loadPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                if (error.getCode() == 1005) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            didFetchUserClubs = true;
                            loadPendingTask();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressWheel(true);
                            showFlashMessage(error.getTitle(), error.getDescription());
                        }
                    });
                }
            }
        });

        api.fire();
    }

    /**
     * Shows a blocking error with a retry button; tapping it hides the panel and runs
     * loadPendingTask again, which also counts toward the 15-pass limit.
     */
    private void showFlashMessage(String titleText, String subTitleText) {
        flashMessage.setTitleText(titleText);
        flashMessage.setSubTitleText(subTitleText);
        flashMessage.setReTryButtonText(getString(R.string.re_try));
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage flashMessage) {
                showProgressWheel();
                SplashActivity.this.flashMessage.hide(true);
                loadPendingTask();
            }
        });

        flashMessage.present();
    }

    /**
     * NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task, so the splash cannot
     * be reached with the back button.
     */
    public void openHomePage() {
        Intent callLoginIntent = new Intent(this, MainActivity.class);
        callLoginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(callLoginIntent);
    }

    /**
     * Ends the splash: logs the closing event with the recorded step names, then after 1000 ms
     * opens the home screen with a fade and finishes this activity. The no-argument Handler binds
     * to the calling thread's looper; the callers here reach it from the UI thread.
     */
    public void appRelaunch() {

        KinesisEventLog log = getEventLogger();
        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SPLASH_SCREEN_CLOSED.getValue());
        log.addHeaderParam("sourceId", null);
        log.addBodyParam("tasksExecuted", tasksExecuted);
        log.save();
        log.submit();

        new Handler().postDelayed(new Runnable() {
            public void run() {
                openHomePage();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                finish();
            }
        }, 1000);
    }

    /**
     * Copies legacy API-user credentials into an AppUser. With no credentials, or a matching
     * AppUser already stored, it marks the migration done; with a null provider ID it first
     * fetches one through getAccountInfo. Otherwise it builds the user from the ApiUser found for
     * that numeric ID and queues a pending login. A non-numeric ID throws NumberFormatException,
     * which is swallowed before the flag is set; the ignore flag then skips the migration for this
     * launch only.
     */
    public void migrateUserFromApiUserToAppUser(String providerId) {

        if (!ApiUser.hasAnyUserCredentials()) {
            Config.getInstance().updateMigratedUserFromApiUserToAppUser(true);
            loadPendingTask();
            return;
        }


        // Guards re-entry from getAccountInfo once the migration has already been recorded.
        if (Config.getInstance().isMigratedUserFromApiUserToAppUser()) {
            loadPendingTask();
            return;
        }


        if (providerId == null) {
            //  fetch account info from server and pass provider id
            getAccountInfo("appUser");
            return;
        }

        // An AppUser with this provider ID already exists, so no second copy is made.
        if (AppUser.getUserByProviderId(providerId) != null) {
            // user already migrated;
            Config.getInstance().updateMigratedUserFromApiUserToAppUser(true);
            loadPendingTask();
            return;
        }

        try {
            int id = Integer.parseInt(providerId);

            ApiUser apiUser = ApiUser.getUserByProvider(id);
            Club club = Config.getInstance().getActiveClub();

            if (apiUser != null && club != null && club.getAccountId() != null) {
                // Records the migrated provider ID; the later entry records the member ID, and
                // both go into the closing event.
                tasksExecuted.put("userMigrating - " + apiUser.getProviderId().toString());
                AppUser user = new AppUser();
                user.setProviderId(providerId);
                user.setAccessToken(apiUser.getAccessToken());
                user.setUserName(apiUser.getUserName());
                user.setPassword(apiUser.getPassword());
                user.setAccountId(club.getAccountId());
                user.setProviderType(apiUser.apiUserProviderVal);
                user.setMemberId(apiUser.getMemberId());
                user.setToken(apiUser.getToken());
                user.save();
                // Queues the provider for createPendingUserIdentities, which links the new user's
                // identity to the MF user on a later pass.
                Config.getInstance().addPendingSLUserLogin(providerId);
                tasksExecuted.put("apiUserMigrated - " + apiUser.getMemberId());
            }
            // set user migrated
            Config.getInstance().updateMigratedUserFromApiUserToAppUser(true);

        }catch (NumberFormatException ex) {}
        // Set on every path that reaches here, including a missing ApiUser or club, so the
        // sequence moves on in this launch.
        ignoreMigratedUserFromApiUserToAppUser = true;
        loadPendingTask();
    }

    /**
     * Migrates stored ES credentials into an AppUser typed "ES", using the same steps as the
     * API-user migration. The stored password is Base64-decoded as UTF-8, URL-encoded and parsed
     * as a URI; the last path segment becomes the member ID, and the original encoded value
     * becomes the token.
     */
    private void migrateESUserTpAppUser(String providerId){
        ESCredentials credentials = ESAccount.getInstance().getCredentials();
        // With no ES credentials there is nothing to migrate, so the migration is marked done and
        // also skipped for this launch.
        if (credentials == null) {
            ignoreMigratedESUserToAppUser = true;
            Config.getInstance().updateMigrateESUserToAppUser(true);
            loadPendingTask();
            return;
        }

        if (Config.getInstance().isMigrateESUserToAppUser()) {
            loadPendingTask();
            return;
        }
        // A null provider ID sends the flow through getAccountInfo, which calls back here with the
        // account's identity provider ID.
        if (providerId == null) {
            //  fetch account info from server and pass provider id
            getAccountInfo("es");
            return;
        }
        if (AppUser.getUserByProviderId(providerId) != null) {
            // user already migrated;
            Config.getInstance().updateMigrateESUserToAppUser(true);
            loadPendingTask();
            return;
        }
        try {
            Club club = Config.getInstance().getActiveClub();
            if (credentials != null && club != null && club.getAccountId() != null) {
                // decode password from base64 url

                byte[] data = Base64.decode(credentials.getPassword(), Base64.DEFAULT);
                String password = null;
                try {
                    String genString = new String(data, "UTF-8");
                    String urlPassword = URLEncoder.encode(genString, "utf-8");
                    try {
                        URI uri = new URI(urlPassword);
                        String[] paths = uri.getPath().split("/");
                        // Takes the last path segment; if the URI cannot be parsed, password stays
                        // null and no user is created.
                        password = paths[paths.length -1];

                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // The migration is marked done only when a user was saved; otherwise only the
                // ignore flag below moves the sequence past it for this launch.
                if (password != null) {
                    AppUser user = new AppUser();
                    user.setProviderId(providerId);
                    user.setUserName(credentials.getUsername());
                    user.setAccountId(club.getAccountId());
                    user.setProviderType("ES");
                    user.setMemberId(password);
                    user.setToken(credentials.getPassword());
                    user.save();
                    tasksExecuted.put("esUserMigrated");
                    Config.getInstance().updateMigrateESUserToAppUser(true);
                }
                // Queued even when no user was saved; createPendingUserIdentities then finds no
                // user for it and just continues.
                Config.getInstance().addPendingSLUserLogin(providerId);

            }
        } catch (NumberFormatException ex) {
        }
        // Ensures loadPendingTask skips the ES migration branch for the rest of this launch,
        // whatever happened above.
        ignoreMigratedESUserToAppUser = true;
        loadPendingTask();
    }

    /**
     * Links one migrated provider identity to the current MF user. Each call spends one attempt;
     * success removes the provider from the pending list and resets the counter. If no stored user
     * matches the provider ID, the entry stays pending and the next pass spends another attempt on
     * it, so three such passes end the pending logins for this launch.
     */
    public void  createPendingUserIdentities(final String userProviderId) {
        kloginRetryCount += 1;
        AppUser user = AppUser.getUserByProviderId(userProviderId);
        if (user != null) {
            SLLoginUserApi api = new SLLoginUserApi(new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(SLApiClient request, Object result) {
                    KinesisEventLog log = getEventLogger();
                    log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SL_LOGIN_USER_SUCCESS.getValue());
                    log.addHeaderParam("sourceId", null);
                    log.setSLApiDetails(request, true);
                    log.save();
                    log.submit();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Resetting the counter gives the next pending provider its own three
                            // attempts.
                            kloginRetryCount = 0;
                            try {
                                Config.getInstance().removePendingSLUserLogin(userProviderId);
                                loadPendingTask();
                            } catch (Exception ignore) {
                            }

                        }
                    });
                }

                @Override
                public void onErrorResponse(SLApiClient request, MFResponseError error) {
                    KinesisEventLog log = getEventLogger();
                    log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SL_LOGIN_USER_FAILED.getValue());
                    log.addHeaderParam("sourceId", null);
                    log.setSLApiDetails(request, false);
                    log.setApiError(error);
                    log.save();
                    log.submit();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadPendingTask();
                        }
                    });
                }
            });

            // body params
            AppUser currentUser = AppUser.getMFUserForCurrentAccount();
            if (currentUser != null) {
                // The MF user's member ID identifies the account the external identity is attached
                // to; it is left out when there is no MF user.
                api.addBodyParam("id", currentUser.getMemberId());
            }

            try {
                JSONObject externalIdentity = new JSONObject();

                // The external identity carries the migrated user's member ID, its provider ID and
                // a fixed type of 1.
                externalIdentity.put("id", user.getMemberId());
                if (userProviderId != null) {
                    externalIdentity.put("providerId", user.getProviderId());
                }
                externalIdentity.put("type", 1);

                api.addBodyParam("externalIdentity", externalIdentity);
            } catch (JSONException e) {

            }

            try {
                JSONObject profile = new JSONObject();
                profile.put("username", user.getUserName());

                api.addBodyParam("profile", profile);
            } catch (JSONException e) {

            }
            api.fire();
        } else {
            // No matching user, so no request is sent; the pass re-enters right away.
            loadPendingTask();
        }
    }

    /**
     * Looks up the current account's identity provider ID and hands it to the migration named by
     * from. A missing provider ID marks the API-user migration done and sets both ignore flags; a
     * request failure sets both ignore flags for this launch only. When there is no current
     * account ID, no request is made and loadPendingTask is not called from here.
     */
    public void getAccountInfo(final String from) {
        String accountId = Config.getCurrentAccountId();
        if (accountId != null) {
            GetAccountInfoApi api = new GetAccountInfoApi(new BaseApiClient.Listener<MFAccount>() {
                @Override
                public void onSuccessResponse(BaseApiClient request, final MFAccount response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (response.getIdentityProviderId() != null) {
                                // The from tag picks which migration receives the provider ID; any
                                // value other than "es" goes to the API-user migration.
                                if(from=="es"){
                                    migrateESUserTpAppUser(response.getIdentityProviderId());
                                }else {
                                    migrateUserFromApiUserToAppUser(response.getIdentityProviderId());
                                }
                            } else {
                                Config.getInstance().updateMigratedUserFromApiUserToAppUser(true);
                                ignoreMigratedUserFromApiUserToAppUser = true;
                                ignoreMigratedESUserToAppUser=true;
                                loadPendingTask();
                            }
                        }
                    });
                }

                @Override
                public void onErrorResponse(BaseApiClient request, MFResponseError error) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ignoreMigratedUserFromApiUserToAppUser = true;
                            ignoreMigratedESUserToAppUser= true;
                            loadPendingTask();
                        }
                    });
                }
            }, accountId);

            api.fire();
        }
    }

    /**
     * Logs a GS user in to obtain its member ID and access token, sending credentials as headers
     * or as parameters depending on GSApiCapabilities. Success rewrites the stored user as type
     * "gs". Both outcomes re-enter; after a failure the user still lacks a member ID, so later
     * passes retry it until the 15-pass limit.
     */
    public void gsLogin(final AppUser appUser) {
        final GSLogin api = new GSLogin(new BaseApiClient.Listener<AppUser>() {
            @Override
            public void onSuccessResponse(final BaseApiClient request, final AppUser response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                          Realm realm = Realm.getDefaultInstance();

                            // The stored user is looked up again by provider ID and copied out of
                            // Realm, so its setters change a detached copy and save writes it
                            // back.
                            AppUser gsAppUser = realm.copyFromRealm(AppUser.getUserByProviderId(appUser.getProviderId()));
                            gsAppUser.setMemberId(response.getMemberId());
                            gsAppUser.setAccessToken(response.getAccessToken());
                            gsAppUser.setProviderType("gs");
                            gsAppUser.save();

                            KinesisEventLog log = getEventLogger();
                            log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_LOGIN_SUCCESS.getValue());
                            log.addHeaderParam("sourceId", null);
                            log.addApiParam("success", true);
                            log.addApiParam("httpStatus", 200);
                            log.addApiParam("body", null);
                            log.addApiParam("params", null);
                            // Only the part of the URL before the query string is logged, which
                            // also keeps the user and pw values out of the log when they are sent
                            // as parameters.
                            log.addApiParam("url", request.getUrl().split("\\?")[0]);
                            log.save();
                            log.submit();
                            loadPendingTask();
                        }
                    });
            }

            @Override
            public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        KinesisEventLog log = getEventLogger();
                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_LOGIN_FAILURE.getValue());
                        log.addHeaderParam("sourceId", null);
                        log.addApiParam("url", request.getUrl().split("\\?")[0]);
                        log.setApiError(error);
                        log.addApiParam("body", null);
                        log.addApiParam("params", null);
                        log.save();
                        log.submit();
                        loadPendingTask();

                    }
                });
            }
        });

        // Header or parameter credentials are chosen from the shared GS capabilities instance
        // before the request fires.
        if (GSApiCapabilities.getInstance().isAcceptsAuthViaHeader() == true) {
            api.addHeader("user", appUser.getUserName());
            api.addHeader("pw", appUser.getPassword());
        } else {
            api.addParam("user", appUser.getUserName());
            api.addParam("pw", appUser.getPassword());
        }
        // The provider ID is set on the request before fire; it is not part of the credentials
        // above.
        api.providerId = appUser.getProviderId();
        api.fire();
    }


}

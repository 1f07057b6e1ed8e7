/*
 * Ends a user's session: it calls the logout API, then deletes local external users, clears config
 * and credentials, and deletes messages addressed to the current user. Before reporting back it
 * may create missing conversations. logout goes through removeAllUserForAccount and removeUser
 * through userDidRemoved. Both paths end in logoutcompleted, which restarts the message
 * subscription and calls the listener with true. Only the logout API error path reports false.
 */
package com.albelix.utils;

import com.albelix.accounts.SLLogoutUserApi;
import com.albelix.api.MFResponseError;
import com.albelix.aws.AWSConfig;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.login.CreateMissingConversations;
import com.albelix.modal.AppUser;
import com.albelix.personalComm.PCMessage;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutManager {


    /**
     * With no listener and a provider id, a forced-logout event is logged before the request. The
     * body has the current member id if there is one, the provider's external identity if a
     * provider is given, and an empty profile.
     */
    public static void logout(final String providerId,final Listener listener){
        if(listener == null && providerId != null){
            forceLogoutKinesisEvent(providerId);
        }

        SLLogoutUserApi logoutUser = new SLLogoutUserApi(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {

                removeAllUserForAccount(listener);
            }

            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {

                // A 404 counts as a completed logout only when the provider is in the
                // pending-login list. Any other error reports false and removes nothing locally.
                if(Config.getInstance().getAllPendingSLUserLogin().contains(providerId) && error.getCode() == 404){
                    removeAllUserForAccount(listener);
                }else {
                    if(listener != null){
                        listener.onLogoutCompletionHandler(false, error);
                    }
                }
            }
        });

        AppUser user = AppUser.getMFUserForCurrentAccount();
        if (user != null) {
            logoutUser.addBodyParam("id", user.getMemberId());
        }

        if(providerId != null){
            logoutUser.addBodyParam("externalIdentity", externalIdentity(providerId));
        }

        logoutUser.addBodyParam("profile", new JSONObject());
        logoutUser.fire();
    }

    /**
     * Returns an empty object when no user is stored for the provider. If a put fails, it returns
     * the fields added so far.
     */
    public static JSONObject externalIdentity(String providerId){
        AppUser user = AppUser.getUserByProviderId(providerId);
        JSONObject externalIdentity = new JSONObject();
        if(user != null){
            try {
                externalIdentity.put("id", user.getMemberId());
                externalIdentity.put("providerId", user.getProviderId());
                externalIdentity.put("type", 1);
            } catch (JSONException e) {
                return externalIdentity;
            }
        }

        return externalIdentity;
    }

    /**
     * Removes every external user of the active club's account, not just the provider passed to
     * logout.
     */
    public static void removeAllUserForAccount(Listener listener){
        List<AppUser> allUsers = AppUser.getAllExternalUsersAccounts(Config.getInstance().getActiveClub().getAccountId());
        for(AppUser user: allUsers){
            AppUser.removeUserByProvider(user.getProviderId());
        }
        userDidRemoved(listener);
    }

    /**
     * Clears the config user, notifications and AWS credentials, then reads the current user's
     * member id after the clear. If that id is not null, it removes the user's sync times and
     * deletes the user's messages. Either way, it then creates missing conversations or finishes.
     */
    private static void userDidRemoved(final Listener listener){
        Config.getInstance().clearUser();
        Config.getInstance().clearAllConversationNotification();
        Config.updateNeedToUpdateAppInstallation(true);
        AppSyncDataProvider.updateAppInstallationIfNeeded();
        AWSConfig.getInstance().clearCredentials();
        String userID = Config.getInstance().getCurrentUser().getMemberId();
        if(userID != null) {
            AppSyncConversationMessageProvider.sharedInstance.removeAllSyncTime(userID);

                Realm realm = null;
                try {
                    realm = Realm.getDefaultInstance();
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            realm.where(PCMessage.class).equalTo("to", userID).findAll().deleteAllFromRealm();
                        }
                    });

                } finally {
                    // Runs in finally, so logout still completes if the message delete throws. The
                    // exception then still leaves the method.
                    if(realm != null){
                        realm.close();
                    }

                    AppUser user = AppUser.getMFUserForCurrentAccount();
                    Club club = Config.getInstance().getActiveClub();
                    if (user != null && club != null) {
                        // Conversations are created only once per member, as recorded in Config.
                        // The first time for a member, logout waits for that request.
                        if (Config.hasCreatedMissingConversationsFor(user.getMemberId()) == false) {
                            createConversations(club.getAccountId(), user.getMemberId(), listener);
                        } else {
                            logoutcompleted(listener);
                        }
                    } else {
                        logoutcompleted(listener);
                    }
                }
        } else {
            AppUser user = AppUser.getMFUserForCurrentAccount();
            Club club = Config.getInstance().getActiveClub();
            if(user != null && club != null) {
                if(Config.hasCreatedMissingConversationsFor(user.getMemberId()) == false) {
                    createConversations(club.getAccountId(), user.getMemberId(), listener);
                } else {
                    logoutcompleted(listener);
                }
            } else {
                logoutcompleted(listener);
            }

        }

    }

    /**
     * Removes only local data, with no server call. If the provider is in the GLL group, all
     * providers in the group are removed. For example, group [a, b, c] with provider b removes a,
     * b and c, while provider d removes only d.
     */
    public static void removeUser(String providerId, final Listener listener){

        boolean wasGLLMember = false;
        ArrayList<String> gllProvider = Config.getInstance().getGLLProviderGroup();
        if(gllProvider != null && gllProvider.size() > 0){
            if(LogoutManager.findFromGLLProviderGroup(gllProvider, providerId) != null){
                for(String getGLLProvider: gllProvider){
                    AppUser.removeUserByProvider(getGLLProvider);
                    wasGLLMember = true;
                }
            }
        }
        //check for GLL
        if(!wasGLLMember){
            AppUser.removeUserByProvider(providerId);
        }
        userDidRemoved(listener);
    }

    /**
     * A membership test: it returns providerId when the group holds it, otherwise null.
     */
    private static String findFromGLLProviderGroup(ArrayList<String> gllProviderGroup, String providerId){
        for(String gllProvider1: gllProviderGroup){
            if(gllProvider1.equals(providerId)){
                return providerId;
            }
        }
        return null;
    }

    public interface Listener<E> {
        void onLogoutCompletionHandler(Boolean done, MFResponseError error);
    }


    /**
     * Success and error both finish the logout. Only success records the member as done, so after
     * a failure the request runs again on the next cleanup.
     */
    public static void createConversations(String accountID, String mid, final Listener listener) {
        CreateMissingConversations missingConvoRequest = new CreateMissingConversations(accountID, mid, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {
                AppUser user = AppUser.getMFUserForCurrentAccount();
                if(user != null) {
                    Config.didCreatedMissingConversationsFor(user.getMemberId());
                }
                logoutcompleted(listener);
            }
            @Override
            public void onErrorResponse(SLApiClient request, MFResponseError error) {
                logoutcompleted(listener);
            }
        });
        missingConvoRequest.fire();
    }

    /**
     * Restarts the message subscription before the listener hears of completion. From here the
     * listener always gets true with no error.
     */
    public static void logoutcompleted(Listener listener) {
        AppSyncConversationMessageProvider.getInstance().restartSubscription();
        if(listener != null){
            listener.onLogoutCompletionHandler(true, null);
        }
    }

    /**
     * Logs nothing if no user is stored for the provider. Provider types "legend", "gs", "bl" and
     * "ES" get their own event type, and any other or null type uses FORCED_LOGOUT.
     */
    public static void forceLogoutKinesisEvent(String providerId){
        AppUser user = AppUser.getUserByProviderId(providerId);
        if(user != null){
            KinesisEventLog event = new KinesisEventLog();
            event.addHeaderParam("sourceTypeId", new Integer(EventSourceType.NATURAL.getValue()));
            event.addHeaderParam("sourceId", null);
            KinesisEventLog.ServerLogEventType serverEventType = KinesisEventLog.ServerLogEventType.FORCED_LOGOUT;
            if(user.getProviderType() != null){
                if(user.getProviderType().equals("legend")){
                    serverEventType = KinesisEventLog.ServerLogEventType.LEGEND_FORCED_LOGOUT;
                }else if(user.getProviderType().equals("gs")){
                    serverEventType = KinesisEventLog.ServerLogEventType.GS_FORCED_LOGOUT;
                }else if(user.getProviderType().equals("bl")){
                    serverEventType = KinesisEventLog.ServerLogEventType.BL_FORCED_LOGOUT;
                }else if(user.getProviderType().equals("ES")){
                    serverEventType = KinesisEventLog.ServerLogEventType.ES_FORCED_LOGOUT;
                }
            }
            event.addHeaderParam("eventType", serverEventType.getValue());
            event.save();
            event.submit();
        }
    }
}

/*
 * Registers this device's app installation with an AppSync GraphQL backend and then links it to
 * the signed-in user's identity. updateAppInstallation builds an UpdateAppInstallationInput from
 * package, device, club and user state and sends it as a mutation. On a successful reply it chains
 * into creatOrUpdateUser. updateUser fetches the user's identity from the network, merges this
 * installation into its list of installations and passes the result to updateUserIdentity. An
 * error-free reply clears the persisted "need to update" flag in Config, and results reach callers
 * only through the optional AppInstallationCallback, since every call is asynchronous.
 */
package com.albelix.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.amazonaws.amplify.generated.graphql.GetUserIdentityQuery;
import com.amazonaws.amplify.generated.graphql.UpdateAppInstallationMutation;
import com.amazonaws.amplify.generated.graphql.UpdateUserIdentityMutation;
import com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient;
import com.amazonaws.mobileconnectors.appsync.fetcher.AppSyncResponseFetchers;
import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;

import type.AppInstallationShortInput;
import type.AppVersionInput;
import type.ClubShortInput;
import type.UpdateAppInstallationInput;
import type.UserIdentityInput;

public class AppSyncDataProvider {
    /**
     * Lazily created shared instance; clear() sets it back to null so the next getInstance call
     * builds a new one.
     */
    public static AppSyncDataProvider _appSyncDataProvider;

    public static AppSyncDataProvider getInstance() {
        if (null == _appSyncDataProvider) {
            _appSyncDataProvider = new AppSyncDataProvider();
        }
        return _appSyncDataProvider;
    }

    /**
     * Asks the factory for a client on every call, passing the application instance, rather than
     * caching one here.
     */
    public AWSAppSyncClient getAWSAppSyncClient() {
        return AppSyncClientFactory.getInstance(App.instance());
    }

    public void clear() {
        _appSyncDataProvider = null;
    }

    /**
     * With no stored installation id the call does nothing; the null callback means the outcome is
     * not reported to anyone.
     */
    public static void addOrUpdateAppInstallation(){
        String  installationId = Config.getSLAppInstallationId();

        if(installationId != null){
            updateAppInstallation(null);
        }

    }

  /**
   * Sends both updates only when Config marks them as pending and an installation id exists; the
   * flag is cleared later by an error-free mutation reply, not here.
   */
  public static void updateAppInstallationIfNeeded(){
        //Need to update App Installation and UserIdentity

        boolean needToUpdateInstallation = Config.needToUpdateAppInstallation();
        if(needToUpdateInstallation){
            String  installationId = Config.getSLAppInstallationId();
            if(installationId != null){
               updateAppInstallation(null);
               updateUser(null);
            }
        }
    }

    /**
     * Same as updateAppInstallationIfNeeded except that the pending flag is not consulted.
     */
    public static void updateAppInstallationAndUser(){
        String  installationId = Config.getSLAppInstallationId();
        if(installationId != null){
            updateAppInstallation(null);
            updateUser(null);
        }
    }

    /**
     * Only a reply with no errors and non-null data goes on to update the user; errors, empty data
     * and transport failures end by invoking the callback with a Success status and no payload.
     */
    public static void updateAppInstallation(final AppInstallationCallback callback, Boolean isPushEnabled){

        AWSAppSyncClient appSyncClient = getInstance().getAWSAppSyncClient() ;
        UpdateAppInstallationInput input = getAppInstallationInput(isPushEnabled);
        UpdateAppInstallationMutation updateAppInstallationMutation = new UpdateAppInstallationMutation(input);
        appSyncClient.mutate(updateAppInstallationMutation)
                .enqueue(new GraphQLCall.Callback<UpdateAppInstallationMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<UpdateAppInstallationMutation.Data> response) {
                        if(response.hasErrors()){

                            if (null != callback) {
                                callback.result(new AppSyncResponse(AppSyncResponseStatus.Success), null);
                            }
                        }else {
                            UpdateAppInstallationMutation.Data data = response.data();
                            if(null != data){
                               // The callback is handed on, so when a user is signed in the
                               // identity update answers it; with no current user
                               // creatOrUpdateUser does nothing and the callback is never invoked.
                               creatOrUpdateUser(callback);
                            }else {
                                if (null != callback) {
                                    callback.result(new AppSyncResponse(AppSyncResponseStatus.Success), null);
                                }
                            }

                            // Cleared for any error-free reply, even one with null data, so a
                            // later updateAppInstallationIfNeeded skips the resend.
                            Config.updateNeedToUpdateAppInstallation(false);
                        }

                    }

                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        if (null != callback) {
                            callback.result(new AppSyncResponse(AppSyncResponseStatus.Success), null);
                        }
                    }
                });
    }

    /**
     * Reads the notification state at send time so the pushEnabled field matches the device now.
     */
    public static void updateAppInstallation(final AppInstallationCallback callback){

        Boolean isPushEnabled = NotificationUtils.isNotificationEnabled();
        updateAppInstallation(callback, isPushEnabled);

    }

    /**
     * Example: with versionCode 57, versionName "3.1", default club 4 and stored clubs 4 and 9,
     * the input carries build "57", appVersion version "3.1" build "57", currentClub id "4" and
     * clubs with ids "4" and "9".
     */
    public static UpdateAppInstallationInput getAppInstallationInput(boolean isPushEnabled){

        // Both fields stay "-1" if the package lookup fails, so the mutation is still built with a
        // placeholder version.
        String versionCode = "-1";
        String versionName = "-1";
        try {
            PackageInfo modulePackageInfo = App.instance().getPackageManager()
                    .getPackageInfo(App.instance().getPackageName(),
                            PackageManager.GET_ACTIVITIES);

            versionCode = String.valueOf(modulePackageInfo.versionCode);
            versionName = modulePackageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {

        }

        AppVersionInput appVersionInput = AppVersionInput.builder().version(versionName).build(versionCode).build();

        int currentClubId = Config.getInstance().getDefaultClubId();
        ClubShortInput currentClubInput = null;
        // A default club id of 0 counts as no club, which leaves currentClub null in the input.
        if(currentClubId != 0){
            currentClubInput = ClubShortInput.builder().id(String.valueOf(currentClubId)).build();
        }

        // Each stored club becomes an entry carrying only its id as a string; no stored clubs
        // yields an empty clubs list.
        ArrayList<Club> clubsArrayList = Club.getAll();
        ArrayList<ClubShortInput> clubsInputArrayList = new ArrayList<ClubShortInput>();
        for (Club club : clubsArrayList) {
            ClubShortInput clubShortInput = ClubShortInput.builder().id(String.valueOf(club.getId()))
                    .build();

            clubsInputArrayList.add(clubShortInput);
        }

        // Stays null when no user is signed in, so currentIdentity is sent as null.
        String currentUserId = null;
        AppUser currentUser = Config.getInstance().getCurrentUser();
        if(currentUser != null){
            currentUserId = currentUser.getMemberId();
        }

        Club currentClub = Config.getInstance().getActiveClub();
        if(currentClub != null) {

            if (currentClub.getAccountId() != null && currentClub.getAccountId().length() >=0) {
                ArrayList<AppUser> userList = AppUser.getAllExternalUsersAccounts(currentClub.getAccountId());

                int ingenicoUserCount = userList.size();

            }
        }

        // Integer.parseInt throws NumberFormatException if the configured app id is not a plain
        // integer, which stops the input from being built before any request is made.
        UpdateAppInstallationInput.Builder installationInputBuilder = UpdateAppInstallationInput.builder().id(Config.getSLAppInstallationId()).
                build(versionCode).deviceName(Build.DEVICE).deviceModel(Build.MODEL).os("Android").
                osVersion(Build.VERSION.RELEASE).appId(Integer.parseInt(Config.getAppId())).appVersion(appVersionInput).
                clubs(clubsInputArrayList).currentClub(currentClubInput).pushEnabled(isPushEnabled);

        // The SNS endpoint ARN from Config is sent as endPointArn; updateUser uses the same value
        // as this installation's activePushARN.
        String token = Config.getInstance().getEndPointArnForSNS();
        installationInputBuilder = installationInputBuilder.endPointArn(token);

        installationInputBuilder = installationInputBuilder.currentIdentity(currentUserId);

        // lastUsed is the current time as an ISO 8601 string with milliseconds, and locale is the
        // default Locale's toString form, such as en_US.
        UpdateAppInstallationInput input = installationInputBuilder.lastUsed(DateUtils.getISO8601StringFromDateWithMilliSecEn(new Date())).
                locale(Locale.getDefault().toString()).build();

        return input;

    }

    /**
     * Only a signed-in user has an identity to link, so with no current user the callback is never
     * invoked.
     */
    public static void creatOrUpdateUser(final AppInstallationCallback callback){
        AppUser currentUser = Config.getInstance().getCurrentUser();

        if(currentUser != null){
            updateUser(callback);
        }
    }

  /**
   * Does nothing, and never invokes the callback, unless both a non-empty installation id and a
   * current user exist. The query uses NETWORK_ONLY, so the merged list is built from the server's
   * current installations rather than a cached copy.
   */
  public static void updateUser(final AppInstallationCallback callback){

      AWSAppSyncClient appSyncClient = getInstance().getAWSAppSyncClient();

      String appInstallationId = Config.getSLAppInstallationId();
      AppUser currentUser = Config.getInstance().getCurrentUser();

      if(appInstallationId != null && appInstallationId.length() > 0){
           if(currentUser != null){
             String userId = currentUser.getMemberId();
             GetUserIdentityQuery  getUserQuery = GetUserIdentityQuery.builder().id(userId).build();

              appSyncClient.query(getUserQuery)
                      .responseFetcher(AppSyncResponseFetchers.NETWORK_ONLY)
                      .enqueue(new GraphQLCall.Callback<GetUserIdentityQuery.Data>() {
                            @Override
                            public void onResponse(@Nonnull Response<GetUserIdentityQuery.Data> response) {
                                if(response.hasErrors()){
                                    if (null != callback) {
                                        callback.result(new AppSyncResponse(AppSyncResponseStatus.Success), null);
                                    }
                                }else {

                                    UserIdentityInput input = null;
                                    GetUserIdentityQuery.GetUserIdentity userIdentity = response.data().getUserIdentity();

                                    // The identity mutation receives this complete list, so every
                                    // installation the server returned is copied across, not only
                                    // this device's.
                                    ArrayList<AppInstallationShortInput> installations = new ArrayList<AppInstallationShortInput>();

                                    boolean isInstallationPresent = false;

                                    if(userIdentity != null){
                                        List<GetUserIdentityQuery.AppInstallation> appInstallations = userIdentity.appInstallations();

                                        if(appInstallations != null) {
                                            for (GetUserIdentityQuery.AppInstallation installation : appInstallations) {
                                                AppInstallationShortInput  installationInput;

                                                // Example: the server lists A and B and the local id
                                                // is B. A is copied unchanged, and B is rewritten
                                                // with the current SNS ARN and Build.DEVICE. If the
                                                // local id were C, both are copied and C is appended
                                                // below.
                                                if (installation.appInstallationId().equals(appInstallationId)) {
                                                    isInstallationPresent = true;
                                                    installationInput = AppInstallationShortInput.builder().appInstallationId(appInstallationId).
                                                            activePushARN(Config.getInstance().getEndPointArnForSNS()).
                                                            deviceName(Build.DEVICE).build();
                                                }else {
                                                    installationInput = AppInstallationShortInput.builder().
                                                            appInstallationId(installation.appInstallationId()).
                                                            activePushARN(installation.activePushARN()).
                                                            deviceName(installation.deviceName()).build();
                                                }

                                              installations.add(installationInput);
                                            }
                                        }
                                    }

                                    // Also covers a user with no identity yet or no installations,
                                    // in which case the list holds only this device.
                                    if(!isInstallationPresent){
                                        //Need to update Installation

                                        AppInstallationShortInput  installationInput = AppInstallationShortInput.builder().
                                                appInstallationId(appInstallationId).
                                                activePushARN(Config.getInstance().getEndPointArnForSNS()).
                                                deviceName(Build.DEVICE).build();

                                        installations.add(installationInput);
                                    }

                                    input =  UserIdentityInput.builder().id(userId).appInstallations(installations).build();
                                    updateUserIdentity(input, callback);

                                }

                            }

                            @Override
                            public void onFailure(@Nonnull ApolloException e) {
                                if (null != callback) {
                                    callback.result(new AppSyncResponse(AppSyncResponseStatus.Success), null);
                                }
                            }
                        });
                    }

          }

    }

    /**
     * Unlike the earlier steps, errors and transport failures here report an Error status. A reply
     * with null data clears the pending flag without invoking the callback.
     */
    public static void updateUserIdentity(final UserIdentityInput input, final AppInstallationCallback callback){
        AWSAppSyncClient appSyncClient = getInstance().getAWSAppSyncClient();
        UpdateUserIdentityMutation updateUserIdentityMutation = UpdateUserIdentityMutation.builder().input(input).build();
        appSyncClient.mutate(updateUserIdentityMutation)
                .enqueue(new GraphQLCall.Callback<UpdateUserIdentityMutation.Data>() {
                    @Override
                    public void onResponse(@Nonnull Response<UpdateUserIdentityMutation.Data> response) {
                        if(response.hasErrors()){
                            if (null != callback) {
                                callback.result(new AppSyncResponse(AppSyncResponseStatus.Error), null);
                            }
                        }else {
                            UpdateUserIdentityMutation.Data data = response.data();

                            if(null != data){
                                if (null != callback) {
                                    callback.result(new AppSyncResponse(AppSyncResponseStatus.Success), null);
                                }
                            }

                            Config.updateNeedToUpdateAppInstallation(false);
                        }
                    }
                    @Override
                    public void onFailure(@Nonnull ApolloException e) {
                        if (null != callback) {
                            callback.result(new AppSyncResponse(AppSyncResponseStatus.Error), null);
                        }
                    }
                });

    }

}

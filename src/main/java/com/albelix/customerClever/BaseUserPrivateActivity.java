/*
 * Base activity that makes sure a signed-in user exists for the current identity provider before a
 * subclass acts on it. prepareUser runs as a step machine that is entered again and again: it
 * resolves providerId (module, then first external user, then the account-info API), obtains
 * contextModule (current module or provider settings API), opens the BL or Legend login screen
 * when no stored user exists, refreshes the profile when names are missing, and finally calls
 * startAction. Each asynchronous success switches to the UI thread, fills in the missing field and
 * calls prepareUser again, so steps already satisfied are skipped. Failures go through
 * flashMessage, and retry buttons re-enter prepareUser. Every API outcome is also recorded as a
 * KinesisEventLog event.
 */
package com.albelix.customerClever;

import android.content.Intent;
import android.os.Bundle;

import com.albelix.api.BaseApiClient;
import com.albelix.api.GetAccountInfoApi;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.BLLoginActivity;
import com.albelix.blClass.api.BLRefreshAndProfileRequest;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.legend.LegendLoginActivity;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.api.LegendCurrentContactRequest;
import com.albelix.modal.AppUser;
import com.albelix.modal.MFAccount;
import com.albelix.module.BLModule;
import com.albelix.module.LegendModule;
import com.albelix.myfitapplib.GetAccountProviderSettings;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogoutManager;

import java.util.Date;

public class BaseUserPrivateActivity extends BaseActivity {

    /**
     * Callback for updateUser; for each request outcome the code calls just one of the two
     * methods, on the UI thread.
     */
    public interface userUpdateInterface{
        public void didUpdateUser(AppUser user);
        public void didFailedToUpdateUser(MFResponseError error);

    }

   /**
    * Identity provider whose user is being prepared; once set, prepareUser keeps it and skips the
    * lookups that would fill it.
    */
   protected String providerId;
   protected FlashMessage flashMessage;
   protected AppUser user;
   /**
    * Module that decides which login screen and which profile API are used; stays null until set
    * from getModule() or from the provider settings response.
    */
   protected com.albelix.module.Module contextModule;
   /**
    * Set to true after a profile refresh succeeds.
    */
   protected Boolean userObjectUpdatedOnce = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results tagged with the BL login request flag are handled here; any result code
        // other than success counts as a failed login.
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the login screen
        if(requestCode == BLLoginActivity.LOGIN_REQUEST_FLAG){
            if(resultCode == BLLoginActivity.LOGIN_RESULT_SUCCESS){
                loginDidCompleted();
            }else{
                loginDidFailed();
            }
        }
    }

    /**
     * Each branch either finishes the current step synchronously or starts work whose callback
     * calls this method again. Example: with no providerId and no stored external user, the first
     * pass calls getAccountInfo; its success sets providerId and calls back in, and the second
     * pass goes on to the module check.
     */
    public void prepareUser(){

        if(providerId == null){
            providerId = getModule().getProviderIdAsString();
        }

        // Fallback when the module has no provider id: use the provider of the first external user
        // stored for the current account.
        if(providerId == null && AppUser.getFirstExternalUserForCurrentAccount() != null){
            providerId = AppUser.getFirstExternalUserForCurrentAccount().getProviderId();
        }

        if(providerId == null){
            getAccountInfo();
        }else{

            // The current module is only used as contextModule when it carries a provider id;
            // otherwise any module fetched earlier stays in place.
            if(getModule() != null && getModule().getProviderIdAsString() != null && getModule().getProviderIdAsString() != null){
                contextModule = getModule();
            }

            if(contextModule == null ){
                preShowProgressWheel();
                // The settings callback stores the returned module in contextModule and calls
                // prepareUser again, so this branch runs only once per successful fetch.
                getProviderSettings();
            }else{

                AppUser isAppUser = AppUser.getUserByProviderId(providerId);

                if(isAppUser == null){
                    // The login result comes back through onActivityResult, and loginDidCompleted
                    // re-enters this method once a user is stored.
                    callLoginView();
                }else{

                   if(needToUpdateUser(isAppUser)){

                       preShowProgressWheel();
                       // A null listener tells updateUser to hide the wheel and call prepareUser
                       // again itself on success.
                       updateUser(isAppUser,null);

                   }else{
                       startAction(isAppUser);
                   }

                }
            }

        }

    }

    /**
     * Hook reached only at the end of prepareUser, when a stored user with first and last name is
     * available; empty here so subclasses can override it.
     */
    public void startAction(AppUser user){


    }

    //Fetches the identity provider id of the current account
    public void getAccountInfo(){

        // Without a current account id no request is sent and nothing is shown.
        String accountId = Config.getCurrentAccountId();

        if(accountId != null){

            GetAccountInfoApi request = new GetAccountInfoApi(new BaseApiClient.Listener<MFAccount>() {
                @Override
                public void onSuccessResponse(BaseApiClient client, MFAccount response) {

                    BaseUserPrivateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // A response without an identity provider id is treated as an error
                            // with no retry button, so prepareUser is not called again.
                            if(response.getIdentityProviderId() != null){
                                providerId = response.getIdentityProviderId();
                                prepareUser();
                            }else{
                                preHideProgressWheel();
                                showErrorMessage(getString(R.string.provider_type_settings_api_failed_in_sso_context_title),
                                        getString(R.string.provider_type_settings_api_failed_in_sso_context_message),
                                        false);
                            }

                            // The success event is logged whether or not the response carried a
                            // provider id.
                            KinesisEventLog eventLog = new KinesisEventLog();
                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.ACCOUNT_INFO_SUCCESS.getValue());
                            eventLog.save();
                            eventLog.submit();
                        }
                    });
                }

                @Override
                public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                    BaseUserPrivateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            preHideProgressWheel();
                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());

                            // Only network errors get a retry button; other errors just show the
                            // server title and description.
                            if(error.isANetWorkError()){
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                    @Override
                                    public void onClicked(FlashMessage message) {
                                        prepareUser();
                                    }
                                });
                            }

                            flashMessage.present();

                            KinesisEventLog eventLog = new KinesisEventLog();
                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.ACCOUNT_INFO_FAILURE.getValue());
                            eventLog.save();
                            eventLog.submit();

                        }
                    });
                }
            }, accountId);

            request.fire();
        }

    }

    //Provider Settings
    private void getProviderSettings(){

        // Called by prepareUser only after providerId is resolved; with a null id no request is
        // made.
        if(providerId != null){
            GetAccountProviderSettings request = new GetAccountProviderSettings(providerId, new BaseApiClient.Listener<com.albelix.module.Module>() {
                @Override
                public void onSuccessResponse(BaseApiClient client, com.albelix.module.Module response) {

                    BaseUserPrivateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            contextModule = response;
                            preHideProgressWheel();

                            prepareUser();

                        }
                    });

                }

                @Override
                public void onErrorResponse(BaseApiClient client, MFResponseError error) {

                    BaseUserPrivateActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            preHideProgressWheel();

                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());

                            // Network errors get a retry button that hides the message and starts
                            // again; any other error replaces the server texts with the generic
                            // provider settings failure strings.
                            if(error.isANetWorkError()){
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                    @Override
                                    public void onClicked(FlashMessage message) {
                                        flashMessage.hide(true);
                                        prepareUser();
                                    }
                                });
                            }else{
                                flashMessage.setTitleText(getString(R.string.provider_type_settings_api_failed_in_sso_context_title));
                                flashMessage.setSubTitleText(getString(R.string.provider_type_settings_api_failed_in_sso_context_message));
                            }
                            flashMessage.present();

                        }
                    });

                }
            }) ;

            request.fire();
        }

    }


    /**
     * Picks the login screen by the concrete module type; for any other module type nothing is
     * opened.
     */
    public void callLoginView(){

        if(contextModule instanceof BLModule){
             BLLoginActivity.call(this, getBLModule(), getSourceInfo());
        }else if(contextModule instanceof LegendModule){

            AppUser user = AppUser.getUserByProviderId(getModule().getProviderIdAsString());
            boolean needToPassEmail = false;
            // A stored Legend user without a password is logged out and removed unless the
            // old-login migration has already run, and the login screen is then told to pass the
            // email along.
            if(user != null && user.getPassword() == null && !Config.getInstance().didTriggerLegendOldLoginUserMigration()){
                needToPassEmail = true;

                LogoutManager.logout(providerId, null);
                AppUser.removeUserByProvider(providerId);
            }

          LegendLoginActivity.call(this,getLegendModule(),getSourceInfo(),needToPassEmail);

        }

    }

    /**
     * Thin wrappers so subclasses can change how progress is shown during the prepareUser steps.
     */
    public void preShowProgressWheel(){
        showProgressWheel();
    }

    public void preHideProgressWheel(){
        hideProgressWheel(true);
    }


    /**
     * If login returned without storing a user for providerId, the flow just stops after hiding
     * the message.
     */
    public void loginDidCompleted(){
        flashMessage.hide(true);
        AppUser isAppUser = AppUser.getUserByProviderId(providerId);
        if(isAppUser != null){
            prepareUser();
        }
    }

    /**
     * The button re-enters prepareUser, which opens the login view again while there is still no
     * stored user.
     */
    public void loginDidFailed(){

        flashMessage.setTitleText(getString(R.string.access_control_login_title));
        flashMessage.setSubTitleText(getString(R.string.access_control_login_message));
        flashMessage.setReTryButtonText(getString(R.string.login));
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage message) {
                flashMessage.hide(true);
                prepareUser();
            }
        });
        flashMessage.present();

    }



    /**
     * A profile counts as incomplete when either name is null. Example: first name "Ana" with last
     * name null returns true; an empty string is not null and returns false.
     */
    public boolean needToUpdateUser(AppUser user){

        if(user.getFirstName() == null || user.getLastName() == null ){
            return true;
        }

        return false;

    }

    /**
     * Chooses the request by provider type, compared case-insensitively with "legend" and "bl".
     * With a listener, the outcome is handed to it and the caller owns the progress wheel; without
     * one, success hides the wheel and re-runs prepareUser and failure shows an error with no
     * retry.
     */
    public void updateUser( AppUser user ,final userUpdateInterface listener ){

            if(user.getProviderType().equalsIgnoreCase("legend")){

                LegendCurrentContactRequest request = new LegendCurrentContactRequest(Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<LegendCurrentContactRequest>() {
                    @Override
                    public void onSuccessResponse(BaseApiClient client, LegendCurrentContactRequest response) {
                        BaseUserPrivateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                userObjectUpdatedOnce = true;

                                if(listener != null){
                                    // The listener gets the user read again from storage by
                                    // providerId, not the object that was passed in.
                                    listener.didUpdateUser(AppUser.getUserByProviderId(providerId));
                                }else{
                                    preHideProgressWheel();
                                    prepareUser();
                                }

                                // The cast holds because this listener belongs to the
                                // LegendCurrentContactRequest built here, which is read as a
                                // LegendBaseRequest.
                                KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest) client);
                                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_PROFILE_SUCCESS.getValue());
                                eventLog.addHeaderParam("sourceId", null);
                                if(AppUser.getFirstExternalUserForCurrentAccount() != null) {
                                    eventLog.addBodyParam("externalIdentityId", AppUser.getFirstExternalUserForCurrentAccount().getMemberId());
                                }
                                eventLog.addApiParam("url",client.getUrl());
                                eventLog.addApiParam("duration",client.getExecutionTime());
                                eventLog.addApiParam("url",client.getUrl());
                                eventLog.addApiParam("success",true);
                                eventLog.addApiParam("httpStatus",200);


                                eventLog.save();
                                eventLog.submit();

                            }
                        });
                    }

                    @Override
                    public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                        BaseUserPrivateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // The failure is logged before the listener or error message is
                                // handled, so it is recorded on both paths.
                                KinesisEventLog eventLog = getEventLoggerForRequest((LegendBaseRequest) client);
                                eventLog.setApiError(error);
                                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_GET_PROFILE_FAILURE.getValue());
                                eventLog.addHeaderParam("sourceId", null);
                                eventLog.addApiParam("duration",client.getExecutionTime());
                                eventLog.addApiParam("url",client.getUrl());
                                eventLog.save();
                                eventLog.submit();


                                if(listener != null){
                                    listener.didFailedToUpdateUser(error);
                                }else{
                                    preHideProgressWheel();
                                    showErrorMessage(error.getTitle(),error.getDescription(),false);
                                }
                            }
                        });
                    }
                });
                request.setRequestMethod(0);
                // The Legend request takes its provider id from contextModule, which is only a
                // LegendModule when getLegendModule returns non-null.
                request.providerId = getLegendModule().getProviderIdAsString();
                request.fire();

            }else if (user.getProviderType().equalsIgnoreCase("bl")){

                final String cardIdOld = user.getCardId();
                // The BL request sends the stored BL user's credentials together with the module's
                // identity provider id and API key header.
                BLRefreshAndProfileRequest request = new BLRefreshAndProfileRequest(getBLModule().getBaseUrl(), new BaseApiClient.Listener() {
                    @Override
                    public void onSuccessResponse(BaseApiClient client, Object response) {

                        BaseUserPrivateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                userObjectUpdatedOnce = true;

                                if(listener != null){
                                    listener.didUpdateUser(AppUser.getUserByProviderId(providerId));
                                }else{
                                    preHideProgressWheel();
                                    prepareUser();
                                }

                                KinesisEventLog eventLog = getEventLogger();
                                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.BL_PROFILE_SUCCESS.getValue());
                                eventLog.addHeaderParam("sourceId", null);
                                if(AppUser.getFirstExternalUserForCurrentAccount() != null) {
                                    eventLog.addBodyParam("externalIdentityId", AppUser.getFirstExternalUserForCurrentAccount().getMemberId());
                                }
                                eventLog.addApiParam("url",client.getUrl());
                                eventLog.addApiParam("duration",client.getExecutionTime());
                                eventLog.addApiParam("url",client.getUrl());
                                eventLog.addApiParam("success",true);
                                eventLog.addApiParam("httpStatus",200);
                                eventLog.save();
                                eventLog.submit();

                            }
                        });

                    }

                    @Override
                    public void onErrorResponse(BaseApiClient client, MFResponseError error) {

                        BaseUserPrivateActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                preHideProgressWheel();

                                KinesisEventLog eventLog = getEventLogger();
                                eventLog.setApiError(error);
                                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.BL_PROFILE_ERROR.getValue());
                                eventLog.addHeaderParam("sourceId", null);
                                eventLog.addApiParam("duration",client.getExecutionTime());
                                eventLog.addApiParam("url",client.getUrl());
                                eventLog.save();
                                eventLog.submit();

                                if(listener != null){
                                    listener.didFailedToUpdateUser(error);
                                }else{
                                    preHideProgressWheel();
                                    showErrorMessage(error.getTitle(),error.getDescription(),false);
                                }


                            }
                        });
                    }
                });



                request.setRequestMethod(1);
                request.setUsername(getBLUser().getUserName());
                request.setPassword(getBLUser().getPassword());
                request.setProviderId(getBLModule().getIdentityProviderId());
                request.addHeader("apikey",getBLModule().getApiKey());
                request.fire();

            }else{

                preHideProgressWheel();
                showErrorMessage(getString(R.string.mf_particle_member_profile_error_title),
                        getString(R.string.mf_particle_member_profile_error_description),
                       false);
            }
    }


    /**
     * Adds the Legend auth details to the base event. tokenExpireTime is in seconds and is
     * multiplied by 1000 for Date's milliseconds; for example 60 becomes 60000 ms, one minute
     * after the epoch, before being formatted as ISO 8601.
     */
    public KinesisEventLog getEventLoggerForRequest(LegendBaseRequest request){

        KinesisEventLog eventLog = getEventLogger();

        if(request != null){
            eventLog.addHeaderParam("authType",request.authType);

            if(request.tokenExpireTime != null){
                Date date = new Date(request.tokenExpireTime.longValue() * 1000L);
                eventLog.addHeaderParam("tokenExpiry", DateUtils.getISO8601StringFromDate(date));
            }
        }

        return eventLog;
    }

    @Override
    public KinesisEventLog getEventLogger(){
        KinesisEventLog eventLog = new KinesisEventLog();
        eventLog.setModule(getModule());
        eventLog.addHeaderParam("externalIdentityProvider", getModule().getProviderIdAsString());
        eventLog.setSourceInfo(getSourceInfo());
        AppUser externalUser = AppUser.getFirstExternalUserForCurrentAccount();
        if(externalUser != null) {
            eventLog.addHeaderParam("externalIdentityId", externalUser.getMemberId());
        }
        return eventLog;
    }


    /**
     * Looks the flash message view up again and stores it in the field that the other error paths
     * use. A null title or subtitle leaves the view's earlier text in place. Every call in this
     * class passes false for isTryAgain, so the button is hidden.
     */
    public void showErrorMessage(String title,String subTitle,boolean isTryAgain){

        flashMessage = findViewById(R.id.flash_message);

        if(title != null){
            flashMessage.setTitleText(title);
        }

        if(subTitle != null){
            flashMessage.setSubTitleText(subTitle);
        }

        if(isTryAgain){
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage message) {
                    flashMessage.hide(true);
                    prepareUser();
                }
            });
        }else{
            flashMessage.hideButton();
        }

        flashMessage.present();

    }



    /**
     * Casts contextModule only when it matches the type; callers get null for any other module or
     * when none has been fetched yet.
     */
    public LegendModule getLegendModule(){
        if(contextModule instanceof LegendModule){
            return (LegendModule) contextModule;
        }
        return null;
    }

    public BLModule getBLModule(){
        if(contextModule instanceof BLModule){
            return (BLModule) contextModule;
        }
        return null;
    }

    /**
     * Stored user for the Legend module's provider id, or null when contextModule is not a Legend
     * module.
     */
    public AppUser getLegendUser(){
        if(getLegendModule() != null){
            return AppUser.getUserByProviderId(getLegendModule().getProviderIdAsString());
        }
        return null;
    }

    /**
     * Stored user for the BL module's provider id; updateUser reads the BL credentials from this
     * user.
     */
    public AppUser getBLUser(){
        if(getBLModule() != null){
            return AppUser.getUserByProviderId(getBLModule().getProviderIdAsString());
        }
        return null;
    }


}

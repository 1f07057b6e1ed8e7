/*
 * Drives a login screen for an external identity provider and, once the provider accepts the
 * credentials, carries the user through a chain of backend calls before closing. A submit
 * validates both fields, then fires an ESLoginRequest whose listener stores the returned AppUser
 * in the appUser field. slLogin registers that user through SLLoginUserApi, and syncUser then adds
 * the account through GSAddUserAccountApi. logSyncUser records the login and closeActivity ends
 * the screen, reporting success to the licence check when the intent asked for it. Register and
 * reset-password buttons fetch a URL and open it in a web view, and each error path hides the
 * progress wheel and shows a dialog.
 */
package com.albelix.esWeb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albelix.accounts.SLLoginUserApi;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.api.MFSyncPartnerProfileRequest;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.api.GSAddUserAccountApi;
import com.albelix.gsClass.api.LogGsLoginApi;
import com.albelix.membership.MFPartnerProfileRequest;
import com.albelix.modal.AppUser;
import com.albelix.module.ESWebModule;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Expects to be started through call so that getModule yields an ESWebModule, and shares appUser
 * and usernameText between the network callbacks.
 */
public class ESLoginActivity extends BaseActivity {

    /**
     * Request code passed to startActivityForResult in call, so the launching activity can match
     * this screen's result in onActivityResult.
     */
    public static final int ES_LOGIN_REQUEST_FLAG = 112;
    /**
     * Username of the last submit, kept because the login error callback receives no user and
     * still needs it for the error event.
     */
    private String usernameText;
    /**
     * Set only by a successful login response; slLogin, syncUser and logSyncUser all read it, so
     * they must run after that response.
     */
    private AppUser appUser;
    /**
     * Checks the username first, then the password, stopping at the first empty one: for example,
     * username "a" with an empty password marks the password field, focuses it and reopens the
     * keyboard without sending any request.
     */
    private void didSubmitLogin(){
        EditText usernameView = getUserNameView();
        String username = usernameView.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(username==null || username.length()==0){
            usernameView.setError(getString(R.string.es_activity_login_username_mandatory_error));
            usernameView.requestFocus();
            imm.showSoftInput(usernameView, InputMethodManager.SHOW_IMPLICIT);
            return;
        }
        EditText passwordView = getPasswordView();
        String password = passwordView.getText().toString();
        if(password==null || password.length()==0){
            passwordView.setError(getString(R.string.es_activity_login_password_mandatory_error));
            passwordView.requestFocus();
            imm.showSoftInput(passwordView, InputMethodManager.SHOW_IMPLICIT);
            return;
        }
        // Both fields are dismissed from the keyboard before the request so the progress wheel is
        // not hidden behind it.
        imm.hideSoftInputFromWindow(usernameView.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
        postSubmit(username, password);
        // The wheel is hidden only on error paths; on success the chain ends in closeActivity,
        // which finishes the screen.
        showProgressWheel();
    }


    /**
     * Wraps the module as ESWebModule, because getModule casts back to that type.
     */
    public static void call(Activity activity, Module module){
        Intent screen = new Intent(activity, ESLoginActivity.class);
        screen.putExtra("Module_PARCEL_KEY", Parcels.wrap(ESWebModule.class, module));
        activity.startActivityForResult(screen, ES_LOGIN_REQUEST_FLAG);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
     
        setContentView(R.layout.es_activity_login);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle(getString(R.string.es_login));

        Button loginButton = (Button)findViewById(R.id.gs_login_btn_login);
        // The button and the keyboard's Done action both end in didSubmitLogin, so validation is
        // the same for either path.
        loginButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view){
                didSubmitLogin();
            }
        });
        EditText passwordView = getPasswordView();
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if(actionId == EditorInfo.IME_ACTION_DONE){
                    didSubmitLogin();
                }
                // Returning false leaves the editor action unconsumed, so the system's default
                // handling for Done still runs after the submit.
                return false;
            }
        });
        Button registerButton = (Button)findViewById(R.id.register_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRegisterDeepLink();
            }
        });

        Button resetPWButton = (Button)findViewById(R.id.reset_password_btn);
        resetPWButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getResetPasswordDeepLink();
            }
        });
        // A deep link can prefill the username through a JSON params string whose "u" key holds
        // the name.
        if(deepLinkInfo != null && deepLinkInfo.getParams()!=null && deepLinkInfo.getParams().length()>0){
            try {
                JSONObject jsonObject = new JSONObject(deepLinkInfo.getParams());
                // getString throws JSONException when "u" is absent or the params are not JSON;
                // the catch below just logs it and leaves the field empty.
                String userName = jsonObject.getString("u");
                if(userName!=null){
                    setUserName(userName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the deep-link step, so a stored user for this provider overwrites any
        // username the link supplied.
        String providerId = getModule().getProviderIdAsString();
        if(providerId!=null){
            try{
                AppUser appUser = AppUser.getUserByProviderId(providerId);
                if(appUser!=null){
                    String userName = appUser.getUserName();
                    if(userName!=null){
                        setUserName(userName);
                    }
                }
            }catch (Exception e){
                
            }
            
        }
        
    }

    @Override
    public void onBackPressed() {
        // The superclass handles the back press first; the licence check is then told the login
        // did not succeed.
        super.onBackPressed();
        // report an unsuccessful login to the licence check
        if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)){
            // Only screens launched with the licence-check flag emit on loggedInSuccessfully, so a
            // plain login screen notifies nobody.
            Config.getInstance().loggedInSuccessfully.onNext(false);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            // Up/Home reports failure the same way as the back button before finishing the screen.
            case android.R.id.home: {
                // report an unsuccessful login to the licence check
                if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)){
                    Config.getInstance().loggedInSuccessfully.onNext(false);
                }
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public ESWebModule getModule() {
        // Narrows the superclass module to ESWebModule; call always wraps it as that type, and
        // another module type would make this cast throw.
        return (ESWebModule)(super.getModule());
    }

    /**
     * Fills the username field; used by onCreate for both the deep-link and the stored-user
     * prefill.
     */
    private void setUserName(String userName) {
        EditText userNameField=null;
        try {
            userNameField =  (EditText)findViewById(R.id.gs_login_username);
        } catch (Exception e) {
            userNameField = null;
        }
        userNameField.setText(userName);
    }

    /**
     * Returns the username field, or null when finding or casting it throws.
     */
    private EditText getUserNameView(){
        EditText userNameField=null;
        try {
            userNameField =  (EditText)findViewById(R.id.gs_login_username);
        } catch (Exception e) {
            userNameField = null;
        }
        return userNameField;
    }
    /**
     * Returns the password field, or null when finding or casting it throws.
     */
    private EditText getPasswordView(){
        EditText passwordField=null;
        try {
           passwordField =  (EditText)findViewById(R.id.gs_login_password);
        } catch (Exception e) {
          passwordField = null;
        }
        return passwordField;
    }

    /**
     * Records the username for error logging, then sends the credentials to the module's auth URL.
     */
    private void postSubmit(String username, String password){
        usernameText = username;
        // The local name shadows the listener field, so this.loginRequest is needed to pass the
        // listener rather than the new request.
        ESLoginRequest loginRequest = new ESLoginRequest(getModule().getAuthUrl(),this.loginRequest);
        loginRequest.setUsername(username);
        loginRequest.setPassword(password);
        loginRequest.debug =true;
        // The provider id goes with the request so the response can be tied to this module's
        // identity provider.
        loginRequest.providerId = getModule().getProviderIdAsString();
        loginRequest.fire();
    }

    /**
     * Handles the credential check. Success starts the backend login chain, and failure leaves the
     * user on the form with a dialog.
     */
    BaseApiClient.Listener loginRequest = new BaseApiClient.Listener<AppUser>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, AppUser response) {
            runOnUiThread(new Runnable(){
                public void run(){

                    // Stored before slLogin, which returns without doing anything while appUser is
                    // null.
                    appUser = response;
                    // Starts the chain before the success event is logged; the chain's later calls
                    // answer through their own callbacks.
                    slLogin();
                    KinesisEventLog eventLog = getEventLogger();
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.ES_LOGIN_SUCCESS.getValue());
                    eventLog.setModule(getModule());
                    eventLog.addHeaderParam("externalIdentityProvider", getModule().getProviderIdAsString());
                    eventLog.addHeaderParam("externalIdentityId", response.getMemberId());
                    eventLog.addHeaderParam("username", response.getUserName());
                    eventLog.addHeaderParam("sourceId", null);
                    eventLog.addApiParam("success", true);
                    // The event records status 200 and the request's execution time as its
                    // duration rather than values read from a response.
                    eventLog.addApiParam("httpStatus", 200);
                    eventLog.addApiParam("body", null);
                    eventLog.addApiParam("params", null);
                    eventLog.addApiParam("url", getModule().getAuthUrl());
                    eventLog.addApiParam("duration", request.getExecutionTime());
                    // Each event here is saved and then submitted, in that order.
                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
        @Override
        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable(){
                public void run(){
                    // The wheel is hidden before the dialog so the user can act on the form again.
                    hideProgressWheel(true);
                    ESLoginRequest loginRequest = (ESLoginRequest) request;
                    // The dialog's title and message come straight from the server error.
                    LoginErrorDialog dialog = LoginErrorDialog.newInstance(error.getTitle(), error.getDescription());
                    dialog.show(getFragmentManager(), "loginError");
                    KinesisEventLog eventLog = getEventLogger();
                    eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.ES_LOGIN_ERROR.getValue());
                    eventLog.setModule(getModule());
                    eventLog.addHeaderParam("externalIdentityProvider", getModule().getProviderIdAsString());
                    eventLog.addHeaderParam("sourceId", null);
                    eventLog.addApiParam("url",getModule().getAuthUrl());
                    // Uses the stored usernameText because the error path has no AppUser to read a
                    // name from.
                    eventLog.addHeaderParam("username", usernameText);
                    eventLog.addApiParam("duration", request.getExecutionTime());
                    eventLog.setApiError(error);
                    eventLog.addApiParam("body",null);
                    eventLog.addApiParam("params",null);
                    eventLog.save();
                    eventLog.submit();
                }
            });

        }
    };

    /**
     * Opens the registration page returned by ESRegisterUrlRequest.
     */
    BaseApiClient.Listener registerListner = new BaseApiClient.Listener<ESRegisterUrlRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final ESRegisterUrlRequest response) {
            runOnUiThread(new Runnable(){
                public void run(){
                    // The wheel is hidden in every case, but nothing opens when the module or the
                    // returned URL is null.
                    hideProgressWheel(true);
                    if(getModule() !=null){
                        if(response.getRegisterUrl() !=null){
                            Intent screen = new Intent(ESLoginActivity.this, ActivityWebView.class);
                            // A fresh WebModule carries the title and the URL into ActivityWebView
                            // under the same extra key that call uses.
                            WebModule module = new WebModule();
                            module.setName(getString(R.string.es_register));
                            module.setWebViewUrl(response.getRegisterUrl());
                            screen.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, module));
                            startActivity(screen);
                        }
                    }

                }
            });
        }
        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable(){
                public void run(){
                    hideProgressWheel(true);
                    LoginErrorDialog dialog = LoginErrorDialog.newInstance(error.getTitle(), error.getDescription());
                    dialog.show(getFragmentManager(), "registerError");

                }
            });

        }
    };

    /**
     * Mirrors registerListner for the reset-password URL, with its own title and dialog tag.
     */
    BaseApiClient.Listener resetPWListner = new BaseApiClient.Listener<ESResetPasswordUrlRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, final ESResetPasswordUrlRequest response) {
            runOnUiThread(new Runnable(){
                public void run(){
                    hideProgressWheel(true);
                    if(getModule() !=null){
                        if(response.getResetPWUrl() !=null){
                            Intent screen = new Intent(ESLoginActivity.this, ActivityWebView.class);
                            WebModule module = new WebModule();
                            module.setName(getString(R.string.es_reset_password));
                            module.setWebViewUrl(response.getResetPWUrl());
                            screen.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, module));
                            startActivity(screen);
                        }
                    }

                }
            });
        }
        @Override
        public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
            runOnUiThread(new Runnable(){
                public void run(){
                    hideProgressWheel(true);
                    LoginErrorDialog dialog = LoginErrorDialog.newInstance(error.getTitle(), error.getDescription());
                    dialog.show(getFragmentManager(), "resetPWError");

                }
            });

        }
    };

    /**
     * SL log in user.
     */
    protected void slLogin(){
        // Does nothing until a login response has set appUser.
        if(appUser != null)
        {
            SLLoginUserApi apiClient = new SLLoginUserApi(new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(final SLApiClient client, final Object response) {
                    runOnUiThread(new Runnable(){
                        public void run(){
                            try{
                                // Any exception from the cast, the save or the sync is caught, so
                                // afterLogin and the success event still run.
                                AppUser user = (AppUser) response;
                                // Copies the backend member id into the provider user's MF user id
                                // and saves it, linking the two identities locally.
                                appUser.setMfUserId(user.getMemberId());
                                appUser.save();
                                if(user !=null) {
                                    syncUser();
                                }
                            }catch (Exception e){}
                            SLLoginUserApi.afterLogin();
                            KinesisEventLog eventLog = getEventLogger();
                            eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.SL_LOGIN_USER_SUCCESS.getValue());
                            eventLog.setSLApiDetails(client, true);
                            eventLog.addHeaderParam("sourceId", null);
                            eventLog.save();
                            eventLog.submit();
                        }
                    });
                }

                @Override
                public void onErrorResponse(final SLApiClient client, final MFResponseError error) {
                    runOnUiThread(new Runnable(){
                        public void run(){
                            // On failure the wheel is hidden and the screen stays open; no sync or
                            // close follows.
                            hideProgressWheel(true);
                            try {
                                showDialog(error.getTitle(), error.getDescription());
                            } catch (IllegalArgumentException | IllegalStateException ex) {
                                // ignore failures to show the dialog
                            }
                            KinesisEventLog eventLog = getEventLogger();
                            eventLog.setApiError(error);
                            eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.SL_LOGIN_USER_FAILED.getValue());
                            eventLog.addHeaderParam("sourceId", null);
                            eventLog.setSLApiDetails(client, false);
                            eventLog.save();
                            eventLog.submit();
                        }
                    });
                }
            });
            // The "id" field is sent only when an account is already signed in for the current
            // account, so a first login omits it.
            AppUser user = AppUser.getMFUserForCurrentAccount();
            if(user!=null) {
                apiClient.addBodyParam("id", user.getMemberId());
            }
            try {
                JSONObject externalIdentityObject = new JSONObject();
                // The external identity is the provider's member id, typed with the fixed value 1.
                externalIdentityObject.put("id",appUser.getMemberId());
                Module tempModule = getModule();
                // The providerId key is added only when the module has a provider id, but its
                // value is read from appUser.
                if(tempModule!=null && tempModule.getProviderIdAsString()!=null) {
                    externalIdentityObject.put("providerId", appUser.getProviderId());
                }
                externalIdentityObject.put("type", 1);
               
                apiClient.addBodyParam("externalIdentity", externalIdentityObject);
            } catch (JSONException e) {
                // current user Json should be well formatted.
            }
            try {
                // Sends the provider username as the profile's username.
                JSONObject profileObject = new JSONObject();
                profileObject.put("username",appUser.getUserName());
                apiClient.addBodyParam("profile", profileObject);
            } catch (JSONException e) {
                // current user Json should be well formatted.
            }
            // The request is fired only after all body params are added, so the fields must be set
            // before this line.
            apiClient.fire();
        }
    }

    /**
     * Fetches the partner profile for the given user from the module's provider and the default
     * club, then passes it on to syncProfile. The parameter shadows the appUser field.
     */
    protected void fetchProfileToSync(final AppUser appUser) {
        MFPartnerProfileRequest apiClient = new MFPartnerProfileRequest(getModule().getProviderIdAsString(), Config.getInstance().getDefaultClubId(), new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient client, final Object response) {
                runOnUiThread(new Runnable(){
                    public void run(){

                        MFPartnerProfileRequest profileRequest = (MFPartnerProfileRequest) client;
                        JSONObject profileResponse = profileRequest.profileResponse;
                        // On success the fetched JSON is pushed to the user's MF id, and
                        // syncProfile then moves on to syncUser.
                        syncProfile(appUser.getMfUserId(),profileResponse);

                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.MF_PROFILE_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.setSLApiDetails(client,true);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable(){
                    public void run(){

                        // A failed fetch skips the profile sync but still continues to syncUser,
                        // so the chain is not broken.
                        syncUser();
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.MF_PROFILE_FAILURE.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.setSLApiDetails(client,false);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });
        // Credentials are sent only when a user is given; providerId and clubId are always sent,
        // with clubId as a string.
        if(appUser != null) {
            apiClient.addBodyParam("username", appUser.getUserName());
            apiClient.addBodyParam("password", appUser.getPassword());
        }
        apiClient.addBodyParam("providerId", getModule().getProviderIdAsString());
        apiClient.addBodyParam("clubId", String.valueOf(Config.getInstance().getDefaultClubId()));
        apiClient.addBodyParam("synProfile", true);
        apiClient.fire();
    }

    /**
     * Pushes a partner profile to the backend for userId. Both outcomes continue to syncUser, so a
     * sync failure is only logged.
     */
    protected void syncProfile(String userId, JSONObject partnerProfile) {
        MFSyncPartnerProfileRequest apiClient = new MFSyncPartnerProfileRequest(userId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient client, final Object response) {
                runOnUiThread(new Runnable(){
                    public void run(){
                        syncUser();
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.MF_PROFILE_SYNC_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.setSLApiDetails(client, true);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable(){
                    public void run(){
                        syncUser();
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType",KinesisEventLog.ServerLogEventType.MF_PROFILE_SYNC_FAILURE.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.setSLApiDetails(client, false);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });
        // The profile JSON goes in the body under "partnerProfile".
        apiClient.addBodyParam("partnerProfile", partnerProfile);
        apiClient.fire();
    }

    /**
     * Error dialog whose title and message live in the fragment arguments, so they are still there
     * when the system recreates the fragment.
     */
    public static class LoginErrorDialog extends DialogFragment {

        public static LoginErrorDialog newInstance(String title, String text) {
            LoginErrorDialog f = new LoginErrorDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", text);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Reads the values newInstance stored; creating the fragment without newInstance
            // leaves getArguments null.
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                // Reopens the keyboard only when the host is an ESLoginActivity,
                                // so the dialog can be shown from another screen.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // reopen the keyboard for the username field
                                    if(getActivity() instanceof ESLoginActivity){
                                        ((ESLoginActivity)getActivity()).doPositiveClick();
                                    }
                                }
                            }
                    )
                    .create();
        }

    }

    /**
     * Asks for the keyboard on the username field as an implicit request, which the system may
     * decline.
     */
    public void doPositiveClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getUserNameView(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Shows the wheel and asks for the registration URL for this module's id; registerListner
     * hides the wheel and opens the page.
     */
    public void getRegisterDeepLink(){
          showProgressWheel();
        ESRegisterUrlRequest request = new ESRegisterUrlRequest(registerListner);
        request.addParam("moduleId",getModule().getId());
        request.debug =true;
        request.fire();
    }

    /**
     * Same flow as getRegisterDeepLink, handled by resetPWListner.
     */
    public void getResetPasswordDeepLink(){
        showProgressWheel();
        ESResetPasswordUrlRequest request = new ESResetPasswordUrlRequest(resetPWListner);
        request.addParam("moduleId",getModule().getId());
        request.debug =true;
        request.fire();
    }

    /**
     * Adds the logged in {@link AppUser} account through {@link GSAddUserAccountApi}.
     */
    private void syncUser(){
       // Success moves on to logSyncUser, while failure closes the screen at once and skips the
       // login log.
       GSAddUserAccountApi syncGSUserApi = new GSAddUserAccountApi(new BaseApiClient.Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Object response) {
                // on sync sucess we dont care about response.
                // send user login action
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        logSyncUser();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError e) {
                // on sync failed we dont care about failure
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }
        });
        // Needs appUser to be set, since its member id and username are read here.
        syncGSUserApi.addParam("externalId",appUser.getMemberId());
        if(getModule()!=null){
            // Unlike logSyncUser, providerId is added only when a module is present.
            syncGSUserApi.addParam("providerId",getModule().getIdentityProviderId());
        }
        syncGSUserApi.addParam("username",appUser.getUserName());
        // The source type comes from the base activity's source info.
        syncGSUserApi.addParam("sourceType",getSourceInfo().getSourceType());
        syncGSUserApi.fire();

    }


    /**
     * Logs the login after the user sync, then closes the screen.
     */
    protected void logSyncUser(){

        // Both outcomes end in closeActivity, so a failed log never keeps the user on this screen.
        LogGsLoginApi logGsLoginApi = new LogGsLoginApi(new BaseApiClient.Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, Object response) {
                // the response is not needed
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, MFResponseError e) {
                // a failure is ignored
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeActivity();
                    }
                });
            }
        });
        logGsLoginApi.addParam("externalId",appUser.getMemberId());
        // Reads the module without a null check, unlike syncUser.
        logGsLoginApi.addParam("providerId",getModule().getIdentityProviderId());
        logGsLoginApi.addParam("username",appUser.getUserName());
        logGsLoginApi.addParam("sourceType",getSourceInfo().getSourceType());
        logGsLoginApi.fire();

    }

    /**
     * Close Login Activity.
     */
    private void closeActivity() {
        // Success is reported to the licence check only when the intent carried the flag, matching
        // the failure reports in onBackPressed and Home.
        if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)){
            Config.getInstance().loggedInSuccessfully.onNext(true);
        }
        // The caller receives result code 4 with an empty intent, and finish returns control to
        // it.
        setResult(4, new Intent());
        finish();
    }
}

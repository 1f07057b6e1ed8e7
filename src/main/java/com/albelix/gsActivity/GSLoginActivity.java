/*
 * Runs the sign-in screen for a partner booking module, then chains several server calls after a
 * successful login. On start it works out the module's identity provider id, fetching it when it
 * is absent. It then loads global login settings that adapt the username and password fields. Each
 * later step is started from the previous step's callback: partner login, a second account login,
 * linking the external account, fetching the partner profile, then syncing it, and every outcome
 * of that last stage ends in finishActivity. The userObj, providedId, username and password fields
 * carry state between steps, and results reach the caller through setResult and, in a
 * licence-check flow, through the shared loggedInSuccessfully subject.
 */
package com.albelix.gsActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.albelix.accounts.SLLoginUserApi;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.api.MFSyncPartnerProfileRequest;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.api.GSGlobalInfoApi;
import com.albelix.gsActivity.api.GSLogin;
import com.albelix.gsActivity.api.GSModuleTypeApi;
import com.albelix.gsActivity.entity.ActivitySite;
import com.albelix.gsActivity.entity.GSModuleTypeInfo;
import com.albelix.gsActivity.serializer.GlobalInfoSerializer;
import com.albelix.gsClass.GSBaseActivity;
import com.albelix.gsClass.api.GSAddUserAccountApi;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.gsClass.modal.GSLoginButton;
import com.albelix.gsClass.modal.GSLoginSettings;
import com.albelix.membership.MFPartnerProfileRequest;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LogoutManager;

import de.fenvemex.android.utils.YesCancelDialog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * call() packs the module under Module_PARCEL_KEY and the site under SITE_PARCEL_KEY; getModule()
 * and sourceInfo are inherited from GSBaseActivity, since neither is declared here.
 */
public class GSLoginActivity extends GSBaseActivity {

    /**
     * Result code that finishActivity passes to setResult on success; it pairs with the request
     * code below, which call() uses to start the screen.
     */
    public static final int GS_ACTIVITY_LOGIN_RESULT_SUCCESS = 4;
    public static final int GS_LOGIN_REQUEST_FLAG = 111;
    /**
     * Extra key under which finishActivity returns the logged-in user's access token to the
     * caller.
     */
    public static final String GS_TOKEN_RESULT = "GS_TOKEN";

    private ActivitySite site;
    private AppUser userObj;
    private String infoString;
    /**
     * Set when the "forceLogout" extra equals the string "1"; the stored provider user is cleared
     * at that moment in onCreate.
     */
    private boolean forceLogout = false;
    /**
     * Filled by the global info callback; loadPendingTask fetches it only while this is still
     * null.
     */
    private GSGlobalInfo globalInfo;
    /**
     * Layout slots for configurable extra buttons, filled in list order; their count caps how many
     * GSLoginSettings buttons appear, so six configured buttons would show only the first four.
     */
    private static final int[] buttonIds = {R.id.gs_login_btn1, R.id.gs_login_btn2, R.id.gs_login_btn3, R.id.gs_login_btn4};
    /**
     * Credentials of the latest submit, assigned in postSubmit and copied onto the user object
     * returned by the partner login.
     */
    private String username;
    private String password;
    /**
     * Identity provider id: null means not yet known and makes loadPendingTask ask the server,
     * while 0 marks a failed lookup and is left out of syncUserId's request because that step
     * needs a value above zero.
     */
    private Integer providedId = null;

    /**
     * Starts this screen for a result with request code 111; the module is wrapped with Parceler
     * and the site goes in as a Parcelable extra.
     */
    public static void call(Activity fromActivity, Module module, ActivitySite site) {
        Intent loginIntent = new Intent(fromActivity, GSLoginActivity.class);
        loginIntent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class,module));
        loginIntent.putExtra("SITE_PARCEL_KEY", site);
        fromActivity.startActivityForResult(loginIntent, GS_LOGIN_REQUEST_FLAG);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In a licence-check flow the action-bar home button reports a failed login to
        // loggedInSuccessfully before the normal up handling runs.
        if(item.getItemId()==android.R.id.home){
            if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)){
                Config.getInstance().loggedInSuccessfully.onNext(false);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        site  = extras.getParcelable("SITE_PARCEL_KEY");
        infoString = extras.getString("msg");
        String forceLogoutFlag = extras.getString("forceLogout");

        // Only a positive provider id from the module is taken; 0 or below leaves providedId null,
        // so loadPendingTask fetches it from the server.
        if(getModule()!=null && getModule().getIdentityProviderId()>0){
            providedId = getModule().getIdentityProviderId();
        }
        
        // A forced logout ends the session and deletes the stored user for this provider before
        // the form is shown, but only when the provider id is already known from the module.
        if(forceLogoutFlag!=null && forceLogoutFlag.equals("1")){
            forceLogout = true;
            if(providedId!=null){
                LogoutManager.logout(getModule().getProviderIdAsString(),null);
                AppUser.removeUserByProvider(getModule().getProviderIdAsString());

            }
        }

        setContentView(R.layout.gs_activity_booking_login);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle(getString(R.string.GS_LOGINVIEW_TITLE));

        // The login button and the keyboard's Done action on the password field both lead to
        // didSubmitLogin.
        Button loginButton = (Button)findViewById(R.id.gs_login_btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                didSubmitLogin();
            }
        });

        getPasswordView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The listener always returns false, so the editor action is not consumed and the
                // keyboard's default Done handling still runs after the submit starts.
                Boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    didSubmitLogin();
                }
                return ret;
            }
        });

        // Extra buttons and the optional info message are set up before the network bootstrap in
        // loadPendingTask begins.
        addExtraButtons();
        if(infoString!=null && infoString.length()>0){
            showInfoMessage();
        }
        loadPendingTask();
    }

    /**
     * Two-pass bootstrap: with no provider id it requests module type info, whose callbacks set
     * providedId and call back here; on that second pass it loads global info. Example: module id
     * 0 leaves providedId null, the type request fails, providedId becomes 0, and the second pass
     * shows the wheel and fetches global info.
     */
    private void loadPendingTask(){
        if(providedId==null){
            getGSModuleTypeInfo();
        }else if(globalInfo==null){
            showProgressWheel();
            getGlobalInfoFromServer();
        }
    }

    /**
     * Shows the caller-supplied "msg" extra; the OK handler is empty because an AlertDialog button
     * dismisses the dialog on its own.
     */
    private void showInfoMessage(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(infoString)
                .setTitle(R.string.login);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Fills the optional header text and up to four link buttons from GSLoginSettings; buttons
     * whose slots get no entry keep their layout visibility.
     */
    public void addExtraButtons(){
        ArrayList<GSLoginButton> loginButtons = GSLoginSettings.getInstance().getButtons();

        if(GSLoginSettings.getInstance().getLoginText()!=null){
            TextView textView = findViewById(R.id.title_view);
            textView.setText(GSLoginSettings.getInstance().getLoginText());
            textView.setVisibility(View.VISIBLE);

        }


        if(loginButtons!=null ){
            int i=0;
            for (final GSLoginButton button : loginButtons) {
                // Stops once every layout slot is used, so further configured buttons are ignored.
                if (i >= buttonIds.length) {
                    break;
                }
                Button btn = findViewById(buttonIds[i]);
                btn.setText(button.getLabel());
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent webViewIntent = new Intent(view.getContext(), ActivityWebView.class);
                        // A URL that contains "#openexternal" anywhere opens in an outside app
                        // through ACTION_VIEW with the whole URL, marker included; any other URL
                        // loads in the in-app web view through a temporary WebModule named after
                        // the button label.
                        if (button.getUrl().contains("#openexternal")) {
                            Intent openURL = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getUrl()));
                            view.getContext().startActivity(openURL);

                        } else {

                            WebModule m = new WebModule();
                            m.setName(button.getLabel());
                            m.setWebViewUrl(button.getUrl());
                            webViewIntent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, m));
                            view.getContext().startActivity(webViewIntent);
                        }
                    }
                });
                i++;
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back press in a licence-check flow reports a failed login after the default back
        // handling has run.
        if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)){
            Config.getInstance().loggedInSuccessfully.onNext(false);
        }
    }

    /**
     * Checks the username first, then the password; on the first empty one it shows an error
     * toast, focuses that field and opens the keyboard. Only when both are non-empty does it send
     * the login and show the progress wheel.
     */
    private void didSubmitLogin() {

        // Any stored user for this provider is removed before every attempt, so a failed attempt
        // leaves none saved for it.
        if(providedId!=null){
            AppUser.removeUserByProvider(getModule().getProviderIdAsString());
        }
        EditText userName = getUserNameView();
        String userNameText = userName.getText().toString();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if(userNameText==null || userNameText.length()==0){
            showErrorToast(R.string.gs_activity_login_username_mandatory_error);
            userName.requestFocus();
            imm.showSoftInput(userName, InputMethodManager.SHOW_IMPLICIT);
            return;
        }

        EditText password = getPasswordView();
        String passwordText = password.getText().toString();
        if(passwordText==null || passwordText.length()==0){
            showErrorToast(R.string.gs_activity_login_password_mandatory_error);
            password.requestFocus();
            imm.showSoftInput(password, InputMethodManager.SHOW_IMPLICIT);
            return;
        }
        // Both fields' windows are asked to drop the keyboard before the progress wheel covers the
        // form.
        imm.hideSoftInputFromWindow(userName.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        postSubmit(userNameText, passwordText);
        showProgressWheel();
    }

    // server info ...
    private void getGlobalInfoFromServer() {
        GSGlobalInfoApi api = new GSGlobalInfoApi(new BaseApiClient.Listener<GlobalInfoSerializer>() {
            @Override
            public void onSuccessResponse(final BaseApiClient client, final GlobalInfoSerializer object) {
                // View changes run on the UI thread because the callback may arrive on another
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextInputLayout textInputLayout = (TextInputLayout)findViewById(R.id.gs_login_username_layout);
                        EditText username = getUserNameView();
                        // If the response carries no global info, the try blocks below throw and
                        // catch a NullPointerException, so the fields keep the layout's default
                        // input types and hints.
                        globalInfo = object.globalInfo;
                        if (globalInfo != null) {
                            boolean regEnabled = globalInfo.isAllowsSelfRegistration();
                        }
                        try {
                            int authUserKbType = globalInfo.authUserKbType;
                            // A bare email variation has no class bits, so it is combined with
                            // text class and no-suggestions: 0x20 becomes 0x1 | 0x20 | 0x80000 =
                            // 0x80021. Any other value is applied as the server sent it.
                            if (InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS == authUserKbType) {
                                username.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                            } else {
                                username.setInputType(authUserKbType);
                            }
                            textInputLayout.setHint(globalInfo.getAuthUserLabel());
                        }catch (Exception e){
                        }

                        TextInputLayout passwordLayout = (TextInputLayout)findViewById(R.id.gs_login_password_layout);
                        EditText loginPassword = getPasswordView();
                        try {
                            passwordLayout.setHint(globalInfo.getAuthPassLabel());
                            // The password variation is ORed with the server's keyboard type; for
                            // example a text class of 1 gives 1 | 0x80 = 0x81, a hidden text
                            // password field.
                            loginPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | globalInfo.authPassKbType);
                        } catch (Exception e) {
                        }

                        // Success is recorded twice: once through the GS log endpoint with the
                        // request URL, and once as a Kinesis event marked HTTP 200.
                        hideProgressWheel(true);
                        sendLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_GLOBAL_INFO_SUCCESS,client.getUrl());

                        KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest)client);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_GLOBAL_INFO_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.addApiParam("success", true);
                        eventLog.addApiParam("httpStatus", 200);
                        eventLog.save();
                        eventLog.submit();
                    }

                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient client, final MFResponseError e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the wheel hides and the form keeps its defaults; only the two
                        // logs are written, with no retry.
                        hideProgressWheel(true);
                        sendErrorLog(GSErrorLog.GSActivityLogTypes.ACTIVITY_GLOBAL_INFO_ERROR, e.getDescription(),client.getUrl());
                        KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest)client);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_GLOBAL_INFO_FAILURE.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.setApiError(e);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });
        api.fire();
    }

    private void getGSModuleTypeInfo() {
        GSModuleTypeApi api = new GSModuleTypeApi(new BaseApiClient.Listener<GSModuleTypeInfo>() {
            @Override
            public void onSuccessResponse(final BaseApiClient client, final GSModuleTypeInfo object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The id is also written back to the module, so later getModule() reads
                        // see it as well.
                        providedId = object.getIdentityProviderId();
                        getModule().setIdentityProviderId(providedId);
                        loadPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient client, final MFResponseError e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Failure stores 0 rather than leaving null, so the next loadPendingTask
                        // pass moves on to global info instead of repeating this request.
                        providedId=0;
                        loadPendingTask();
                    }
                });
            }
        });
        api.fire();

    }

    /**
     * Returns null instead of throwing when the lookup or cast fails; finishActivity guards its
     * use with a NullPointerException handler.
     */
    private EditText getUserNameView() {
        EditText v = null;
        try {
            v = (EditText)findViewById(R.id.gs_login_username);
        } catch (Exception e) {
        }
        return v;
    }
    private EditText getPasswordView() {
        EditText v = null;
        try {
            v = (EditText)findViewById(R.id.gs_login_password);
        } catch (Exception e) {
        }
        return v;
    }

    // post a login to the server ..
    private void postSubmit(final String username, final String password) {

        GSLogin login = new GSLogin(new BaseApiClient.Listener<AppUser>() {
            @Override
            public void onSuccessResponse(final BaseApiClient client, final AppUser object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The chain continues only with an active club that has an account id;
                        // otherwise the callback ends here and the progress wheel stays on.
                        Club club = Config.getInstance().getActiveClub();
                        if(club!=null && club.getAccountId()!=null){
                            AppUser appUserObj = object;
                            // Uses the credentials saved in the activity fields by postSubmit
                            // rather than this method's parameters.
                            appUserObj.setUserName(GSLoginActivity.this.username);
                            appUserObj.setPassword(GSLoginActivity.this.password);
                            appUserObj.setProviderId(getModule().getProviderIdAsString());
                            appUserObj.setAccountId(club.getAccountId());
                            userObj =  appUserObj;
                            KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest)client);
                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_LOGIN_SUCCESS.getValue());
                            eventLog.addHeaderParam("sourceId", null);
                            eventLog.addApiParam("success",true);
                            eventLog.addApiParam("httpStatus", 200);
                            eventLog.addApiParam("body", null);
                            eventLog.addHeaderParam("externalIdentityId", userObj.getMemberId());
                            eventLog.addHeaderParam("username", username);
                            eventLog.addApiParam("params", null);
                            // Only the part before any query string is logged: "a/b?x=1" gives
                            // "a/b", and a URL without '?' is kept whole.
                            eventLog.addApiParam("url", client.getUrl().split("\\?")[0]);
                            eventLog.save();
                            eventLog.submit();
                            // Passes control to the second login, which reads the userObj set just
                            // above.
                            slLogin();
                        }

                    }

                });
            }

            @Override
            public void onErrorResponse(final BaseApiClient client, final MFResponseError e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);

                        // Showing a fragment can throw IllegalStateException once the activity has
                        // saved its state; both caught exceptions just skip the dialog, and the
                        // failure log below is still written.
                        try {
                            DialogFragment df = LoginErrorDialog.newInstance(e.getTitle(), e.getDescription());
                            df.show(getFragmentManager(), "loginError");
                        } catch (IllegalArgumentException ex) {

                        } catch (IllegalStateException ise) {

                        }

                        KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest)client);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_LOGIN_FAILURE.getValue());
                        eventLog.addHeaderParam("username",username);
                        eventLog.addHeaderParam("sourceId", null);
                        eventLog.addApiParam("url",client.getUrl().split("\\?")[0]);
                        eventLog.setApiError(e);
                        eventLog.addApiParam("body", null);
                        eventLog.addApiParam("params",null);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });


        //Add the header/body parameters here ...
        if (GSApiCapabilities.getInstance().isAcceptsAuthViaHeader()) {
            login.addHeader("user", username);
            login.addHeader("pw", password);
        } else {
            login.addParam("user", username);
            login.addParam("pw", password);
        }

        // The provider id from the module selects which partner backend handles this login.
        login.providerId = getModule().getProviderIdAsString();

        login.fire();
        this.username = username;
        this.password = password;
    }

    /**
     * Second login for the app's own account; it runs only with a userObj. The body carries the
     * current account's own user id when one is stored, an externalIdentity object for the partner
     * member, and a profile holding the username.
     */
    private void slLogin() {
        if(userObj!=null){
        SLLoginUserApi api = new SLLoginUserApi(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient client, Object object) {
                try{
                    // This callback is not posted to the UI thread; any exception inside,
                    // including a failed cast, is swallowed, so the chain stops there and the
                    // wheel stays on.
                    AppUser mfAppUser = (AppUser) object;
                    if(mfAppUser!=null){
                        // The returned member id is stored and saved before afterLogin and
                        // syncUserId run, since the later profile steps read it from userObj.
                        userObj.setMfUserId(mfAppUser.getMemberId());
                        userObj.save();
                        SLLoginUserApi.afterLogin();
                        syncUserId();
                    }

                    KinesisEventLog eventLog = getEventLogger();
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SL_LOGIN_USER_SUCCESS.getValue());
                    eventLog.addHeaderParam("sourceId",null);
                    eventLog.addApiParam("body", null);
                    eventLog.addApiParam("params",null);
                    eventLog.addHeaderParam("memberId",userObj.getMemberId());
                    eventLog.addHeaderParam("externalIdentityId", userObj.getMemberId());
                    eventLog.setSLApiDetails(client, true);
                    eventLog.save();
                    eventLog.submit();
                }
                catch(Exception e){
                }
            }

            @Override
            public void onErrorResponse(final SLApiClient client, final MFResponseError error) {
                // The failure is logged first on the callback thread; only the wheel and the error
                // dialog are moved to the UI thread.
                KinesisEventLog eventLog = getEventLogger();
                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.SL_LOGIN_USER_FAILED.getValue());
                eventLog.addHeaderParam("sourceId",null);
                eventLog.setApiError(error);
                eventLog.setSLApiDetails(client, false);
                eventLog.addHeaderParam("memberId",userObj.getMemberId());
                eventLog.addHeaderParam("externalIdentityId", userObj.getMemberId());
                eventLog.addApiParam("body", null);
                eventLog.addApiParam("params",null);
                eventLog.save();
                eventLog.submit();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        try {
                            DialogFragment df = LoginErrorDialog.newInstance(error.getTitle(), error.getDescription());
                            df.show(getFragmentManager(), "loginError");
                        } catch (IllegalArgumentException ex) {

                        } catch (IllegalStateException ise) {

                        }
                    }
                });
            }
        });

        AppUser appUser = AppUser.getMFUserForCurrentAccount();
        if(appUser!=null){
            // SL user id of the current account
            api.addBodyParam("id", appUser.getMemberId());
            }
        JSONObject obj = new JSONObject();
        try {
            // Builds an object such as {"id": member id, "providerId": provider id, "type": 1};
            // providerId is included only when the module has a provider id string, and its value
            // comes from userObj, set from that same module.
            obj.put("id", userObj.getMemberId());
            com.albelix.module.Module module = getModule();
            if (module!=null && module.getProviderIdAsString()!=null){
                obj.put("providerId", userObj.getProviderId());
            }
            obj.put("type",1);
            api.addBodyParam("externalIdentity",obj);

        } catch (JSONException e) {
        }

            JSONObject json = new JSONObject();
            try {
                json.put("username", userObj.getUserName());
                api.addBodyParam("profile",json);
            } catch (JSONException e) {
            }
                // Fired only inside the userObj check above, after all three body parts are added.
                api.fire();


       }
    }

    /**
     * Requests the partner profile with the stored credentials, provider id and default club id,
     * asking for a profile sync; success passes the response on to syncProfile, failure logs and
     * finishes the screen.
     */
    protected void fetchProfileToSync(final AppUser user) {
        final MFPartnerProfileRequest profileRequest =   new MFPartnerProfileRequest(getModule().getProviderIdAsString(),
                Config.getInstance().getDefaultClubId(), new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient client, final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The profile is read from the request object's profileResponse field, not
                        // from the callback's object argument.
                        JSONObject profileResponse = ((MFPartnerProfileRequest) client).profileResponse;
                        syncProfile(user.getMfUserId(), profileResponse);
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.setSLApiDetails(client, true);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_FAILURE.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.setSLApiDetails(client, false);
                        eventLog.save();
                        eventLog.submit();
                        finishActivity();
                    }
                });

            }
        });
        if (user != null) {
            profileRequest.addBodyParam("username", user.getUserName());
            profileRequest.addBodyParam("password", user.getPassword());
        }
        profileRequest.addBodyParam("providerId", getModule().getProviderIdAsString());
        // The club id goes into the body as a string, for example 12 becomes "12", while the
        // constructor gets the raw value.
        profileRequest.addBodyParam("clubId", String.valueOf(Config.getInstance().getDefaultClubId()));
        profileRequest.addBodyParam("synProfile", true);
        profileRequest.fire();
    }

    /**
     * Posts the fetched partner profile for the given user id; success and failure are both logged
     * and both finish the screen, so a failed sync still completes the login.
     */
    protected void syncProfile(String profileId, JSONObject profileResponse) {
        MFSyncPartnerProfileRequest syncProfileRequest = new MFSyncPartnerProfileRequest(profileId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient client, final Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_SYNC_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.setSLApiDetails(client, true);
                        eventLog.save();
                        eventLog.submit();

                        finishActivity();

                    }
                });
            }

            @Override
            public void onErrorResponse(final SLApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_PROFILE_SYNC_FAILURE.getValue());
                        eventLog.addHeaderParam("sourceId",null);
                        eventLog.setSLApiDetails(client, false);
                        eventLog.save();
                        eventLog.submit();

                        finishActivity();

                    }
                });
            }
        });
        syncProfileRequest.addBodyParam("partnerProfile", profileResponse);
        syncProfileRequest.fire();
    }

    /**
     * Shows the "no user" info dialog.
     */
    private void login() {
        YesCancelDialog.showInfo(this, getString(R.string.GS_LOGINVIEW_MSGTITLE_NOUSER), getString(R.string.GS_LOGINVIEW_MSG_NOUSER));

    }

    /**
     * Links the partner member id to the account; both outcomes go on to fetchProfileToSync, and
     * only success also records the sync event with source NATURAL.
     */
    private void syncUserId(){
        GSAddUserAccountApi api = new GSAddUserAccountApi(new BaseApiClient.Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, Object object) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchProfileToSync(userObj);
                        logSyncUser(userObj,providedId,EventSourceType.NATURAL);
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchProfileToSync(userObj);
                    }
                });
            }
        });
        if(userObj!=null){
            api.addParam("externalId",userObj.getMemberId());

        }
        // A provider id of 0, set when the module type lookup failed, is left out of the request,
        // as is a null one.
        if(providedId!=null && providedId>0){
            api.addParam("providerId",providedId);
        }

        // The caller's source type is forwarded when known, with 4 sent otherwise.
        if(sourceInfo!=null) {
            api.addParam("sourceType",sourceInfo.getSourceType());
        } else {
            api.addParam("sourceType",4);
        }

        api.addParam("username",userObj.getUserName());
        api.fire();
    }

    /**
     * Last step of the chain: empties both fields, returns the access token under GS_TOKEN_RESULT
     * with result code 4, and in a licence-check flow emits true to loggedInSuccessfully.
     */
    private void finishActivity() {
        try{
            getUserNameView().setText(null);
            getPasswordView().setText(null);
        }catch (NullPointerException ex){

        }
        try {
            hideProgressWheel(true);
            Intent intentResult = new Intent();
            // A NullPointerException anywhere in this block, for example with no userObj, skips
            // the remaining steps, so no result is set and the screen stays open.
            intentResult.putExtra(GS_TOKEN_RESULT, userObj.getAccessToken());

            if(getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION,false)){
                Config.getInstance().loggedInSuccessfully.onNext(true);
            }

            setResult(GS_ACTIVITY_LOGIN_RESULT_SUCCESS, intentResult);
            // With source type 2 the screen stays up behind an indefinite snackbar and closes only
            // when OK is tapped; any other source, or none, closes it at once. The result is
            // already set in both cases.
            if(sourceInfo!=null && sourceInfo.getSourceType().intValue()== 2){
                ViewGroup viewGroup = findViewById(R.id.view_container);
                Snackbar snackbar = Snackbar.make(viewGroup,  getString(R.string.gs_you_have_successfully_logged_in), Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                snackbar.setActionTextColor(ContextCompat.getColor(this, R.color.slot_picker_slot_bg_booked_by_me));
                snackbar.show();
            }else {
                finish();
            }
        } catch (NullPointerException ex) {

        }
    }

    // positive response from dialog
    public void doPositiveClick() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        EditText username = getUserNameView();
        imm.showSoftInput(username, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Store logging infomation ...
     */
    private void sendLog(GSErrorLog.GSActivityLogTypes activityCode, String reqURL) {
        GSLogApi logAPI = new GSLogApi(null, activityCode);
        Module module = getModule();
        logAPI.addParam("rURL", reqURL);
        if (module != null) {
            logAPI.addParam("scopeId", getModule().getParam1());
            logAPI.addParam("mod", getModule().getId());
        }
        logAPI.fire();
    }

    /**
     * Store error log ....
     */
    private void sendErrorLog(GSErrorLog.GSActivityLogTypes activityCode, String err,String reqURL) {
        GSLogApi logAPI = new GSLogApi(null, activityCode);
        Module module = getModule();
        logAPI.addParam("err", err);
        logAPI.addParam("rURL", reqURL);

        if (module != null) {
            logAPI.addParam("scopeId", getModule().getParam1());
            logAPI.addParam("mod", getModule().getId());
        }
        logAPI.fire();

    }

    /**
     * Login Error Dialog .
     */
    public static class LoginErrorDialog extends DialogFragment {
        public static LoginErrorDialog newInstance(String title, String msg) {
            LoginErrorDialog f = new LoginErrorDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", msg);
            f.setArguments(args);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstance) {
            String title = getArguments().getString("title");
            String message = getArguments().getString("message");
            return new AlertDialog.Builder(getActivity()).setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // The cast assumes the dialog is hosted by GSLoginActivity;
                                    // the OK button closes the dialog and then hands focus back to
                                    // the username field.
                                    GSLoginActivity parent = (GSLoginActivity) getActivity();
                                    parent.doPositiveClick();
                                }
                            }).create();
        }
    }
}

/*
 * Provides a shared login screen that subclasses complete by supplying postSubmit, getUserName and
 * getUserId_2. onCreate inflates the layout and routes both the login button and the keyboard Done
 * action to didSubmitLogin. didSubmitLogin checks both fields, stores them, hides the keyboard and
 * calls postSubmit. When a subclass reports success through loginDidCompleted, syncUserId posts
 * the account link, and finishActivity then closes the screen with LOGIN_RESULT_SUCCESS whether
 * that post succeeded or failed. Up to four extra buttons from loginModal's settings open URLs and
 * log a custom-button event.
 */
package com.albelix.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.api.GSModuleTypeApi;
import com.albelix.gsActivity.entity.GSModuleTypeInfo;
import com.albelix.gsActivity.serializer.GlobalInfoSerializer;
import com.albelix.gsClass.api.GSAddUserAccountApi;
import com.albelix.gsClass.modal.GSLoginButton;
import com.albelix.gsClass.modal.GSLoginSettings;
import com.albelix.modal.AppUser;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.MFResponseFactory;

import java.util.ArrayList;

import org.parceler.Parcels;

public abstract class BaseLoginActivity extends BaseActivity {
    /**
     * Must be set before onCreate reaches addExtraButtons; otherwise no extra buttons or login
     * text appear.
     */
    protected LoginModal loginModal;
    public static final int LOGIN_REQUEST_FLAG = 112;
    /**
     * Result code passed to setResult in finishActivity.
     */
    public static final int LOGIN_RESULT_SUCCESS = 5;
    /**
     * Four fixed button slots. Configured buttons beyond the fourth are ignored.
     */
    private static final int[] buttonIds = {R.id.gs_login_btn1, R.id.gs_login_btn2, R.id.gs_login_btn3, R.id.gs_login_btn4};
    /**
     * Optional message from the "msg" intent extra, shown in a dialog only when non-empty.
     */
    private String infoString;
    /**
     * Holds the module's identity provider id when it is positive. getGSModuleTypeInfo can also
     * set it, using 0 on error.
     */
    private Integer providedId = null;
    protected String usernameText = null;
    protected String passwordText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            infoString = extras.getString("msg");
        }
        setContentView(R.layout.base_login_view);
        ActionBarUtils.setActionBar(this, true);
        this.updateActionBar();
        this.getActiveActionBar().setTitle(getString(R.string.GS_LOGINVIEW_TITLE));
        Button button = (Button) findViewById(R.id.gs_login_btn_login);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseLoginActivity.this.didSubmitLogin();
            }
        });
        EditText usernameView = this.getUserNameView();
        usernameView.setHint(getString(R.string.bl_username_hint));
        EditText passwordView = this.getPasswordView();
        passwordView.setHint(getString(R.string.bl_password_hint));
        passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    BaseLoginActivity.this.didSubmitLogin();
                }
                // Returning false leaves the event unconsumed, so the default Done handling still
                // runs after the submit.
                return false;
            }
        });
        this.addExtraButtons();

        if (infoString != null && infoString.length() > 0) {
            showInfoMessage();
        }

        // Only positive ids are taken; 0 or a negative id leaves providedId null.
        if (this.getModule() != null && this.getModule().getIdentityProviderId() > 0) {
            providedId = this.getModule().getIdentityProviderId();
        }
        this.loadPendingTask();
    }

    public void setLoginModal(LoginModal loginModal) {
        this.loginModal = loginModal;
    }

    public LoginModal getLoginModal() {
        return this.loginModal;
    }

    private void showInfoMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(infoString)
                .setTitle(R.string.login);

        // The OK button only dismisses the dialog.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void addExtraButtons() {
        if (loginModal != null && loginModal.getLoginSettings() != null) {
            // The global button list only gates the loop. The buttons actually shown come from
            // loginModal's own settings.
            ArrayList<GSLoginButton> buttons = GSLoginSettings.getInstance().getButtons();

            if (this.loginModal.getLoginSettings().getLoginText() != null) {
                TextView loginText = (TextView) this.findViewById(R.id.title_view);
                loginText.setText(this.loginModal.getLoginSettings().getLoginText());
                loginText.setVisibility(View.VISIBLE);
            }

            if (buttons != null) {
                int btnIndex = 0;
                // For example, five configured buttons fill slots btn1 to btn4, and the fifth is
                // skipped by the break.
                for (LoginViewButton button : loginModal.getLoginSettings().buttons) {
                    if (btnIndex >= buttonIds.length) {
                        break;
                    }
                    Button customButton = (Button) this.findViewById(buttonIds[btnIndex]);
                    customButton.setText(button.getLabel());
                    customButton.setVisibility(View.VISIBLE);
                    customButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A URL containing "#openexternal" is handed to an external app
                            // through ACTION_VIEW. Any other URL opens in ActivityWebView as a
                            // WebModule wrapped under "Module_PARCEL_KEY".
                            if (button.getUrl().contains("#openexternal")) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(button.getUrl()));
                                v.getContext().startActivity(intent);
                            } else {
                                Intent intent = new Intent(v.getContext(), ActivityWebView.class);
                                WebModule webView = new WebModule();
                                webView.setName(button.getLabel());
                                webView.setWebViewUrl(button.getUrl());
                                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, webView));
                                v.getContext().startActivity(intent);
                            }
                            // Logged after the target screen is launched, with the button label as
                            // buttonName. save is called before submit.
                            KinesisEventLog eventLog = getEventLogger();
                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.BL_LOGIN_CUSTOM_BUTTON_PRESSED.getValue());
                            eventLog.addBodyParam("buttonName", button.getLabel());
                            eventLog.save();
                            eventLog.submit();
                        }
                    });
                    btnIndex++;
                }
            }
        }
    }
    private void didSubmitLogin() {
        EditText usernameView = this.getUserNameView();
        // The username is trimmed, so "  bob " becomes "bob" and an entry of only spaces fails the
        // empty check.
        this.usernameText = usernameView.getText().toString().trim();
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        if (this.usernameText == null || this.usernameText.length() == 0) {
            this.showErrorToast(R.string.gs_activity_login_username_mandatory_error);
            usernameView.requestFocus();
            im.showSoftInput(usernameView, InputMethodManager.SHOW_IMPLICIT);
            return;
        }

        EditText passwordView = this.getPasswordView();
        // The password is not trimmed, so surrounding spaces are kept and only a truly empty field
        // is rejected.
        this.passwordText = passwordView.getText().toString();

        if (this.passwordText == null || this.passwordText.length() == 0) {
            this.showErrorToast(R.string.gs_activity_login_password_mandatory_error);
            passwordView.requestFocus();
            im.showSoftInput(passwordView, InputMethodManager.SHOW_IMPLICIT);
            return;
        }
        //Hide keyboard
        im.hideSoftInputFromWindow(usernameView.getWindowToken(), 0);
        // The keyboard is hidden through both fields' window tokens, since focus may be on either
        // one.
        im.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);

        // The subclass's submit step runs first, with usernameText and passwordText already
        // filled, and then the progress wheel is shown.
        this.postSubmit();
        showProgressWheel();
    }

    /**
     * Hides the progress wheel when a response arrives.
     */
    public void onSuccessResponse(MFResponseFactory factory, GlobalInfoSerializer infoSerializer) {

        TextInputLayout usernameLayout = (TextInputLayout) this.findViewById(R.id.gs_login_username_layout);
        EditText usernameView = getUserNameView();
        hideProgressWheel(true);
    }

    public void onErrorResponse(MFResponseFactory.GSResponseError error) {
        hideProgressWheel(true);

    }

    /**
     * Both outcomes switch to the UI thread before touching providedId and calling
     * loadPendingTask. An error sets providedId to 0 rather than leaving it null.
     */
    private void getGSModuleTypeInfo() {
        new GSModuleTypeApi(new BaseApiClient.Listener<GSModuleTypeInfo>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, GSModuleTypeInfo response) {
                BaseLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        providedId = response.getIdentityProviderId();
                        loadPendingTask();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                BaseLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        providedId = 0;
                        loadPendingTask();
                    }
                });
            }
        }).fire();
    }

    private void loadPendingTask() {
    }

    /**
     * Returns null when the view is missing or is not an EditText, because any exception from the
     * cast is swallowed.
     */
    protected EditText getUserNameView() {
        EditText usernameView = null;
        try {
            usernameView = (EditText) this.findViewById(R.id.gs_login_username);
        } catch (Exception ignored) {
        }
        return usernameView;
    }

    private EditText getPasswordView() {
        EditText passwordView = null;
        try {
            passwordView = (EditText) this.findViewById(R.id.gs_login_password);
        } catch (Exception ignored) {
        }

        return passwordView;
    }

    /**
     * The activity finishes on both success and error, so a failed account sync never holds up a
     * completed login.
     */
    private void syncUserId() {
        GSAddUserAccountApi addUserAccountApi = new GSAddUserAccountApi(new BaseApiClient.Listener<Object>() {
            @Override
            public void onSuccessResponse(BaseApiClient baseApiClient, Object response) {
                BaseLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseLoginActivity.this.finishActivity();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient baseApiClient, MFResponseError error) {
                BaseLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseLoginActivity.this.finishActivity();
                    }
                });
            }
        });
        // externalId comes from getUserId_2 and username from getUserName. providerId is read from
        // the module directly, not from providedId.
        addUserAccountApi.addParam("externalId", this.getUserId_2());
        addUserAccountApi.addParam("providerId", this.getModule().getIdentityProviderId());
        addUserAccountApi.addParam("sourceType", this.getSourceInfo().getSourceType());
        addUserAccountApi.addParam("username", this.getUserName());
        addUserAccountApi.fire();
    }

    /**
     * Clears both text fields first. A NullPointerException from a missing view is ignored, so the
     * result is still set.
     */
    public void finishActivity() {
        try {
            EditText usernameView = getUserNameView();
            usernameView.setText(null);
            EditText passwordView = getPasswordView();
            passwordView.setText(null);
        } catch (NullPointerException ignored) {
        }
        try {
            this.hideProgressWheel(true);
            setResult(LOGIN_RESULT_SUCCESS, new Intent());
            // loggedInSuccessfully receives true only when the activity was launched with the
            // LICENCE_CHECK_ACTION extra set to true, and this happens before finish.
            if (this.getIntent().getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, false)) {
                Config.getInstance().loggedInSuccessfully.onNext(true);
            }
            this.finish();
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * Called only after both fields pass validation.
     */
    public abstract void postSubmit();

    /**
     * Subclasses call this when their login succeeds. It starts the account sync, which ends in
     * finishActivity.
     */
    protected void loginDidCompleted() {
        this.syncUserId();
    }

    public abstract String getUserName();

    public abstract String getUserId_2();

    /**
     * Called from LoginErrorDialog's OK button to bring the keyboard back for the username field.
     */
    public void doPositiveClick() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.showSoftInput(this.getUserNameView(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Builds a new log on each call, tagged with the module, its provider id as a string, and the
     * source info.
     */
    @Override
    public KinesisEventLog getEventLogger(){
        KinesisEventLog eventLog = new KinesisEventLog();
        eventLog.setModule(this.getModule());
        eventLog.addHeaderParam("externalIdentityProvider", this.getModule().getProviderIdAsString());
        eventLog.setSourceInfo(this.getSourceInfo());

        AppUser pendingTask = AppUser.getUserByProviderId(this.getModule().getProviderIdAsString());
        // externalIdentityId is added only when a saved AppUser matches the module's provider id.
        if (pendingTask != null){
            eventLog.addHeaderParam("externalIdentityId", pendingTask.getMemberId());
        }
        return eventLog;
    }

    /**
     * The title and message are kept in the arguments bundle so the dialog can be rebuilt from
     * them. Its OK button casts the host activity to BaseLoginActivity, so the dialog must be
     * shown from one.
     */
    public static class LoginErrorDialog extends DialogFragment {
        public LoginErrorDialog() {

        }

        public static LoginErrorDialog newInstance(String title, String errorMessage) {
            LoginErrorDialog f = new LoginErrorDialog();

            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", errorMessage);
            f.setArguments(args);

            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("title");
            String errorMessage = getArguments().getString("message");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(errorMessage)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ((BaseLoginActivity) getActivity()).doPositiveClick();
                                }
                            }
                    )
                    .create();


        }

    }
}

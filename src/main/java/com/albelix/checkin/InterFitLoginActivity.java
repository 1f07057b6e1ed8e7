/*
 * Logs a member in against the check-in module's server and reports success to the activity that
 * started it. The call helper starts the screen for a result with the module parcelled into the
 * intent. Login runs as a chain: the form is checked for empty fields, the login request is sent,
 * and on success the member account is linked through an add-user-account request. A login event
 * is logged only when linking succeeds, but the screen finishes with the success result whether
 * linking succeeds or fails. A login error shows a dialog whose OK button brings the keyboard back
 * up.
 */
package com.albelix.checkin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.checkin.api.LoginApi;
import com.albelix.factorgym.R;
import com.albelix.gsClass.api.GSAddUserAccountApi;
import com.albelix.gsClass.api.LogGsLoginApi;
import com.albelix.module.CheckInModule;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.EventSourceType;

import org.parceler.Parcels;

public class InterFitLoginActivity extends BaseActivity {
    public static final int ES_LOGIN_REQUEST_FLAG = 112;
    public static final int INTER_FIT_ACTIVITY_LOGIN_RESULT_SUCCESS = 4;
    /**
     * These keep the submitted credentials after the login request is sent, and syncUser and
     * logSyncUser later send username with their requests.
     */
    String username = null;
    String password = null;
    private InterFitUser interFitUser;

    /**
     * Callers should handle request code ES_LOGIN_REQUEST_FLAG in onActivityResult, and
     * INTER_FIT_ACTIVITY_LOGIN_RESULT_SUCCESS signals a completed login.
     */
    public static void call(Activity activity, Module module) {
        Intent intent = new Intent(activity, InterFitLoginActivity.class);
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(CheckInModule.class, module));
        activity.startActivityForResult(intent, ES_LOGIN_REQUEST_FLAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.interfit_login_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();

        getActiveActionBar().setTitle(getString(R.string.es_login));

        final Button loginButton = (Button) findViewById(R.id.gs_login_btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                didSubmitLogin();
            }
        });

        getPasswordView().setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE) {
                    didSubmitLogin();
                }
                // Returning false lets the system's default handling of the editor action continue
                // after the submit is triggered.
                return false;
            }
        });

        final Button registerButton = (Button) findViewById(R.id.register_btn);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration is skipped without a module, because didClickOnRegisterButton reads
                // the registration url from it.
                if (getModule() != null) {
                    didClickOnRegisterButton();
                }
            }
        });
    }

    /**
     * Event handler when the user taps the register button.
     * Opens a web view with the module's registration url.
     */
    public void didClickOnRegisterButton() {
        Intent intent = new Intent(this, ActivityWebView.class);
        // A WebModule is built on the fly so that the generic web view activity can show the
        // registration page under the register title.
        WebModule module = new WebModule();
        module.setName(getString(R.string.es_register));
        module.setWebViewUrl(getModule().getRegUrl());
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, module));
        startActivity(intent);
    }

    @Override
    public CheckInModule getModule() {
        return (CheckInModule) super.getModule();
    }

    /**
     * Event handler method when the user clicks on the log in button
     * <p/>
     * Retrive the user name and password, log it into the system
     */
    private void didSubmitLogin() {
        // Checks the username first and then the password, and for the first empty field it sets
        // an inline error, focuses that field, shows the keyboard and returns. Only when both are
        // filled does it hide the keyboard and send the request.
        EditText usernameView = getUserNameView();
        String username = usernameView.getText().toString();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        if (username == null || username.length() == 0) {
            usernameView.setError(getString(R.string.es_activity_login_username_mandatory_error));
            usernameView.requestFocus();
            inputManager.showSoftInput(usernameView, InputMethodManager.SHOW_IMPLICIT);
            return;
        } else {
            EditText passwordView = getPasswordView();
            String password = passwordView.getText().toString();
            if (password == null || password.length() == 0) {
                passwordView.setError(getString(R.string.es_activity_login_password_mandatory_error));
                passwordView.requestFocus();
                inputManager.showSoftInput(passwordView, InputMethodManager.SHOW_IMPLICIT);
                return;
            } else {
                inputManager.hideSoftInputFromWindow(usernameView.getWindowToken(), 0);
                inputManager.hideSoftInputFromWindow(passwordView.getWindowToken(), 0);
            }
            postSubmit(username, password);
            // The wheel is shown even when postSubmit sent nothing because the module was null,
            // and in that case no listener hides it again.
            showProgressWheel();
        }
    }

    /**
     * Retrieve the edit text that contains the user name
     */
    private EditText getUserNameView() {
        // Returns null instead of throwing if the view cannot be cast to EditText.
        EditText editText = null;
        try {
            editText = (EditText) findViewById(R.id.gs_login_username);
        } catch (Exception e) {
        }
        return editText;
    }

    /**
     * Retrieve the edit text that contains the password
     */
    private EditText getPasswordView() {
        EditText editText = null;
        try {
            editText = (EditText) findViewById(R.id.gs_login_password);
        } catch (Exception e) {
        }
        return editText;
    }

    /**
     * Success hands off to the account sync step, and failure hides the wheel and shows
     * LoginErrorDialog.
     */
    BaseApiClient.Listener loginRequest = new BaseApiClient.Listener<InterFitUser>() {
        @Override
        public void onSuccessResponse(BaseApiClient client, final InterFitUser response) {
            InterFitLoginActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // The user from the login response supplies the externalId for the sync and
                    // log requests.
                    interFitUser = response;
                    syncUser();
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
            InterFitLoginActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    hideProgressWheel(true);
                    DialogFragment dialog = LoginErrorDialog.newInstance(error.getTitle(), error.getDescription());
                    dialog.show(getFragmentManager(), "loginError");
                }
            });
        }
    };

    /**
     * Post the user name and password to the server, and wait the result
     *
     * @param username
     * @param password
     */
    private void postSubmit(String username, String password) {

        // Without a module nothing is sent and the username and password fields stay unchanged.
        CheckInModule module = getModule();
        if (module != null) {
            LoginApi request = new LoginApi(module.getBaseUrl(), loginRequest);
            request.addParam("memberUser", username);
            request.addParam("memberPassword", password);
            // Besides the member's own credentials, the request carries account credentials taken
            // from the module.
            request.addParam("user", module.getUsername());
            request.addParam("password", module.getPassword());
            request.addParam("servletAction", "authenticateAction");
            request.debug = true;
            request.fire();

            // Stored after the request is fired so that the sync step can send username once the
            // response arrives.
            this.username = username;
            this.password = password;
        }

    }

    /**
     * * Callback method when the user taps the positive/OK button in the alert dialog
     * <p/>
     * ---------------------------------------
     * * Bring up the keyboard and open the user name edit text
     * ---------------------------------------
     */
    public void doPositiveClick() {

        // Brings the keyboard up for the username field after the error dialog is acknowledged.
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(getUserNameView(), InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Called when the login/sync user process has finished.
     * Returns to the caller with a success result.
     */
    private void didCompleatedLogin() {
        // The result intent carries no extras, so the caller can only learn that the login
        // succeeded.
        Intent resultIntent = new Intent();
        setResult(INTER_FIT_ACTIVITY_LOGIN_RESULT_SUCCESS, resultIntent);
        finish();
    }

    /**
     * Links the logged-in member to an account through GSAddUserAccountApi. Success logs the login
     * before finishing and an error finishes without logging, so the caller sees the success
     * result either way.
     */
    private void syncUser() {
        GSAddUserAccountApi request = new GSAddUserAccountApi(new BaseApiClient.Listener<Object>() {

            @Override
            public void onSuccessResponse(BaseApiClient client, Object response) {
                InterFitLoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        logSyncUser();
                        didCompleatedLogin();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, MFResponseError error) {
                InterFitLoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // The login still completes when the account sync fails
                        didCompleatedLogin();
                    }
                });
            }
        });
        // The member id is sent as externalId and the module's identity provider id as providerId
        // whenever they are available.
        if (interFitUser != null) {
            request.addParam("externalId", interFitUser.getMemberId());
        }
        if (getModule() != null) {
            request.addParam("providerId", getModule().getIdentityProviderId());
        }
        request.addParam("username", username);
        // sourceType comes from the inherited sourceInfo when it is set, and falls back to
        // EventSourceType.NATURAL otherwise.
        if (sourceInfo != null) {
            request.addParam("sourceType", sourceInfo.getSourceType());
        } else {
            request.addParam("sourceType", EventSourceType.NATURAL.getValue());
        }
        request.fire();
    }

    protected void logSyncUser() {
        // Fired with a null listener, so its outcome is never observed and cannot hold up
        // finishing the login.
        LogGsLoginApi request = new LogGsLoginApi(null);
        if (interFitUser != null) {
            request.addParam("externalId", interFitUser.getMemberId());
        }
        // Unlike syncUser, getModule is not null-checked here.
        request.addParam("providerId", getModule().getIdentityProviderId());
        request.addParam("username", username);
        if (sourceInfo != null) {
            request.addParam("sourceType", sourceInfo.getSourceType());
        } else {
            request.addParam("sourceType", EventSourceType.NATURAL.getValue());
        }
        request.fire();
    }

    /**
     * Arguments go into a Bundle so that the title and message can be restored when the fragment
     * is recreated.
     */
    public static class LoginErrorDialog extends DialogFragment {
        public static LoginErrorDialog newInstance(String title, String errorMsg) {
            LoginErrorDialog frag = new LoginErrorDialog();
            Bundle args = new Bundle();
            args.putString("title", title);
            args.putString("message", errorMsg);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("title");
            String errorMsg = getArguments().getString("message");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(errorMsg)
                    .setPositiveButton(R.string.alert_dialog_ok,
                            new DialogInterface.OnClickListener() {
                                // The cast requires the hosting activity to be an
                                // InterFitLoginActivity.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // User clicked OK button
                                    ((InterFitLoginActivity) getActivity()).doPositiveClick();
                                }
                            }
                    )
                    .create();
        }
    }
}

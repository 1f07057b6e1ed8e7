/*
 * Staff trainer login screen built on BaseLoginActivity. onCreate sets a login modal with a title
 * and an empty button list before the base setup runs. postSubmit sends the entered username and
 * password to the trainer login API. On success it shows a confirmation dialog whose OK button
 * calls finishActivity. On failure it shows the error's title and description. Both outcomes log a
 * staff-login event. The static call method starts the screen for a result, with parceled module
 * and source info.
 */
package com.albelix.trainer;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.blClass.BLLoginActivity;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.login.BaseLoginActivity;
import com.albelix.login.LoginModal;
import com.albelix.module.BLModule;
import com.albelix.module.LoginSettings;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.trainer.api.TrainerLoginApi;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.SourceInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class TrainerLoginActivity extends BaseLoginActivity
{
    private BLModule module;
    @Override
    public String getUserName()
    {
        // Returns the username field the base form filled in, which is also what postSubmit sends.
        return usernameText;
    }

    @Override
    public String getUserId_2() {
        // This login has no secondary user id, so it returns null.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Settings carry a "loginText" taken from a string resource and an empty "buttons" array.
        JSONObject settings = new JSONObject();
        try {
            settings.put("loginText", App.instance().getApplicationContext().getString(R.string.mf_staff_login_page_title));
            settings.put("buttons", new JSONArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoginModal loginModal = new LoginModal();
        loginModal.setLoginSettings(new LoginSettings(settings));
        // The modal must be set before super.onCreate so the base setup sees these settings.
        setLoginModal(loginModal);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void postSubmit()
    {
        // Builds and fires the login request from the entered usernameText and passwordText. The
        // callbacks report back on the UI thread.
        TrainerLoginApi trainerLoginApi = new TrainerLoginApi(new SLApiClient.ResultListener()
        {
            @Override
            public void onSuccessResponse(SLApiClient sender, Object result) {
                TrainerLoginActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // The screen stays open until the user taps OK, which calls
                        // finishActivity. Any exception while building or showing the dialog is
                        // swallowed so the logging below still runs.
                        try {
                            AlertDialog.Builder builder = new AlertDialog.Builder(TrainerLoginActivity.this);
                            builder.setMessage(getString(R.string.mf_trainer_login_success_description))
                                    .setTitle(getString(R.string.mf_trainer_login_success_title));
                            builder.setPositiveButton(R.string.GS_BOOKING_LOGOUT_MSG_OK_BTN, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finishActivity();
                                }
                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();

                        }
                        catch (Exception e)
                        {

                        }

                        // The success event records the staff username, a null source id and the
                        // request details.
                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_STAFF_LOGIN_SUCCESS.getValue());
                        eventLogger.addHeaderParam("sourceId", null);
                        eventLogger.addHeaderParam("staffUsername", usernameText);
                        eventLogger.setSLApiDetails(sender, true);

                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient sender, final MFResponseError error)
            {
                TrainerLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // Only IllegalArgumentException and IllegalStateException are caught, so
                        // the failure event below is still logged.
                        try {
                            showDialog(error.getTitle(), error.getDescription());
                        }
                        catch (IllegalArgumentException | IllegalStateException exc)
                        {

                        }

                        KinesisEventLog eventLogger = getEventLogger();
                        // The failure event carries the API error along with the same headers as
                        // the success event.
                        eventLogger.setApiError(error);
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_STAFF_LOGIN_FAILED.getValue());
                        eventLogger.addHeaderParam("staffUsername", usernameText);
                        eventLogger.addHeaderParam("sourceId", null);

                        eventLogger.setSLApiDetails(sender, false);
                        eventLogger.save();
                        eventLogger.submit();
                    }
                });
            }
        });
        // Same request setup as CockpitWebViewActivity.validateUser: setters plus body params, and
        // an accountId header only when one is configured.
        trainerLoginApi.setUsername(usernameText);
        trainerLoginApi.setPassword(passwordText);

        trainerLoginApi.addBodyParam("username", usernameText);
        trainerLoginApi.addBodyParam("password", passwordText);

        String accountId = Config.getCurrentAccountId();
        if(accountId != null)
        {
            trainerLoginApi.addHeader("accountId", accountId);
        }

        trainerLoginApi.fire();

        // The wheel is shown after fire; each callback hides it on the UI thread.
        showProgressWheel();
    }

    /**
     * Wraps the module and source info in Parceler parcels under their keys. It starts with
     * LOGIN_REQUEST_FLAG, so the result reaches the calling activity's onActivityResult.
     */
    public static void call(Activity activity, Module module, SourceInfo sourceInfo) {
        Intent intent = new Intent(activity, TrainerLoginActivity.class);

        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, module));
        intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
        activity.startActivityForResult(intent, LOGIN_REQUEST_FLAG);
    }
}

/*
 * Signs a member in to the Legend provider. call() starts it for a result with the module and
 * source info as Parceler extras, the base login screen collects the credentials, and postSubmit
 * sends them to the access-token endpoint. On success the returned user is saved and the base
 * class is told the login completed; on failure the progress wheel is hidden and an error dialog
 * shown.
 */
package com.albelix.legend;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.legend.api.LegendLoginApi;
import com.albelix.login.BaseLoginActivity;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.utils.SourceInfo;

import org.parceler.Parcels;

// Signs in to the Legend account with the OAuth password grant (LegendLoginApi) and stores the user.
public class LegendLoginActivity extends BaseLoginActivity {
    /**
     * Null until a login succeeds; getUserId_2 reads its member id.
     */
    private AppUser appUser;

    public static void call(Activity activity, LegendModule module, SourceInfo sourceInfo, boolean isMigration) {
        Intent intent = new Intent(activity, LegendLoginActivity.class);
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, module));
        intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
        // Only migration logins carry the msg extra.
        if (isMigration) {
            intent.putExtra("msg", activity.getString(R.string.legend_login_migration_message));
        }
        // Started for a result with LOGIN_REQUEST_FLAG so the caller can react when the login
        // closes.
        activity.startActivityForResult(intent, LOGIN_REQUEST_FLAG);
    }

    @Override
    public void postSubmit() {
        LegendLoginApi loginApi = new LegendLoginApi(Config.getInstance().getLegendAccessTokenUrl(), new BaseApiClient.Listener<AppUser>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final AppUser user) {
                // Both callbacks post to the UI thread before touching fields, dialogs or the
                // progress wheel.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The user is stored before loginDidCompleted runs, so getUserId_2 already
                        // has a member id if the base class asks for it then.
                        appUser = user;
                        user.save();
                        loginDidCompleted();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgressWheel(true);
                        // If the fragment manager can't show the dialog at this point, the
                        // exception is swallowed and no error is shown.
                        try {
                            DialogFragment dialog = LoginErrorDialog.newInstance(error.getTitle(), error.getDescription());
                            dialog.show(getFragmentManager(), "loginError");
                        } catch (IllegalArgumentException | IllegalStateException ignored) {
                        }
                    }
                });
            }
        });
        // Credentials go both to the client's setters and as username and password request
        // parameters.
        loginApi.setUsername(usernameText);
        loginApi.setPassword(passwordText);
        loginApi.addParam("username", usernameText);
        loginApi.addParam("password", passwordText);
        // The module's provider id tags the request.
        loginApi.providerId = getModule().getProviderIdAsString();
        loginApi.fire();
    }

    @Override
    public String getUserName() {
        return usernameText;
    }

    @Override
    public String getUserId_2() {
        // Null before a successful login.
        return appUser != null ? appUser.getMemberId() : null;
    }
}

/*
 * Login screen for a BL module. call() starts it for a result, with the module and source info
 * wrapped by Parceler. postSubmit posts the typed usernameText and passwordText through BLLogin,
 * with the module's identity provider id and apikey header. On success the returned AppUser is
 * kept in appUser and saved before loginDidCompleted runs. On failure the progress wheel is hidden
 * and a dialog shows the service's error title and description.
 */
package com.albelix.blClass;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.api.BLLogin;
import com.albelix.login.BaseLoginActivity;
import com.albelix.modal.AppUser;
import com.albelix.module.BLModule;
import com.albelix.module.Module;
import com.albelix.utils.SourceInfo;

import org.parceler.Parcels;

/**
 * Signs in to the BL provider (BLLogin: {base}/auth with email and password) and stores the user
 * with its token; answers result 5 to request 112.
 */
public class BLLoginActivity extends BaseLoginActivity {
    /**
     * Null until a login succeeds and set on the UI thread; getUserId_2 answers null while it is
     * unset.
     */
    private AppUser appUser;

    public static void call(Activity activity, Module module, SourceInfo sourceInfo) {
        Intent intent = new Intent(activity, BLLoginActivity.class);
        // The module is cast to BLModule before wrapping, so any other Module type throws
        // ClassCastException before the screen opens.
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(BLModule.class, (BLModule) module));
        intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
        activity.startActivityForResult(intent, LOGIN_REQUEST_FLAG);
    }

    @Override
    public void postSubmit() {
        BLModule module = (BLModule) getModule();
        BLLogin login = new BLLogin(module.getBaseUrl(), new BaseApiClient.Listener<AppUser>() {
            @Override
            public void onSuccessResponse(BaseApiClient client, final AppUser user) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // appUser is set before save and loginDidCompleted, so anything those
                        // steps reach, getUserId_2 included, already sees the new member id.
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
                        // Showing a fragment after the activity has saved its state throws
                        // IllegalStateException. Both caught exceptions are dropped, so the error
                        // then goes unshown instead of crashing the app.
                        try {
                            DialogFragment dialog = LoginErrorDialog.newInstance(error.getTitle(), error.getDescription());
                            dialog.show(getFragmentManager(), "loginError");
                        } catch (IllegalArgumentException | IllegalStateException ignored) {
                        }
                    }
                });
            }
        });
        login.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        login.setProviderId(module.getIdentityProviderId());
        login.setUsername(usernameText);
        login.setPassword(passwordText);
        login.addHeader("apikey", module.getApiKey());
        login.fire();
    }

    @Override
    public String getUserName() {
        // The name typed into the form, not one taken from the service's answer.
        return usernameText;
    }

    @Override
    public String getUserId_2() {
        return appUser != null ? appUser.getMemberId() : null;
    }
}

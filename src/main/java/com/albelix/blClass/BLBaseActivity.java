/*
 * Gives BL screens the module's stored user and a way to renew its session. refreshToken posts
 * that user's saved username and password, with the module's identity provider id and apikey
 * header, through BLRefreshAndProfileRequest. It reports back on the UI thread through
 * didUpdatedToken or didFailedToUpdatedToken, the hooks that subclasses override.
 */
package com.albelix.blClass;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.api.BLRefreshAndProfileRequest;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.module.BLModule;
import com.albelix.utils.BaseActivity;

/**
 * Base of the BL screens: the module's BL user and the renewal of its token (a new login with the
 * stored credentials) when the BL service answers 1007.
 */
public class BLBaseActivity extends BaseActivity {

    /**
     * Not cached: each call queries again by the module's provider id. It returns null when the
     * screen has no module or no stored user matches.
     */
    public AppUser getBLUser() {
        return getModule() == null ? null : AppUser.getUserByProviderId(getModule().getProviderIdAsString());
    }

    public boolean hasBlUser() {
        return getBLUser() != null;
    }

    public void refreshToken() {
        final AppUser user = getBLUser();
        // A user without a saved password cannot log in again, so it is handled like no user. The
        // failure hook then runs at once on the calling thread and no request is sent.
        if (user == null || user.getPassword() == null) {
            MFResponseError error = new MFResponseError();
            error.setCode(MFResponseError.AUTHENTICATION_ERROR);
            error.setTitle(getString(R.string.bl_unauthorised_request_title));
            error.setDescription(getString(R.string.bl_unauthorised_request_description));
            didFailedToUpdatedToken(error);
            return;
        }
        // The cast holds only for a BLModule; any other module type throws ClassCastException
        // here.
        BLModule module = (BLModule) getModule();
        BLRefreshAndProfileRequest request = new BLRefreshAndProfileRequest(module.getBaseUrl(), new BaseApiClient.Listener() {
            @Override
            public void onSuccessResponse(BaseApiClient client, Object response) {
                // Both outcomes are posted with runOnUiThread, so the hooks, which may touch
                // views, run on the UI thread whatever thread the client answers on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        didUpdatedToken();
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        didFailedToUpdatedToken(error);
                    }
                });
            }
        });
        request.setRequestMethod(BaseApiClient.HTTPMethod.POST);
        request.setUsername(user.getUserName());
        request.setPassword(user.getPassword());
        request.setProviderId(module.getIdentityProviderId());
        request.addHeader("apikey", module.getApiKey());
        request.fire();
    }

    public void didUpdatedToken() {
    }

    public void didFailedToUpdatedToken(MFResponseError error) {
        // The base failure handling only hides the progress wheel, so an override that skips super
        // leaves it on screen.
        hideProgressWheel(true);
    }
}

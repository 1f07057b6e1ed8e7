/*
 * Fetches the signed-in member's profile with a GET request and gives the parsed UserProfile to
 * the listener. The path uses the member id of Config's current user, so a user must already be
 * stored when the request runs. Parse failures end in handleErrorResponse, which fills in the
 * login-failure title and description wherever the error has none.
 */
package com.albelix.accounts;

import android.util.Log;

import com.albelix.api.MFResponseError;
import com.albelix.aws.AWSConfig;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.AppSyncDataProvider;

import org.json.JSONObject;

public class GetUserProfileApi extends SLApiClient {


    public GetUserProfileApi(ResultListener listener){
        super(listener);
        httpMethodName = "GET";
    }

    @Override
    public String getPath() {
        // Example: a current member id of "m1" gives the path "profile/m1".
        return "profile/" + Config.getInstance().getCurrentUser().getMemberId();
    }

    @Override
    public void willSendRequest(){
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        UserProfile userProfile = null;
        boolean valid = false;

        // Any Throwable from the UserProfile constructor is caught, not only JSON errors, so a
        // malformed body becomes an error callback instead of a crash.
        try {
            userProfile = new UserProfile(jsonObject);
            valid = true;
        }
        catch (Throwable t) {
            Log.e("My App", "Could not parse malformed JSON");
        }


        if(valid) {
            listener.onSuccessResponse(this, userProfile);
        }
        else{
            if(listener != null){
                // Sets code 1004 on the shared error from getError, then routes that same object
                // through handleErrorResponse.
                getError().setCode(1004);
                handleErrorResponse(getError());
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if(listener != null){
            if(!error.hasErrorTitle()){
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if(!error.hasErrorDescription()){
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.sl_login_failed_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.sl_login_failed_error_title);
    }


    /**
     * Clears stored AWS credentials and the current user, then sets the installation-update flag
     * before calling updateAppInstallationIfNeeded, so that call runs with the flag already true.
     */
    public static void afterLogin(){
        AWSConfig.getInstance().clearCredentials();
        Config.getInstance().clearUser();
        Config.updateNeedToUpdateAppInstallation(true);
        AppSyncDataProvider.updateAppInstallationIfNeeded();
        AppSyncConversationMessageProvider.getInstance().restartSubscription();
    }

}

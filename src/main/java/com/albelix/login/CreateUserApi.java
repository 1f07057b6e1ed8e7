/*
 * Registers the user via a POST to "user" and stores the returned id locally. The body carries the
 * current account id, when there is one, and a one-element appInstallations array describing this
 * device. On success, an AppUser with provider type "mf" is saved, and the cached AWS credentials
 * and Config user are cleared. A parse failure becomes error 1004 and passes through
 * handleErrorResponse, which fills in default texts.
 */
package com.albelix.login;

import android.os.Build;

import com.albelix.api.MFResponseError;
import com.albelix.aws.AWSConfig;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateUserApi extends SLApiClient {

    public CreateUserApi(SLApiClient.ResultListener listener) {
        super(listener);
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "user";
    }

    @Override
    public void willSendRequest(){
        super.willSendRequest();
        String accountId = Config.getCurrentAccountId();
        // With an empty account id, the key is left out of the body entirely.
        if (accountId.length() > 0) {
            this.addBodyParam("accountId", accountId);
        }
        try {
            // If building this JSON fails, the array is left out and the request still goes ahead
            // without it.
            JSONArray appInstallations = new JSONArray();
            JSONObject appDevice = new JSONObject();
            appDevice.put("deviceName", Build.MODEL);
            appDevice.put("activePushARN", Config.getInstance().getEndPointArnForSNS());
            appDevice.put("appInstallationId", Config.getSLAppInstallationId());
            appInstallations.put(appDevice);
            this.addBodyParam("appInstallations", appInstallations);
        }
        catch (JSONException e){

        }
    }

    @Override
    public void handleSuccessResponse(JSONObject loginResponse) {
        super.handleSuccessResponse(loginResponse);
        boolean hasError = true;
        try{

            // A response without "id" throws here, which skips the save and the clearing below and
            // ends as error 1004.
            String id = loginResponse.getString("id");
            AppUser appUser = new AppUser();
            String accountId = Config.getCurrentAccountId();
            if (accountId != null){
                appUser.setAccountId(accountId);
                // For example, account id 42 gives provider id "mf-42".
                appUser.setProviderId("mf-" + accountId);
            }
            appUser.setMemberId(id);
            appUser.setProviderType("mf");
            appUser.save();

            // Credentials and the cached user are cleared only after the save, so a failed
            // response leaves them untouched.
            AWSConfig.getInstance().clearCredentials();

            Config.getInstance().clearUser();

            hasError = false;


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        if (!hasError && listener != null) {

            listener.onSuccessResponse(this, this);
        }else if (listener != null){
            this.getError().setCode(1004);
            this.handleErrorResponse(this.getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error){
        if (listener != null) {
            // Fills in only the missing texts before passing the error to the listener. Nothing
            // happens when there is no listener.
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }


    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

/*
 * Posts a login to "user/login" with the current account id and this device's installation record,
 * then turns the returned member id into a saved AppUser. willSendRequest adds the body params
 * before sending. handleSuccessResponse builds and saves the user, and any parse failure reaches
 * handleErrorResponse with code 1004. Error text falls back to the login-failure strings whenever
 * the error has no title or description.
 */
package com.albelix.accounts;

import android.os.Build;
import android.util.Log;

import com.albelix.api.MFResponseError;
import com.albelix.aws.AWSConfig;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.AppSyncDataProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLLoginUserApi extends SLApiClient {

    public SLLoginUserApi(ResultListener listener){
        super(listener);
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "user/login";
    }

    @Override
    public void willSendRequest(){
        super.willSendRequest();
        String accountId = Config.getCurrentAccountId();
        // The accountId param is added only when the id is non-empty.
        if(accountId.length() > 0){
            addBodyParam("accountId",accountId);
        }
        try {
            // The body gets an appInstallations array holding one object: the SNS push endpoint
            // ARN, the device model from Build.MODEL and the installation id. If building it
            // throws, the exception is logged and the array is left out of the body.
            JSONArray strings = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("activePushARN", Config.getInstance().getEndPointArnForSNS());
            jsonObject.put("deviceName", Build.MODEL);
            jsonObject.put("appInstallationId", Config.getSLAppInstallationId());
            strings.put(jsonObject);
            addBodyParam("appInstallations", strings);
        } catch (JSONException exp) {
            Log.e("JSONException", exp.getMessage());
        }
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        AppUser newUser = new AppUser();
        boolean valid = true;
        try {
            // A response without an "id" string throws JSONException here, so nothing is saved and
            // the error path runs.
            String memberId = jsonObject.getString("id");
            String accountId = Config.getCurrentAccountId();
            if(accountId != null && accountId.length() > 0){
                newUser.setAccountId(accountId);
                // Example: account id "42" gives provider id "mf-42"; with an empty account id
                // neither the account id nor the provider id is set.
                newUser.setProviderId("mf-"+accountId);
            }
            newUser.setMemberId(memberId);
            newUser.setProviderType("mf");
            // The user is saved before the listener is called, so the listener receives an AppUser
            // that is already stored.
            newUser.save();

        } catch (JSONException e){
            e.printStackTrace();
            valid = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            valid = false;
        }

        if(valid) {
            listener.onSuccessResponse(this, newUser);
        }
        else{
            if(listener != null){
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
     * Clears AWS credentials and the stored user, flags and then triggers an app installation
     * update, and restarts the conversation message subscription.
     */
    public static void afterLogin(){
        AWSConfig.getInstance().clearCredentials();
        Config.getInstance().clearUser();
        Config.updateNeedToUpdateAppInstallation(true);
        AppSyncDataProvider.updateAppInstallationIfNeeded();
        AppSyncConversationMessageProvider.getInstance().restartSubscription();
    }

}

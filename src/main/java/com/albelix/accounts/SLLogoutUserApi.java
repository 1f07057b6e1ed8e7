/*
 * Posts a logout to "user/logout" with the same account id and installation record the login
 * request sends. On success it reads "id" from the response, builds and saves an AppUser the same
 * way login does, and passes this request object itself to the listener as the result. Errors
 * reach the listener unchanged.
 */
package com.albelix.accounts;

import android.os.Build;
import android.util.Log;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLLogoutUserApi extends SLApiClient {


    public SLLogoutUserApi(ResultListener listener){
        super(listener);
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "user/logout";
    }

    @Override
    public void willSendRequest(){
        super.willSendRequest();
        String accountId = Config.getCurrentAccountId();
        // Adds accountId only when non-empty; an empty id leaves it out of the body.
        if(accountId.length() > 0){
            addBodyParam("accountId",accountId);

        }
        try {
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
        boolean valid = true;
        try {
            // A missing "id" throws JSONException, which clears valid and leads to code 1004.
            AppUser newUser = new AppUser();
            String memberId = jsonObject.getString("id");
            String accountId = Config.getCurrentAccountId();
            if(accountId != null && accountId.length() > 0){
                newUser.setAccountId(accountId);
                newUser.setProviderId("mf-"+accountId);
            }
            newUser.setMemberId(memberId);
            newUser.setProviderType("mf");
            newUser.save();

        } catch (JSONException e){
            e.printStackTrace();
            valid = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            valid = false;
        }

        if(valid) {
            // The request object itself is the success payload; the saved AppUser is not passed
            // on.
            listener.onSuccessResponse(this, this);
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
        // Unlike login, no default title or description is filled in, so the listener gets the
        // error exactly as it was set.
        if(listener != null){
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.sl_user_remove_user_api_failed_errot_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.sl_user_remove_user_api_failed_errot_title);
    }

}

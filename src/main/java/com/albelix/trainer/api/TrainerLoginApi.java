/*
 * Sends trainer credentials as a POST to the cockpit/login path and turns the reply into either a
 * stored trainer record or an error the user can read. On success, the response JSON is handed to
 * Trainer.updateLocalStore with the password from setPassword added, and only then is the listener
 * told. If that step throws, the call is reported as error code 1004 instead. Each error gets a
 * localized title and description chosen by its code, unless it already carries them.
 */
package com.albelix.trainer.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.trainer.model.Trainer;

import org.json.JSONException;
import org.json.JSONObject;

public class TrainerLoginApi extends SLApiClient {

    private String password;
    private String username;

    /**
     * Every login request uses POST; the endpoint comes from getPath.
     */
    public TrainerLoginApi(ResultListener rl){
        super(rl);
        httpMethodName="POST";
    }

    @Override
    public void willSendRequest(){
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject result){
        super.handleSuccessResponse(result);
        boolean success = false;
        try {
            // getString throws JSONException when the response has no id, so a reply without one
            // goes to the 1004 error below and nothing is stored.
            if (result.getString("id") != null) {
                // The password given to setPassword is saved with the record, so it has to be set
                // before the response arrives.
                result.put("password", password);
            }
            Trainer.updateLocalStore(result);
            success = true;
        }
        catch (JSONException je){
            je.printStackTrace();
        }
        catch (NullPointerException npe){
            npe.printStackTrace();
        }
        // success stays false if parsing or storing threw, and the 1004 error is then raised on
        // this client's own error object.
        if (!success) {
            getError().setCode(1004);
            handleErrorResponse(this.getError());
        }
        else if (listener != null){
            listener.onSuccessResponse(this, this);
        }

    }



    @Override
    public void handleErrorResponse(MFResponseError responseError){
        // With no listener, the error is dropped and the error object is left as it is.
        if (listener != null) {
            // For code 1007 (invalid credentials), the login-specific title and message always
            // replace any server text. Other codes keep the server text and are only filled in
            // where it is missing.
            if (!getError().hasErrorTitle() || responseError.getCode() == 1007) {
                getError().setTitle(getErrorTitleFor(getError().getCode()));
            }
            if (!getError().hasErrorDescription() || responseError.getCode() == 1007) {
                getError().setDescription(getErrorMessageFor(getError().getCode()));
            }
            listener.onErrorResponse(this, responseError);
        }
    }

    @Override
    public String getErrorMessageFor(int error_code){
        // Codes not listed fall back to the same generic text as 1004.
        return switch (error_code){
            case 1007 ->
                    App.instance().getString(R.string.bl_login_invalid_credentials_message);
            case 1002 ->
                    App.instance().getString(R.string.default_no_networks_error_message);
            case 1004 -> App.instance().getString(R.string.bl_api_unknown_error_description);
            default -> App.instance().getString(R.string.bl_api_unknown_error_description);
        };
    }


    @Override
    public String getErrorTitleFor(int error_code){
        return switch (error_code){
            case 1007 -> App.instance().getString(R.string.bl_login_invalid_credentials_title);
            case 1002 -> App.instance().getString(R.string.default_no_networks_error_title);
            case 1004 -> App.instance().getString(R.string.bl_api_unknown_error_title);
            default -> App.instance().getString(R.string.bl_api_unknown_error_title);
        };
    }

    /**
     * Call before sending, because the success handler copies this value into the stored trainer
     * record.
     */
    public void setPassword(String password){
        this.password = password;
    }

    public String getPassword(){
        return this.password;
    }

    public void setUsername(String username){
        this.username = username;
    }

    public String getUsername(){
        return this.username;
    }

    @Override
    public String getPath(){
        return "cockpit/login";
    }
}

/*
 * Handles the response to a check-in login request and turns it into an InterFitUser or an error.
 * The superclass handler runs first. Any non-zero error code it leaves goes straight to the error
 * path. Otherwise a "responseCode" of "AUTH_OK" builds the user from the "data" object and hands
 * it to the listener. Every other outcome ends in handleErrorResponse, which fills in the auth
 * error title and description where they are missing before notifying the listener.
 */
package com.albelix.checkin.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.checkin.InterFitUser;
import com.albelix.factorgym.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginApi extends InterFitBaseAPI {
    public LoginApi(String url, BaseApiClient.Listener l) {
        super(url, l);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // This check runs after the superclass handler, so it sees whatever code is on the shared
        // error object; a non-zero code skips parsing entirely.
        if (getError().getCode() != 0) {
            handleErrorResponse(getError());
            return;
        }
        InterFitUser user = null;
        if(response instanceof JSONObject){
            try {
                if(response.getString("responseCode").equals("AUTH_OK")) {
                    JSONObject jUser = response.getJSONObject("data");
                    user = new InterFitUser(jUser);
                } else {
                    getError().setTitle(R.string.check_in_pass_auth_error_title);
                    getError().setDescription(R.string.check_in_pass_auth_error_message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The user stays null for any responseCode other than "AUTH_OK" or when a field is missing
        // or mistyped (JSONException), so both cases report an error.
        if (user == null) {
            handleErrorResponse(getError());
        } else {
            listener.onSuccessResponse(this, user);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        // Code 1007 gets the auth title and description on the request's own error object.
        if (error.getCode() == 1007) {
            getError().setTitle(R.string.check_in_pass_auth_error_title);
            getError().setDescription(R.string.check_in_pass_auth_error_message);

        }
        // Only empty fields are filled, so a title or description set earlier is kept.
        if(!error.hasErrorTitle()){
            error.setTitle(R.string.check_in_pass_auth_error_title);
        }
        if(!error.hasErrorDescription()){
            error.setDescription(R.string.check_in_pass_auth_error_message);
        }
        listener.onErrorResponse(this, error);
    }
}

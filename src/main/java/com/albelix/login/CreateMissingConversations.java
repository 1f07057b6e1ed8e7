/*
 * Sends a POST to "conversations/user/<userId>" with the accountId in the body, and reports
 * success to the listener only when the server answers "success": true. Any other answer,
 * including a missing flag, becomes error 1004, and default title and description are filled in
 * before the listener is called.
 */
package com.albelix.login;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateMissingConversations extends SLApiClient {
    private String userId;
    private String accountId;

    public CreateMissingConversations(String accountId, String userId, SLApiClient.ResultListener listener) {
        super(listener);
        this.userId = userId;
        this.accountId = accountId;
        httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        // An empty userId yields an empty path rather than "conversations/user/".
        return this.userId.length() > 0 ? "conversations/user/" + this.userId : "";
    }

    @Override
    public void willSendRequest(){
        super.willSendRequest();
        // Added after super.willSendRequest, so the base preparation runs first.
        this.addBodyParam("accountId", this.accountId);
    }

    @Override
    public void handleSuccessResponse(JSONObject loginResponse) {

        super.handleSuccessResponse(loginResponse);

        // Starts as true, so a missing "success" key or a null response counts as failure.
        boolean hasError = true;
        try {
            hasError = !loginResponse.getBoolean("success");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        if (!hasError && listener != null) {
            listener.onSuccessResponse(this, this);
        }
        else if (listener != null){
            this.getError().setCode(1004);
            this.handleErrorResponse(this.getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error){
        if (listener != null) {
            // Fills in only the texts the error lacks, so any title or description already set is
            // kept.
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

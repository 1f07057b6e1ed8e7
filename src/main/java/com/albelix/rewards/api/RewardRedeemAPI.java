/*
 * Sends a POST that redeems one reward for an account and passes the response, wrapped in a
 * RedeemModel, to the listener. The reward id and account id are built into the path, while the
 * identity and program ids go in the request body. Errors reach the listener with
 * redeem-transaction strings unless the server supplied its own title or description.
 */
package com.albelix.rewards.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.rewards.model.RedeemModel;

import org.json.JSONObject;

public class RewardRedeemAPI extends SLApiClient {

    //input
    private String programId;
    private String identityId;
    private String accountId;
    private String rewardId;

    public RewardRedeemAPI(String accountId, String identityId, String programId, String rewardId, ResultListener listener) {
        super(listener);
        this.identityId = identityId;
        this.programId = programId;
        this.accountId = accountId;
        this.rewardId = rewardId;
        // Set in the constructor. None of the other clients in this package assigns
        // httpMethodName.
        this.httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        // accountId is joined into the path text itself, not added through addQueryParam as in the
        // other clients.
        return "rewards" + "/" + "redeem" + "/" + rewardId + "?accountId=" + accountId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
        // The identity and program ids go in the body rather than the query string, to match the
        // POST method.
        addBodyParam("identityId", identityId);
        addBodyParam("programId", programId);
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        boolean success = false;
        // The whole response object is wrapped without any check on it, and the listener is then
        // called with the model.
        RedeemModel model = new RedeemModel(jsonObject);
        success = true;
        if (success && listener != null) {
            listener.onSuccessResponse(this, model);
        } else if (listener != null) {
            getError().setCode(1004);
            handleErrorResponse(getError());
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            if (!error.hasErrorTitle()) {
                // Only missing fields are filled in, so a server-supplied redeem error message
                // reaches the listener unchanged.
                error.setTitle(getErrorTitleFor(error.getCode()));
            }

            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.mf_redeem_transaction_error_message);

    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.mf_redeem_transaction_error_title);

    }
}

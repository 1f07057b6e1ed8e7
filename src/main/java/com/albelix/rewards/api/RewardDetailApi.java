/*
 * Fetches the details of one reward in a program for a given account and identity, and wraps the
 * whole response object in a RewardDetailModel for the listener. The program and reward ids form
 * the path, and the identity, account and program ids are also sent as query parameters. Server
 * errors are reported with the reward-detail error strings.
 */
package com.albelix.rewards.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.rewards.model.RewardDetailModel;

import org.json.JSONObject;

public class RewardDetailApi extends SLApiClient {

    //input
    private String programId;
    private String identityId;
    private String accountId;
    private String rewardId;

    /**
     * The argument order is account, identity, program, reward, which differs from the field
     * order, so calls must follow this signature.
     */
    public RewardDetailApi(String accountId, String identityId, String programId,String rewardId,ResultListener listener) {
        super(listener);
        this.identityId = identityId;
        this.programId = programId;
        this.accountId = accountId;
        this.rewardId = rewardId;

    }

    @Override
    public String getPath() {
        // The program id appears both here in the path and again as a query parameter in
        // willSendRequest.
        return "rewards" + "/" + programId + "/" + "rewardDetails" + "/" + rewardId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
        addQueryParam("identityId", identityId);
        addQueryParam("accountId", accountId);
        addQueryParam("programId", programId);
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        boolean success = false;
        // No field is checked here: the model is built from the top-level object rather than from
        // a data array, and any parsing is left to RewardDetailModel.
        RewardDetailModel detailModel = new RewardDetailModel(jsonObject);

        success = true;
        if (success && listener != null) {
            listener.onSuccessResponse(this, detailModel);
        } else if (listener != null) {
            getError().setCode(1004);
            handleErrorResponse(getError());
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // A title or description already set by the server is kept; only missing ones take the
            // reward-detail strings, whatever the code.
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
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.mf_reward_detail_unknown_error_description);

    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.mf_reward_detail_unknown_error_title);

    }
}

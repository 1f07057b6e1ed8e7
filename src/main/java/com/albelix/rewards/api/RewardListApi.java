/*
 * Fetches every reward of a program for an account and converts each entry of the response's data
 * array into a Reward, stamped with the wallet balance given at construction. The resulting list,
 * which may be empty, goes to the listener on success. Parse and server failures go through
 * handleErrorResponse with reward error strings.
 */
package com.albelix.rewards.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.rewards.model.Reward;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardListApi extends SLApiClient {

    //input
    private String programId;
    private String accountId;
    /**
     * A wallet balance supplied by the caller and copied onto every Reward. It is not fetched
     * here, so it holds whatever value the caller had when it built this client.
     */
    private int balance;

    public RewardListApi(String programId, String accountId,int balance,ResultListener listener) {
        super(listener);
        this.programId = programId;
        this.accountId = accountId;
        this.balance = balance;
    }

    @Override
    public String getPath() {
        return "rewards" + "/" + programId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
        addQueryParam("accountId", accountId);
        addQueryParam("programId", programId);
        // category is fixed to ALL, so callers cannot request another category through this
        // client.
        addQueryParam("category", "ALL");
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        boolean success = false;
        ArrayList<Reward> rewardList = new ArrayList<>();
        try {
            // A missing or non-array data field, or any element that is not an object, throws
            // JSONException and sends the response down the error path.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                try {
                    Reward reward = new Reward(object);
                    // The balance is set on each reward before it is added, so every item in the
                    // list carries the same value.
                    reward.setWalletBalance(this.balance);
                    rewardList.add(reward);

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success && listener != null) {
            listener.onSuccessResponse(this, rewardList);
        } else if (listener != null) {
            // Code 1004 is set on the client's own error object, and handleErrorResponse then adds
            // this API's title and description.
            getError().setCode(1004);
            handleErrorResponse(getError());
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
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
        return App.instance().getString(R.string.mf_reward_unknown_error_description);

    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.mf_reward_unknown_error_title);

    }
}

/*
 * Fetches a user's loyalty balances and reports the single balance that belongs to the requested
 * program. The identity id forms the path, while the account and program ids are sent as query
 * parameters. The response's data array is scanned, and one LoyaltyBalanceModel, or null, is
 * passed to the listener. Parse failures and server errors both go through handleErrorResponse,
 * which fills in wallet error strings.
 */
package com.albelix.rewards.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.rewards.model.LoyaltyBalanceModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyBalanceApi extends SLApiClient {

    //input
    private String programId;
    private String accountId;
    /**
     * Used only in the path. programId is used both as a query parameter and to pick the matching
     * balance.
     */
    private String identityId;

    public LoyaltyBalanceApi(String identityId, String programId, String accountId, ResultListener listener) {
        super(listener);
        this.identityId = identityId;
        this.programId = programId;
        this.accountId = accountId;
    }

    @Override
    public String getPath() {
        return "user" + "/" + identityId + "/" + "loyaltyBalance";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
        addQueryParam("accountId", accountId);
        addQueryParam("programId", programId);
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        boolean success = false;
        ArrayList<LoyaltyBalanceModel> loyaltyList = new ArrayList<>();
        // Stays null when no entry matches, and the listener still receives a success call
        // carrying null.
        LoyaltyBalanceModel balance = null;
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                try {
                    LoyaltyBalanceModel currentBalance = new LoyaltyBalanceModel(object);
                    // When several entries share the program id, the last one wins: for entries
                    // with programs A, B, A and programId A, the third is reported. An entry whose
                    // programId is null throws NullPointerException here, and the catch skips that
                    // entry.
                    if (currentBalance.programId.equals(programId)) {
                        balance = currentBalance;
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (success && listener != null) {
            listener.onSuccessResponse(this, balance);
        } else if (listener != null) {
            // Reached on JSONException, for example when data is missing or one element is not an
            // object. The error is marked with code 1004 before being reported.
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
                // Only missing fields are filled in, so the wallet strings never overwrite text
                // the server sent.
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.mf_wallet_unknown_error_description);

    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.mf_wallet_unknown_error_title);

    }
}

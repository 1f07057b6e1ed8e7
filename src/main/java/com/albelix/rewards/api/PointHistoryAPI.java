/*
 * Requests a user's reward point history for one program over the past year and turns each entry
 * of the response's data array into a RewardHistoryModel for the listener. The request window is
 * computed inside willSendRequest, so it ends at the moment that method runs. Failures from
 * parsing or from the server reach the listener through handleErrorResponse with reward-history
 * error strings.
 */
package com.albelix.rewards.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.rewards.model.RewardHistoryModel;
import com.albelix.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointHistoryAPI extends SLApiClient {

    //input
    private String identityId;
    private String programId;
    private String accountId;

    public PointHistoryAPI(String identityId, String programId, String accountId, ResultListener listener) {
        super(listener);
        this.identityId = identityId;
        this.programId = programId;
        this.accountId = accountId;
    }

    @Override
    public String getPath() {
        // The identity id selects the user in the path, while the program and account ids travel
        // as query parameters.
        return "user" + "/" + identityId + "/" + "rewardHistory";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
        addQueryParam("accountId", accountId);
        addQueryParam("programId", programId);
        // Adding -1 YEAR keeps the month, day and time of day. A date of 29 February is clamped to
        // the 28th when the previous year has no leap day.
        Calendar dateFrom = Calendar.getInstance();
        dateFrom.add(Calendar.YEAR, -1);
        // Both bounds are formatted by the same DateUtils helper with milliseconds. They come from
        // two separate clock reads, so the span can exceed one year by the time that passes
        // between them.
        addQueryParam("dateFrom", DateUtils.getISO8601StringFromDateWithMilliSecEn(dateFrom.getTime()));
        addQueryParam("dateTo", DateUtils.getISO8601StringFromDateWithMilliSecEn(new Date()));

    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        super.handleSuccessResponse(jsonObject);
        boolean success = false;
        ArrayList<RewardHistoryModel> historyList = new ArrayList<>();
        try {
            // A missing or non-array data field, or a non-object element, throws JSONException and
            // fails the whole response. A NullPointerException from one model constructor only
            // drops that entry.
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                try {
                    historyList.add(new RewardHistoryModel(object));

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            success = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An empty data array still counts as success and delivers an empty list. A failure sets
        // code 1004 before the error is reported.
        if (success && listener != null) {
            listener.onSuccessResponse(this, historyList);
        } else if (listener != null) {
            getError().setCode(1004);
            handleErrorResponse(getError());
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Without a listener, errors are dropped without filling in any text.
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
        return App.instance().getString(R.string.mf_reward_history_unknown_error_description);

    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.mf_reward_history_unknown_error_title);

    }
}

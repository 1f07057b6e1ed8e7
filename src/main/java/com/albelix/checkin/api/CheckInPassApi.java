/*
 * Runs InterFitBaseAPI's responseCode check, then turns the answer's data object into a
 * CheckInPass for the listener. A failed check, or a data object that is missing or unreadable
 * (error 1005), goes to the inherited error path, which fills in any missing title and message.
 */
package com.albelix.checkin.api;

import com.albelix.api.BaseApiClient;
import com.albelix.checkin.CheckInPass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the member in at a partner site (servletAction chekinAction) and hands on the entry pass.
 */
public class CheckInPassApi extends InterFitBaseAPI {

    public CheckInPassApi(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        if (getError().getCode() == 0) {
            try {
                listener.onSuccessResponse(this, new CheckInPass(response.getJSONObject("data")));
                return;
            } catch (JSONException e) {
                getError().setCode(1005);
            }
        }
        handleErrorResponse(getError());
    }
}

/*
 * Asks the active host for the saved passes, setting no request method here, and hands the
 * listener one CheckInPass per element of the answer's data array. A missing array, or an element
 * CheckInPass cannot read, fails the whole call with 1004, so no partial list is delivered.
 */
package com.albelix.checkin.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.checkin.CheckInPass;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the entry passes saved for the partner member (externalId, providerId) on the host, as
 * SavePass stores them.
 */
public class GetMyPasses extends MFBaseRequest {

    public GetMyPasses(BaseApiClient.Listener listener) {
        super(Preferences.getActiveHost(App.instance()) + "/IntratechEntryPass/list/", listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        ArrayList<CheckInPass> passes = new ArrayList<>();
        try {
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                passes.add(new CheckInPass(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            getError().setCode(1004);
            handleErrorResponse(getError());
            return;
        }
        // An empty data array is a success with an empty list.
        listener.onSuccessResponse(this, passes);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // Sends getError() and ignores the argument; the two methods below give the same
            // generic texts for any code.
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}

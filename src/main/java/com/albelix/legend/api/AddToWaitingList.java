/*
 * Adds an entry to a session's waiting list at <base>/sessions/<activityId>/waitinglist/. On
 * success the returned identifier is stored in id and the listener is told; on failure, missing
 * error text is filled with the waiting-list defaults before the listener is told.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import org.json.JSONException;
import org.json.JSONObject;

public class AddToWaitingList extends LegendBaseRequest {


    /**
     * Identifier of the new waiting-list entry; stays unchanged when the response has none.
     */
    public String id;

    public AddToWaitingList(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public AddToWaitingList(String baseUrl, String activityId, BaseApiClient.Listener listener) {
        super(null, listener);
        url = baseUrl + "/sessions/" + activityId + "/waitinglist/";
        rootKey = null;
        setRequestMethod(1);

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);

        try {
            this.id = response.getString("identifier");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success is reported even when the identifier could not be read.
        listener.onSuccessResponse(this, this);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // If either the title or the description is missing, both are replaced with the
        // waiting-list defaults.
        if (!error.hasErrorDescription() || !error.hasErrorTitle()) {
            getError().setCode(1004);
            error.setTitle(R.string.legend_add_to_waitlist_unknown_error_title);
            error.setDescription(R.string.legend_add_to_waitlist_unknown_error_message);
        }
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }


    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.legend_add_to_waitlist_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.legend_add_to_waitlist_unknown_error_title);
    }


}

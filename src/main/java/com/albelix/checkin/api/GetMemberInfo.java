/*
 * After InterFitBaseAPI's responseCode check, the answer's data object becomes an InterFitUser for
 * the listener. When that object holds authToken, the constructor also saves it as the logged-in
 * member. A missing or unreadable data object gives error 1005 on the shared error path.
 */
package com.albelix.checkin.api;

import com.albelix.api.BaseApiClient;
import com.albelix.checkin.InterFitUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the logged-in partner member's data (servletAction memberDataAction); an expired token
 * gives error 1007.
 */
public class GetMemberInfo extends InterFitBaseAPI {

    public GetMemberInfo(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        if (getError().getCode() == 0) {
            try {
                listener.onSuccessResponse(this, new InterFitUser(response.getJSONObject("data")));
                return;
            } catch (JSONException e) {
                getError().setCode(1005);
            }
        }
        handleErrorResponse(getError());
    }
}

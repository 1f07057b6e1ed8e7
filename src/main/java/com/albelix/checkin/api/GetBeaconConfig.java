/*
 * Posts to the active host's beacon config path and hands the listener one BeaconConfig per data
 * element, in order. A missing data array, or an element BeaconConfig rejects, gives error 1004
 * instead of a partial list. Every code maps to the generic unknown-error title and message.
 */
package com.albelix.checkin.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.beacon.BeaconConfig;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the configuration of the beacons just seen (param beacons: uuid, major, minor) on the
 * host; the first configuration names the gym the member stands in.
 */
public class GetBeaconConfig extends MFBaseRequest {

    public GetBeaconConfig(BaseApiClient.Listener listener) {
        // The host is read once, when the request is built.
        super(Preferences.getActiveHost(App.instance()) + "/beacon/configs/", listener);
        setRequestMethod(HTTPMethod.POST);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        ArrayList<BeaconConfig> configs = new ArrayList<>();
        try {
            JSONArray data = response.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                configs.add(new BeaconConfig(data.getJSONObject(i)));
            }
        } catch (JSONException e) {
            getError().setCode(1004);
            handleErrorResponse(getError());
            return;
        }
        // An empty data array is still a success, with an empty list.
        listener.onSuccessResponse(this, configs);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // The listener gets getError(), not the argument, so the code must be set on
            // getError() first, as the parse failure above does.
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

/*
 * Fetches one location by its numeric id and hands the listener a Location built from the answer's
 * data object. A missing or unreadable object becomes error 1005, and any code gets the location
 * finder's no-data title and message.
 */
package com.albelix.checkin.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one gym location by id from the host's location finder.
 */
public class LocationDetailRequest extends MFBaseRequest {

    public LocationDetailRequest(BaseApiClient.Listener listener, long id) {
        // The id goes straight into the path: id 42 asks for /locationFinder/location/42 on the
        // active host.
        super(Preferences.getActiveHost(App.instance()) + "/locationFinder/location/" + id, listener);
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            listener.onSuccessResponse(this, new Location(response.getJSONObject("data")));
        } catch (JSONException e) {
            getError().setCode(1005);
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // getError() is sent, not the argument, so the listener sees the 1005 set above.
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.location_finder_error_description_no_data);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.location_finder_error_title_no_data);
    }
}

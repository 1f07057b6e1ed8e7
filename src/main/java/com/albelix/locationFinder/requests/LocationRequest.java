/*
 * Fetches the nearest locations from the active host's "/locationFinder/nearest/" endpoint and
 * hands them to the listener as a list of Location objects. The status field tracks the request
 * lifecycle: willSendRequest marks it as waiting, and either a parsed success or a transport error
 * marks it as received. An empty or unreadable "data" array is reported to the listener as error
 * 1005, with localized no-data texts.
 */
package com.albelix.locationFinder.requests;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationRequest extends MFBaseRequest {
    public enum Status {
        STATUS_NOT_UPDATED,
        WAITING_FOR_RESPONSE,
        DID_RECEIVE_RESPONSE
    }
    public Status status;

    public LocationRequest(BaseApiClient.Listener listener) {
        super(null,listener);
        this.status = Status.STATUS_NOT_UPDATED;
        // The host is read once here, so the URL is fixed when the request is constructed.
        url = Preferences.getActiveHost(App.instance()) +  "/locationFinder/nearest/";

    }

    @Override
    public void handleSuccessResponse(JSONObject loginResponse) {
        try {
            JSONArray data = loginResponse.getJSONArray("data");
            int length = data.length();

            if (length > 0) {

                List<Location> locations = new ArrayList<>();
                // Items that fail to parse are skipped silently. Three entries with one bad one
                // yield a list of two, and if every item fails, an empty list is still delivered
                // as success.
                for (int i = 0; i < length; i++) {
                    try {
                        JSONObject item = data.getJSONObject(i);
                        Location location = new Location(item);
                        locations.add(location);
                    }
                    catch (Exception e)
                    {

                    }
                }

                if (listener != null) {
                    listener.onSuccessResponse(this, locations);
                }
                // Status changes only after the listener has run. On the no-data path it keeps its
                // earlier value.
                this.status = Status.DID_RECEIVE_RESPONSE;
            } else {
                this.trowNoDataFoundError();
            }
        } catch (Exception e) {
            this.trowNoDataFoundError();
        }

    }

    private void trowNoDataFoundError()
    {
        this.getError().setCode(1005);
        this.getError().setTitle(App.instance().getResources().getString(R.string.location_finder_error_title_no_data));
        this.getError().setDescription(App.instance().getResources().getString(R.string.location_finder_error_description_no_data));

        if (listener != null) {
            listener.onErrorResponse(this, this.getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

    }

    @Override
    public void didReceiveErrorResponse(IOException e, Response response) {
        // Set before the base handling runs. The listener then receives whatever error getError
        // holds afterwards.
        this.status = Status.DID_RECEIVE_RESPONSE;
        super.didReceiveErrorResponse(e, response);
        if (listener != null) {
            listener.onErrorResponse(this, this.getError());
        }
    }

    @Override
    public void willSendRequest() {
        // Marked as waiting before the base send step runs.
        this.status = Status.WAITING_FOR_RESPONSE;
        super.willSendRequest();
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

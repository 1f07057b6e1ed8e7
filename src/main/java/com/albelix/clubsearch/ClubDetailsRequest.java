/*
 * Builds a POST request to the active host's club details endpoint, adds the app id parameter on
 * each send, and turns the "data" array of the JSON reply into a list of Club objects for the
 * listener. Parse failures become an error with code 1004, which handleErrorResponse completes
 * with fixed title and message texts before notifying the listener.
 */
package com.albelix.clubsearch;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.HomeLayout;
import com.albelix.home.HomeTile;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClubDetailsRequest extends MFBaseRequest {
    public ArrayList<HomeTile> homeTiles = new ArrayList<>();
    public HomeLayout homeLayout;

    public ClubDetailsRequest(BaseApiClient.Listener l) {
        super(null, l);

        // The host is read from saved preferences when the request is built, so a later host
        // change does not affect a request already built.
        String host = Preferences.getActiveHost(App.instance());

        // 1 = POST
        setRequestMethod(1);
        this.url = host + "/clubPub/details";
    }

    /**
     * Uses the given URL as it is and does not set the request method, so the base class default
     * applies.
     */
    public ClubDetailsRequest(String url, BaseApiClient.Listener l) {
        super(url, l);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

        this.rootKey = null;
        this.addParam("appid", Config.getAppId());
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        ArrayList<Club> clubList = new ArrayList<>();
        try {
            JSONArray clubsJSONArray = response.getJSONArray("data");

            for (int i = 0, len = clubsJSONArray.length(); i < len ; i++) {
                JSONObject clubJSONObj = clubsJSONArray.getJSONObject(i);
                Club club = new Club(clubJSONObj);
                clubList.add(club);
            }
            if (listener != null) {
                listener.onSuccessResponse(this, clubList);
            }
        } catch (JSONException e) {
            // A missing "data" key or a non-object array element lands here; the listener then
            // gets only the error, never a partial list.
            MFResponseError error = this.getError();
            error.setCode(1004);
            this.handleErrorResponse(error);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Only blank parts are filled, so a title or description already set on the error is kept.
        if (!error.hasErrorTitle()) {
            error.setTitle(this.getErrorTitleFor(error.getCode()));
        }
        if (!error.hasErrorDescription()) {
            error.setDescription(this.getErrorMessageFor(error.getCode()));
        }
        listener.onErrorResponse(this, error);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        // The code is ignored, so every error gets the same title.
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

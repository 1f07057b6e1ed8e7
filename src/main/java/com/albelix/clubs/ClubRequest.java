/*
 * Fetches one club's info from the active host, stores it, and resets Config's active club.
 * Success needs a parsed club with a non-null name and a listener. Anything else gets code 1004
 * and goes to the error path. The error path fills a missing title or description with fixed
 * default strings before notifying the listener.
 */
package com.albelix.clubs;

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

import org.json.JSONException;
import org.json.JSONObject;

public class ClubRequest extends MFBaseRequest {
    public HomeLayout homeLayout;
    public ArrayList<HomeTile> homeTiles = new ArrayList<HomeTile>();


    public ClubRequest(BaseApiClient.Listener l, int id) {
        super(null, l);
        // For id 42 the URL is the active host followed by "/club/info/42".
        this.url = Preferences.getActiveHost(App.instance()) + "/club/info/" + id;
    }

    public ClubRequest(String url, BaseApiClient.Listener l) {
        super(url, l);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        Club club = null;
        try {
            JSONObject data = response.getJSONObject("data");
            club = new Club(data);

            //update last selected to current time stamp
            if (Config.getInstance().getDefaultClubId() == club.getId()) {
                // Marks the default club as last selected in whole seconds: 1,700,000,000,123 ms
                // becomes 1,700,000,000.
                club.setLastSelected(System.currentTimeMillis() / 1000);
            }

            // Stores the club before Config's active club is set to null.
            Club.addClub(club);

            //reset the active club in the config instance
            Config.getInstance().setActiveClub(null);

        } catch (JSONException e) {

        }
        // A parse failure that leaves club null, or a club without a name, ends here; code 1004
        // replaces any earlier code on the error.
        if (listener != null && club != null && club.getName() != null) {
            listener.onSuccessResponse(this, club);
        } else {
            MFResponseError error = getError();
            error.setCode(1004);
            handleErrorResponse(error);
        }


    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Only a missing title or description is filled. The overrides below return the same
        // string for every code.
        if (!error.hasErrorTitle()) {
            error.setTitle(getErrorTitleFor(error.getCode()));
        }

        if (!error.hasErrorDescription()) {
            error.setDescription(getErrorMessageFor(error.getCode()));
        }
        listener.onErrorResponse(this, error);
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    /**
     * Returns the default error title for a specific code, shown to the user.
     */
    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.club_search_default_error_message_title);

    }
}

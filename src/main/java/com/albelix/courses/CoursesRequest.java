/*
 * Fetches a module's courses, per-day banners and share settings from the active host and hands
 * them to a listener. The constructor builds the URL from the module id, and willSendRequest adds
 * the app id. handleSuccessResponse parses the JSON into courses, banners and shareFriends, then
 * calls onSuccessResponse with this request as the result. A response without a readable course
 * array becomes error code 1004.
 */
package com.albelix.courses;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.HomeLayout;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.myfitapplib.model.ShareFriends;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursesRequest extends MFBaseRequest {

    public ArrayList<CourseItem> courses = new ArrayList<>();
    public JSONObject banners = new JSONObject();
    public HomeLayout homeLayout;
    public ShareFriends shareFriends = null;

    public CoursesRequest(BaseApiClient.Listener listener,long moduleId) {
        super(null,listener);
        // The URL is the active host plus /json/courseItems/ and the module id; for example, id 42
        // gives the host followed by /json/courseItems/42.
        this.url = Preferences.getActiveHost(App.instance())+"/json/courseItems/"+Long.toString(moduleId);
    }

    public CoursesRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addParam("appid", Config.getAppId());
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        try {
            // If ShareFriends cannot be built, shareFriends stays null and parsing goes on.
            shareFriends = new ShareFriends(response);
        } catch (JSONException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // A missing banners array is skipped silently. A malformed entry ends the banner loop
            // but keeps the banners already read.
            JSONArray bannerList = response.getJSONArray("banners");
            for (int i = 0; i < bannerList.length(); i++) {
                JSONObject clubObj = bannerList.getJSONObject(i);

                try {
                    Banner banner = new Banner(clubObj);

                    // Uses the same day mapping as the activity, so dowInt 1 becomes key "0" and
                    // dowInt 0 becomes key "6". A second banner for the same day replaces the
                    // first.
                    int day  = banner.getDowInt()-1;

                    if(day == -1) day = 6;

                    banners.put( String.valueOf(day), banner);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
         }

        try {

            // Unlike banners, a missing or malformed course array is an error. Courses added
            // before the failure stay in the list, but the listener only gets the error.
            JSONArray courseList = response.getJSONArray("courseItemJSONDTOList");

            for (int i = 0; i < courseList.length(); i++) {
                JSONObject clubObj = courseList.getJSONObject(i);

                try {

                    // An item whose constructor throws IOException is left out, and the rest are
                    // still read.
                    CourseItem club = new CourseItem(clubObj);
                    courses.add(club);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (this.listener != null) {
                this.listener.onSuccessResponse(this, this);

            }
        } catch (JSONException e) {
            MFResponseError error = getError();
            error.setCode(1004);
            error.setTitle(getErrorTitleFor(error.getCode()));
            error.setDescription(getErrorMessageFor(error.getCode()));
            this.handleErrorResponse(error);

        }
    }



    @Override
    public String getErrorTitleFor(int code) {
        // The same title and message are returned for every code, including 1004.
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
         this.listener.onErrorResponse(this, error);
    }
}

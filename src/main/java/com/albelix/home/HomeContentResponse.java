/*
 * Turns the home-content server reply into a result code, a ModelHomeScreen and localized error
 * strings for MFResponseFactory. A reply whose responseStatus is "ERROR" gets code 103, and its
 * errorId (3, 4, 5 or 6) picks an error summary. Any other reply gets code 0 and is parsed into a
 * ModelHomeScreen.
 */
package com.albelix.home;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.ModelHomeScreen;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeContentResponse extends MFResponseFactory{
    public HomeContentResponse(Listener listener) {
        super(listener);
    }

    @Override
    public int gatResponseType(JSONObject response) {
        // With org.json, optString returns an empty string rather than null for a missing key, so
        // the null check never changes the result. A reply without responseStatus falls through as
        // a success.
        if(response.optString("responseStatus") != null && response.optString("responseStatus").equals("ERROR")){
            // A missing errorId defaults to 1004, which matches no case, so the summary is left as
            // it was and only code 103 is returned.
            switch (response.optInt("errorId",1004)){
                case 4:
                    getError().setErrorSummary(App.instance().getResources().getString(R.string.HOME_ERRMSG_ACCOUNT_NOT_ACTIVE));
                    break;
                case 6:
                    getError().setErrorSummary(App.instance().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_ACTIVE));
                    break;
                case 3:
                    getError().setErrorSummary(App.instance().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_FOUND));
                    break;
                case 5:
                    getError().setErrorSummary(App.instance().getResources().getString(R.string.HOME_ERRMSG_NO_HOMESCREEN_CONFIGURED));
                    break;
            }
            return 103;
        }else if(response instanceof JSONObject){
            return 0;
        }else
        return 100;
    }

    @Override
    public void readIO(JSONObject response) throws IOException, JSONException {

    }

    /**
     * Any exception while building ModelHomeScreen, for a malformed body, is turned into a null
     * model instead of being thrown.
     */
    @Override
    public Object getModal(JSONObject response) {
        try {
            return new ModelHomeScreen(response);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String getErrorMessageFor(int error_type) {
        // Only 102 gets the network-error text; 101 and every other code get the unknown-error
        // text.
        if(error_type == 102)
        {
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_summary);
        }
        else if (error_type == 101)
        {
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        }else
        {
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        }
    }

    @Override
    public String getErrorTitleFor(int error_type) {
        if(error_type == 102)
        {
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_title);
        }
        else if (error_type == 101)
        {
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);

        }else
        {
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);

        }
    }
}

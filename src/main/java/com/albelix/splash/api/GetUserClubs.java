/*
 * Fetches the clubs of the current account's member with a GET request and hands them to the
 * listener as a list of Club objects built from the response's "data" array. Errors first pass
 * through the base class, then, when a listener is set, get a title and description from string
 * resources by error code if the server sent none, and are forwarded.
 */
package com.albelix.splash.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserClubs extends SLApiClient
{

    public GetUserClubs(ResultListener listener)
    {
        super(listener);
        httpMethodName = "GET";
    }
    @Override
    public String getPath()
    {
            // The member id of the current account's user is spliced into the path, so member id
            // 42 gives "user/42/clubs".
            return "user/" + AppUser.getMFUserForCurrentAccount().getMemberId() + "/clubs";

    }
       @Override
    public void willSendRequest()
    {
        super.willSendRequest();
       }
    @Override
    public void handleSuccessResponse(JSONObject jsonObject)
    {
        super.handleSuccessResponse(jsonObject);
        String jsonString = jsonObject.toString();
        List<Club> clublist = new ArrayList<>();
        // A JSONException, such as a missing "data" key or a non-object entry, ends parsing early.
        // The clubs read before it stay in the list, and the listener still receives that list,
        // which may be partial or empty.
        try {
            JSONArray dataArrays = jsonObject.getJSONArray("data");
            int dataLength = dataArrays.length();
            for (int i = 0; i < dataLength; i++) {
                JSONObject dataJsonObj = dataArrays.getJSONObject(i);
                Club club=new Club(dataJsonObj);
                clublist.add(club);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The result object the listener receives is the List of Club, not the raw JSON.
        listener.onSuccessResponse(this, clublist);
    }

    @Override
    public void handleErrorResponse(MFResponseError error)
    {
        super.handleErrorResponse(error);
        if(listener != null) {
            // Title and description are filled independently, so a server title with no
            // description keeps its title and gets only the default description.
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }

            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }
    // Get the error message by it's code
    @Override
    public String getErrorMessageFor(int errorCode) {
        String errorString;

        // Code 1002 maps to the no-network text and 1007 to the unauthorised text. Any other code,
        // for example 500, falls to the unknown-error text.
        switch (errorCode) {
            case 1002:
                errorString = App.instance().getString(R.string.default_no_networks_error_message);
                break;

            case 1007:
                errorString = App.instance().getString(R.string.bl_unauthorised_request_description);
                break;

            default:
                errorString = App.instance().getString(R.string.bl_api_unknown_error_description);
                break;
        }
        return errorString;
    }

    // Get the error title by it's code
    @Override
    public String getErrorTitleFor(int errorCode) {
        String errorString;

        // Same code-to-text mapping as getErrorMessageFor, but it picks the title strings.
        switch (errorCode) {
            case 1002:
                errorString = App.instance().getString(R.string.default_no_networks_error_title);
                break;

            case 1007:
                errorString = App.instance().getString(R.string.bl_unauthorised_request_title);
                break;

            default:
                errorString = App.instance().getString(R.string.bl_api_unknown_error_title);
                break;
        }
        return errorString;
    }
}

/*
 * Requests the list of event types with a POST to the "eventTypes" path and turns the response
 * into Event objects. In handleSuccessResponse, the shared base URL and default CSS URL from the
 * response's "config" object are copied onto every parsed Event before it goes into newsList. An
 * empty result is reported through the listener as error 1005 rather than as a success. Server
 * errors have any missing title or description filled in from the code-based lookups below.
 */
package com.albelix.eventTypeList;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.mfClass.api.MFBookingBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventRequest extends MFBookingBaseRequest {

    /**
     * Replaced by a fresh list on every successful response, so callers read it only after
     * onSuccessResponse fires.
     */
    public ArrayList<Event> newsList = new ArrayList<>();
    public String xApiKey;
    public EventRequest(SLApiClient.ResultListener listener) {
        super(listener);
    }

    public EventRequest(String i, SLApiClient.ResultListener listener) {

        super(listener);
    }

    public EventRequest(SLApiClient.ResultListener listener, long newsId) {
        super(listener);

        String host = Preferences.getActiveHost(App.instance());

        String apiURL =  Config.getInstance().getSlApiUrl();

    }

    @Override
    public String getPath() {

        return "eventTypes";
    }


    /**
     * Reuses the request's own error object, sets code 1005 with the no-data strings and passes it
     * to the listener, if one is set.
     */
    private void throwNoDataFoundError(){
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(R.string.default_error_title_no_data));
        getError().setDescription(App.instance().getResources().getString(R.string.default_error_description_no_data));
        if (listener != null){
            listener.onErrorResponse(this,getError());
        }
    }

    @Override
    public void willSendRequest(){
        super.willSendRequest();
        this.httpMethodName = "POST";
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        // Both stay null when "config" is absent or lacks a key, because the NullPointerException
        // or JSONException is caught; events are then built with null URLs.
        String eventBaseURL = null;
        String defaultCssUrl = null;

        try {
           JSONObject config = response.optJSONObject("config");

                eventBaseURL = config.getString("baseUrl");
                defaultCssUrl =  config.getString("defaultCssUrl");
        }
        catch (JSONException | NullPointerException e)
        {

        }


        // Reset before parsing so items from an earlier response never mix with this one.
        newsList = new ArrayList<>();

        try {
            JSONArray itemArray = response.getJSONArray("data");
            int totalItems = itemArray.length();
            if (totalItems > 0) {
                for (int i=0;i<totalItems;i++) {
                    // A malformed item is skipped on its own; the rest of the array is still
                    // parsed.
                    try {
                        Event newsItem = new Event(itemArray.getJSONObject(i));
                        newsItem.setDefaultCssUrl(defaultCssUrl);
                        newsItem.setEventBaseUrl(eventBaseURL);
                        newsList.add(newsItem);

                    } catch (Exception e) {

                    }
                }
            }
        } catch (Exception e) {

        }

        // Covers a missing "data" key, an empty array and an array where every item failed to
        // parse.
        if (newsList.size() == 0) {
            throwNoDataFoundError();
        } else {
            listener.onSuccessResponse(this, this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError err){
        if (listener != null){
            if ( ! err.hasErrorTitle()){
                err.setTitle(getErrorTitleFor(err.getCode()));
            }
            if ( ! err.hasErrorDescription()){
                err.setDescription(getErrorMessageFor(err.getCode()));
            }
            listener.onErrorResponse(this,err);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        switch (errorCode){
            case 1002: //no network
                return App.instance().getString(R.string.default_no_networks_error_message);
            case 1004:
                return App.instance().getString(R.string.bl_api_unknown_error_description);
            case 1007: //Unauthorized
                return App.instance().getString(R.string.bl_unauthorised_request_description);
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_description);
        }
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        switch (errorCode){
            case 1002: //no network
                return App.instance().getString(R.string.default_no_networks_error_title);
            case 1004:
                return App.instance().getString(R.string.bl_api_unknown_error_title);
            case 1007: //Unauthorized
                return App.instance().getString(R.string.bl_unauthorised_request_title);
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_title);
        }
    }

}

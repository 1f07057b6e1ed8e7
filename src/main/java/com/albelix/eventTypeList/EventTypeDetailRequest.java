/*
 * Fetches one event type with a GET to "eventTypes/" plus an id and builds a single Event from the
 * response's "data" object. When present, the "config" object adds the base URL and default CSS
 * URL to that event. A failure to read "data" sets a 404-style error and reports it through
 * handleErrorResponse, while a missing config still lets the success callback run.
 */
package com.albelix.eventTypeList;

import android.util.Log;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.mfClass.api.MFBookingBaseRequest;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class EventTypeDetailRequest extends MFBookingBaseRequest {

    /**
     * Set only when "data" parsed as an Event. Callers read it in onSuccessResponse.
     */
    public Event news = null;

    public String xApiKey;
    public String newsItemId;


    public EventTypeDetailRequest(SLApiClient.ResultListener listener) {
        super(listener);
    }

    @Override
    public String getPath() {
         // The id is appended as-is, so an id of "42" gives "eventTypes/42".
         return "eventTypes/" + newsItemId;
    }

    public EventTypeDetailRequest(String i, SLApiClient.ResultListener listener) {

        super(listener);
        // Only the two constructors that take an id set newsItemId; the listener-only one leaves
        // it null.
        this.newsItemId = i;
    }

    public EventTypeDetailRequest(SLApiClient.ResultListener listener, String newsId) {
        super(listener);

        String host = Preferences.getActiveHost(App.instance());

        String apiURL =  Config.getInstance().getSlApiUrl();

        this.newsItemId = newsId;

    }

    /**
     * Only fills in the request's error object; the listener is notified later through
     * handleErrorResponse.
     */
    private void trowNoDataFoundError(){
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE));
        getError().setDescription(App.instance().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_DESCRIPTION));
    }

    @Override
    public void willSendRequest(){
        // Set before super runs, unlike EventRequest, which sets its method afterwards.
        this.httpMethodName = "GET";
        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        try {
            JSONObject itemJSON = response.getJSONObject("data");
            news = new Event(itemJSON);

            // A config problem is only printed, so the event is still delivered, possibly without
            // its base or CSS URL.
            try {
                JSONObject config = response.getJSONObject("config");
                Log.d("defaultCssUrl", "defaultCssUrl");

                if (config != null) {
                    news.setEventBaseUrl(config.getString("baseUrl"));
                    news.defaultCssUrl = config.getString("defaultCssUrl");
                }

                Log.d("defaultCssUrl",config.toString());


            } catch (Exception e) {
                e.printStackTrace();
            }

            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }

        } catch (Exception e) {

            // Reached when "data" is missing or the Event constructor throws, leaving news null.
            trowNoDataFoundError();
        }

        // A null news value turns the result into an error callback that carries the 1005 error
        // set above.
        if (news == null) {
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError err) {

       // The check and the rewrite apply to the request's own error, not the argument. The
       // listener sees the new text only when err is that same object, as in the call from
       // handleSuccessResponse.
       if (getError().getCode() == 1008){
            getError().setTitle(App.instance().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE));
            getError().setDescription(App.instance().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_DESCRIPTION));
        }

        if (listener != null) {
            listener.onErrorResponse(this, err);
        }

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

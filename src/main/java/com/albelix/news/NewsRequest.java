/*
 * Fetches a module's news list from the active host and turns the JSON into News records for a
 * BaseApiClient listener. A response with usable records goes to onSuccessResponse. A body with no
 * parsable records goes to onErrorResponse as error code 1005 with the "no news" texts, and
 * network or HTTP failures are forwarded after the base class handles them.
 */
package com.albelix.news;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsRequest extends MFBaseRequest {

    public NewsRequest(BaseApiClient.Listener listener,long module) {
        super(null, listener);
        // For module 42 the URL is the active host followed by "/news/list/42"; the base
        // constructor receives null, and url is set afterwards.
        this.url = Preferences.getActiveHost(App.instance()) + "/news/list/"+Long.toString(module);
    }

    public NewsRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    private void throwNoDataFoundError(){
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(R.string.No_News_found_));
        getError().setDescription(App.instance().getResources().getString(R.string.no_news_found_description));
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public void didReceiveErrorResponse(IOException exception, Response response) {
        super.didReceiveErrorResponse(exception, response);
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        String baseUrl = null;
        String defaultCssUrl = null;
        try {
            // The optional config object supplies the base and CSS URLs copied onto every record;
            // if it is missing both stay null, and if only defaultCssUrl is missing, baseUrl keeps
            // its value.
            final JSONObject config = response.optJSONObject("config");
            baseUrl = config.getString("baseUrl");
            defaultCssUrl = config.getString("defaultCssUrl");
        } catch (JSONException|NullPointerException e) {
        }

        ArrayList<News> news = new ArrayList<>();
        try {
            JSONArray list = response.getJSONArray("data");
            int count = list.length();
            if(count > 0){
                for (int index = 0; index < count; ++index) {
                    // Each item is parsed in its own try, so one malformed entry is skipped
                    // without losing the rest; a missing or non-array "data" leaves the list
                    // empty.
                    try {
                        News record = new News(list.getJSONObject(index));
                        record.setDefaultCssUrl(defaultCssUrl);
                        record.setNewsBaseUrl(baseUrl);
                        news.add(record);
                    } catch (Exception e) {

                    }
                }
            }

        } catch (Exception e)  {
        }
        // An empty result takes the error path, so this method never passes an empty success list
        // to the listener.
        if(news.size() != 0){
            this.listener.onSuccessResponse(this, news);

        }
        else {
            throwNoDataFoundError();
        }

    }

    @Override
    public String getErrorMessageFor(int i) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int i) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public void handleErrorResponse(MFResponseError mfResponseError) {

    }
}

/*
 * Fetches one news article by id from the active host, or from a given URL. It builds a News
 * object from the reply's "data" object and, when present, applies "baseUrl" and "defaultCssUrl"
 * from "config". A reply without usable data becomes error 1005 with the not-found texts, and
 * error 1008 is given the same texts before it reaches the listener.
 */
package com.albelix.news;

import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class NewsArticleRequest extends MFBaseRequest {

    public News news = null;

    public NewsArticleRequest(BaseApiClient.Listener resultListener, String id) {
        super(null, resultListener);
        // Uses the host active in preferences at construction time, for example
        // "<host>/news/item/42" for id "42".
        url = Preferences.getActiveHost(App.instance()) + "/news/item/" + id;
    }

    public NewsArticleRequest(String url, BaseApiClient.Listener nmfRequestListener) {
        super(url, nmfRequestListener);
    }

    /**
     * Only fills in the shared error object. The caller reports it afterwards through
     * `handleErrorResponse`.
     */
    private void trowNoDataFoundError() {
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE));
        getError().setDescription(App.instance().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_DESCRIPTION));
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonResponse) {

        JSONObject data_data;
        try {
            data_data = jsonResponse.getJSONObject("data");
            news = new News(data_data);
            JSONObject config_data;
            // Config is optional. A missing "config" object or a missing key throws into this
            // inner catch, and the article is still delivered with the News defaults for base URL
            // and CSS.
            try {
                config_data = jsonResponse.getJSONObject("config");
                Log.d("defaultCssUrl", "defaultCssUrl");
                if (config_data != null) {
                    news.setNewsBaseUrl(config_data.getString("baseUrl"));
                    news.defaultCssUrl = config_data.getString("defaultCssUrl");
                }
                Log.d("defaultCssUrl", config_data.toString());
            }catch (Exception ex){
                ex.printStackTrace();
            }
            // Success is reported from inside the outer try, so it is skipped whenever "data" is
            // missing or News cannot be built from it.
            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        } catch (Exception e) {
            trowNoDataFoundError();
        }
        // Reports the error only when no article was built. In that case the 1005 code and texts
        // set in the catch above are the ones passed on.
        if (news == null) {
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        // Checks the request's own error object, not the `error` argument. Code 1008 gets the same
        // not-found title and description as 1005.
        if (getError().getCode() == 1008) {
            getError().setTitle(App.instance().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_TITLE));
            getError().setDescription(App.instance().getResources().getString(R.string.NEWS_DETAIL_404_ERROR_DESCRIPTION));
        }

        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        // Ignores the code, so every error code gets the same fallback message.
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

}

/*
 * Fetches one info article from the active host and turns its JSON reply into an Info. The id
 * constructor builds the URL itself, while the other constructor takes a ready URL. A reply with a
 * "data" object becomes an Info and goes to the listener's success callback, and a "config"
 * object, when present, adds the base URL and default CSS. A reply the code cannot parse is sent
 * through handleErrorResponse instead.
 */
package com.albelix.info;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class InfoArticleRequest extends MFBaseRequest {

    public Info info = null;

    public InfoArticleRequest(BaseApiClient.Listener listener, String articleId) {

        // No URL is passed up here because it is set right after; for example, article id 42 gives
        // the active host followed by /info/item/42.
        super(null, listener);

        //recreate url
        this.url =  Preferences.getActiveHost(App.instance())+ "/info/item/" + articleId;
    }

    public InfoArticleRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }



    /**
     * Fills the request's shared error object with code 1005 and the not-found title and
     * description, which handleSuccessResponse then passes on.
     */
    private void trowNoDataFoundError() {
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
        getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
    }

    @Override
    public void willSendRequest()
    {
        super.willSendRequest();
    }


    @Override
    public void handleSuccessResponse(JSONObject response) {

        try {

            JSONObject infoResponse = response.getJSONObject("data");

            info = new Info(infoResponse,false);
            try {
                JSONObject config = null;
                // A missing "config" throws here and is swallowed by the inner catch, so the
                // article still reaches the listener, just without a base URL or default CSS.
                config  = response.getJSONObject("config");
                android.util.Log.d("defaultCssUrl","defaultCssUrl");
                if(config != null){
                    info.setInfoBaseUrl(config.getString("baseUrl"));
                    info.defaultCssUrl = config.getString("defaultCssUrl");
                }
                android.util.Log.d("defaultCssUrl", config.toString());
            }catch (Exception e){
                e.printStackTrace();
            }
            if (listener!=null)
                listener.onSuccessResponse(this, info);

        }catch (Exception e)
        {
            trowNoDataFoundError();
        }

        // info stays null only when reading "data" or building the Info failed, so this is the
        // single route from an unusable success body to the error callback.
        if (info==null)
            handleErrorResponse(getError());
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        // Works on the request's own error object rather than the argument; code 1008 gets the
        // same not-found wording as a missing article.
        if(getError().getCode() == 1008) {
            getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
            getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
        }

        if (listener!=null)
            listener.onErrorResponse(this, getError());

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

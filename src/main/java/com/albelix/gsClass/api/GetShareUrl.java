/*
 * Requests a deep link from the active host, using either a fixed createDeepLink path or a
 * caller-supplied path. The JSON response is turned into a DeepLinkInfo when it has a url field.
 * Otherwise the request's error is given the deep-link-failed title and description and sent to
 * the listener's error callback.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.splash.DeepLinkInfo;

import org.json.JSONObject;

public class GetShareUrl extends MFBaseRequest {



    public GetShareUrl(BaseApiClient.Listener listener){
        super(null,listener);
        this.url = Preferences.getActiveHost(App.instance())+"/Gladstone/createDeepLink/";
    }
    public GetShareUrl(String param,BaseApiClient.Listener listener) {
        super(null,listener);
        // param is appended right after the active host to form the whole request URL.
        this.url = Preferences.getActiveHost(App.instance())+param;}

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {

        DeepLinkInfo deepLinkInfo = null;
        try {

            // Any exception here, whether from a missing url key or from the DeepLinkInfo
            // constructor, leaves deepLinkInfo null and leads to the failure branch.
            if (response.getString("url") != null) {
                deepLinkInfo = new DeepLinkInfo(response);
            }
        } catch(Exception e) {
        }

        if(deepLinkInfo == null){
            this.getError().setTitle(App.instance().getResources().getString(R.string.create_deep_link_failed_title));
            this.getError().setDescription(App.instance().getResources().getString(R.string.create_deep_link_failed_message));
            this.handleErrorResponse(this.getError());
        }else {

            this.listener.onSuccessResponse(this, deepLinkInfo);
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError errorResponse) {
        if ( this.listener != null )
            this.listener.onErrorResponse(this, this.getError());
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

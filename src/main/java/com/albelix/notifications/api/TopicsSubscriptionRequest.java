/*
 * Requests the app installation's topic subscriptions from the active host, at a path ending in
 * the installation id taken from Config. willSendRequest marks the request as an array request
 * before the base class sends it. A successful reply's "data" object is wrapped in an Info and
 * passed to the listener. If parsing fails, the shared error object is filled with code 1005 and
 * topic-subscription texts, then sent through handleErrorResponse, which also rewrites the texts
 * for code 1008 before notifying the listener.
 */
package com.albelix.notifications.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.info.Info;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class TopicsSubscriptionRequest extends MFBaseRequest {

    public Info info = null;

    public TopicsSubscriptionRequest(BaseApiClient.Listener listener) {
        super(null, listener);
        // The host is read from Preferences once, at construction, so a host change made later
        // does not affect a request that already exists.
        this.url     = Preferences.getActiveHost(App.instance()) + "/appInstallation/topicsubscriptions/" + Config.getInstance().getAppInstallationId();
    }

    public TopicsSubscriptionRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    /**
     * Writes into the error object that getError() returns, the same one handleErrorResponse later
     * passes on.
     */
    private void trowNoDataFoundError() {
        this.getError().setCode(1005);
        this.getError().setTitle(App.instance().getResources().getString(R.string.topic_subscription_404_error_tittle));
        this.getError().setDescription(App.instance().getResources().getString(R.string.topic_subscription_404_error_description));
    }
    @Override
    public void willSendRequest() {
        // Set before the super call, so the flag is already in place when the base class prepares
        // the send.
        this.isArrayRequest = true;

        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject successResponse) {
        try {
            // If "data" is missing or the Info constructor throws, info stays null and the catch
            // fills in code 1005.
            JSONObject results = successResponse.getJSONObject("data");
            info = new Info(results, false);
            if (listener != null) {
                listener.onSuccessResponse(this, info);
            }
        } catch (Exception e) {
            this.trowNoDataFoundError();
        }
        // Sends the failed parse down the error path. When info was built, this branch is skipped
        // and the listener gets only the success callback.
        if(this.info == null){
            this.handleErrorResponse(this.getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Checks the code on this request's own error object, not on the error parameter, and the
        // listener always receives getError().
        if(this.getError().getCode() == 1008){
            this.getError().setTitle(App.instance().getResources().getString(R.string.topic_subscription_404_error_tittle));
            this.getError().setDescription(App.instance().getResources().getString(R.string.topic_subscription_404_error_description));
        }
        if (listener != null) {
            listener.onErrorResponse(this, this.getError());
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        // Returns the same string for every code.
        return App.instance().getString(R.string.topic_subscription_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

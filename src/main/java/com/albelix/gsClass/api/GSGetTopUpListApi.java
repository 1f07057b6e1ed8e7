/*
 * Requests the list of top-ups from the GS API and turns each entry of the response's topUps array
 * into a GSTopUp held in the public list. The response is accepted only when its responseDocType
 * is GETTOPUPS_RESPONSE. Afterwards exactly one listener callback is made: an error with code 1004
 * for a rejected response, an error with code 1005 and the empty-list strings when nothing was
 * parsed, or success with the list.
 */
package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSTopUp;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSGetTopUpListApi extends GSBaseRequest {
    /**
     * Filled by handleSuccessResponse and passed to the listener as the success payload.
     */
    public ArrayList<GSTopUp> list=new ArrayList<GSTopUp>();
    public GSGetTopUpListApi(BaseApiClient.Listener listener) {
        super(null,listener);

        this.url = Config.getInstance().getGSApi()+"/api/gettopups";
        this.isRequiredCredentials=1;

    }

    public GSGetTopUpListApi(String providerId, BaseApiClient.Listener listener) {
        this(listener);
        this.providerId = providerId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);

        boolean responsePass = true;
        try {
            // A missing responseDocType key or any other value marks the response as failed, and
            // topUps is then never read.
            if ( response.getString("responseDocType").equals("GETTOPUPS_RESPONSE") ) {

            } else {
                responsePass = false;
            }
        } catch (JSONException e) {
            responsePass = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            responsePass = false;
        }

        try {
            if ( responsePass  ) {
                JSONArray arr = response.getJSONArray("topUps");

                // A JSONException partway through ends the loop but keeps what was already added;
                // a failure at index 2 leaves items 0 and 1 in list, which then counts as success.
                for (int i=0;i<arr.length();i++) {
                    JSONObject txnObj = arr.getJSONObject(i);
                    GSTopUp n = new GSTopUp(txnObj);
                    list.add(n);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            //Do nothing
        }

        if ( ! responsePass ) {
            this.getError().setCode(1004);
            this.handleErrorResponse(this.getError());
        } else if ( list.size() == 0 ) {
            this.getError().setCode(1005);
            this.getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_EMPTY));
            this.getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_EMPTY));
            this.handleErrorResponse(this.getError());
        } else {
            if ( this.listener != null ) {
                this.listener.onSuccessResponse(this, list);
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError errorResponse) {
        if ( this.listener != null )
            this.listener.onErrorResponse(this,errorResponse);

    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

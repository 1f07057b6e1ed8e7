/*
 * Loads the GS module configuration from the active host's gsSettings config endpoint rather than
 * the GS API. It passes a GSModuleTypeInfo built from the reply's data object to the listener.
 * Transport failures and unreadable replies both reach the listener as errors, the latter with
 * code 1005 and the no-data texts.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.GSModuleTypeInfo;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONObject;

public class GSModuleTypeApi extends MFBaseRequest {



    public GSModuleTypeApi(BaseApiClient.Listener listener) {
        super(null, listener);
        url = Preferences.getActiveHost(App.instance()) + "/gsSettings/config";

    }

    public GSModuleTypeApi(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    /**
     * Only prepares the error object with code 1005 and the no-data texts; nothing is thrown, so
     * the caller must still report it.
     */
    private void throwNoDataFoundError(){
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(R.string.default_error_title_no_data));
        getError().setDescription(App.instance().getResources().getString(R.string.default_error_description_no_data));
    }

    @Override
    public void didReceiveErrorResponse(IOException exception, Response response) {
        // Runs the base handling first, then forwards the request's error object to the listener
        // if one is set.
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
        GSModuleTypeInfo obj=null;
        try {
            // A missing data object or any failure in the GSModuleTypeInfo constructor leaves obj
            // null and sends the reply down the no-data error path.
            JSONObject tmpData = response.getJSONObject("data");
            obj=new GSModuleTypeInfo(tmpData);
        }catch (Exception e ){

            throwNoDataFoundError();
        }
        if (obj!=null){
            listener.onSuccessResponse(this, obj);
        }else{
            handleErrorResponse(getError());
        }


    }


    @Override
    public void handleErrorResponse(MFResponseError error) {
        // The error is forwarded unchanged; unlike the availability and global info requests, no
        // missing texts are filled in here.
        if (listener != null)
            listener.onErrorResponse(this, error);


    }

    @Override
    public String getErrorMessageFor(int error) {
        return App.instance().getString(R.string.club_search_default_error_message_title);

    }

    @Override
    public String getErrorTitleFor(int error) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

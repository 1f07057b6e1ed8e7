/*
 * Fetches one class by id from the classes endpoint and parses the reply's data object into a
 * BLScheduleItem. Callers read the result from the public item field after the listener's success
 * callback. Any JSON or null failure while reading the reply becomes error code 1004, and
 * handleErrorResponse completes the error's missing title and description before notifying the
 * listener.
 */
package com.albelix.blClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.HomeLayout;
import com.albelix.myfitapplib.App;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BLSingleClassRequest extends BLBaseRequest {

    public BLScheduleItem item;
    public HomeLayout homeLayout;
    public BLSingleClassRequest(String classId, BaseApiClient.Listener _listener) {
        super(null, _listener);
        // The base comes from the app Config's GS API setting, not from the request's baseUrl; for
        // example id 42 gives that base plus /classes/42.
        this.url  = Config.getInstance().getGSApi()+"/classes/"+classId;

    }

    public BLSingleClassRequest(String baseUrl, String classId, BaseApiClient.Listener _listener) {
        super(null, _listener);
        this.setBaseUrl(baseUrl);
        // The passed base is used directly in the URL and is also stored through setBaseUrl.
        this.url = baseUrl+"/classes/"+classId;

    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject result) {

        super.handleSuccessResponse(result);

        boolean success = true;

        try {
            // getJSONObject throws when data is missing or not an object, which sends the request
            // down the 1004 path.
            JSONObject data = result.getJSONObject("data");

                try{
                    this.item = new BLScheduleItem(data);
                }catch (IOException ex){
                    ex.printStackTrace();
                }

        } catch (JSONException e) {
            e.printStackTrace();
            success = false;
        } catch (NullPointerException e) {
            e.printStackTrace();
            success = false;
        }

        if(!success) {
            // Code 1004 selects the unknown-error title and description unless the error already
            // has them.
            this.getError().setCode(1004);
            handleErrorResponse(this.getError());
        } else {
            if(listener != null) {
                listener.onSuccessResponse(this, this);
            }
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if(this.listener != null) {
            // Works on the error passed in and fills only a title or description it lacks.
            if(!error.hasErrorTitle()) {
                error.setTitle(this.getErrorTitleFor(error.getCode()));
            }
            if(!error.hasErrorDescription()) {
                error.setDescription(this.getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        String message = "";

        switch(errorCode) {
            case 1002:
                message =  App.instance().getString(R.string.default_no_networks_error_message);
                break;
            case 1007:
                message =  App.instance().getString(R.string.bl_unauthorised_request_description);
                break;
            case 1004:
            default:
                message =  App.instance().getString(R.string.bl_api_unknown_error_description);
                break;
        }
        return message;
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        String message = "";

        switch(errorCode) {
            case 1002:
                message =  App.instance().getString(R.string.default_no_networks_error_title);
                break;
            case 1007:
                message =  App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            case 1004:
            default:
                message =  App.instance().getString(R.string.bl_api_unknown_error_title);
                break;
        }
        return message;
    }

}

/*
 * Fetches the global info block from the GS API and hands a GlobalInfoSerializer built from it
 * straight to the listener. Errors reach the listener with a title and description chosen by error
 * code, keeping any the error already carries.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.serializer.GlobalInfoSerializer;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class GSGlobalInfoApi extends GSBaseRequest {
    public GSGlobalInfoApi(BaseApiClient.Listener listener) {
        super(null, listener);
        url = Config.getInstance().getGSApi() + "/api/globalInfo";
        isRequiredCredentials=2;

    }

    public GSGlobalInfoApi(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    /**
     * Created fresh for each reply and kept private, so the listener gets it only as the success
     * argument.
     */
    private GlobalInfoSerializer model;

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        try {
            // Created before deserializing, so a jsonDeserialize failure still leaves a non-null,
            // partly filled model that is reported as success. Error 1004 follows only if the
            // constructor itself throws.
            model=new GlobalInfoSerializer();
            model.jsonDeserialize(response);
        }catch (Exception e ){

        }

        if (model!=null){
            listener.onSuccessResponse(this, model);
        }else{
            getError().setCode(1004);
            handleErrorResponse(getError());
        }


    }


    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // Missing texts are looked up from the error's code; texts already set are left alone.
            if (!error.hasErrorTitle())
                error.setTitle(getErrorTitleFor(error.getCode()));
            if (!error.hasErrorDescription())
                error.setDescription(getErrorMessageFor(error.getCode()));


            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorTitleFor(int error) {
        // Uses the activity list and booking list string sets: 1002 maps to network, 1007 to
        // invalid login, and every other code, 1004 included, to unknown.
        switch (error){
            case 1002:
                return App.instance().getString(R.string.gs_activity_list_network_error_title);
            case 1007:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_title_booking_list);
            case 1004:
            default:
                return  App.instance().getString(R.string.gs_activity_list_unknown_error_title);
        }
    }

    @Override
    public String getErrorMessageFor(int error) {
        switch (error){
            case 1002:
                return App.instance().getString(R.string.gs_activity_list_network_error_summary);
            case 1007:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_description_booking_list);
            case 1004:
            default:
                return  App.instance().getString(R.string.gs_activity_list_unknown_error_summary);
        }
    }
}

/*
 * Requests activity availability from the availability endpoint and parses the reply into one of
 * two models chosen by isSingleModel. One is a SingleDayPicker built fresh from the reply; the
 * other is the caller-supplied AvailabilitySerializer, filled in place. On success the listener
 * receives the request itself and reads the model from it. Failures carry code-specific titles and
 * descriptions, filled in only where the error lacks them.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.SingleDayPicker;
import com.albelix.gsActivity.serializer.AvailabilitySerializer;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class GSActivityAvailabilityApi extends GSBaseRequest {
    public GSActivityAvailabilityApi(BaseApiClient.Listener listener) {
        super(null, listener);
        // Stores the configured default club id in this class's own clubId field.
        clubId= Config.getInstance().getDefaultClubId();
        url = Config.getInstance().getGSApi() + "/api/activity/availability";
        isRequiredCredentials=2;

    }

    public GSActivityAvailabilityApi(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    /**
     * When isSingleModel is false, the caller must assign this before the reply arrives:
     * handleSuccessResponse deserializes into it and never creates it.
     */
    public AvailabilitySerializer modal;
    public SingleDayPicker singleDayModal;
    /**
     * Chooses the parse path; true means the result is in singleDayModal.
     */
    public boolean isSingleModel=false;
    /**
     * Caller-chosen value, stored by setTag and returned by getTag.
     */
    private int tag;
    private String activityId;
    private int clubId;

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // Every parsing exception is swallowed, so a malformed reply still counts as success,
        // possibly with partial data, when isSingleModel is set or modal is non-null.
        try {
            if (isSingleModel){
                singleDayModal=new SingleDayPicker(response);
            }else {
                modal.jsonDeserialize(response);
            }

        }catch (Exception e ){

        }

        // Error 1004 is raised only when modal is null in multi-day mode, and that code maps to
        // the unknown-error texts.
        if (modal!=null || isSingleModel){
            listener.onSuccessResponse(this, this);
        }else{
            getError().setCode(1004);
            handleErrorResponse(getError());
        }


    }


    @Override
    public void handleErrorResponse(MFResponseError error) {
        // A title or description already present on the error is kept; only the missing parts are
        // looked up by code.
        if (listener != null) {
            if (!error.hasErrorTitle())
                error.setTitle(getErrorTitleFor(error.getCode()));
            if (!error.hasErrorDescription())
                error.setDescription(getErrorMessageFor(error.getCode()));


            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorTitleFor(int error) {
        // 1002 and 1007 get the network and invalid-login texts; 1004 and any other code share the
        // unknown-error text.
        switch (error){
            case 1002:
                return App.instance().getString(R.string.gs_activity_network_error_title_availability);
            case 1007:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_title_availability);
            case 1004:
            default:
                return  App.instance().getString(R.string.gs_activity_unknown_error_title_availability);
        }
    }

    @Override
    public String getErrorMessageFor(int error) {
        switch (error){
            case 1002:
                return App.instance().getString(R.string.gs_activity_network_error_description_availability);
            case 1007:
                return App.instance().getString(R.string.gs_activity_invalid_login_error_description_availability);
            case 1004:
            default:
                return  App.instance().getString(R.string.gs_activity_unknown_error_description_availability);
        }
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return tag;
    }
}

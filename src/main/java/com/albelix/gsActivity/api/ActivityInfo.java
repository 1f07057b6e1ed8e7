/*
 * Fetches details for one activity from the activity info endpoint and exposes them on public
 * fields: the optional global info block and a GSScheduleItem read from the activity object. On
 * success the listener receives the request itself, so callers read globalInfo and scheduleItem
 * from it. When the reply has no readable activity object, the error gets the detail-not-found
 * title and description and goes through handleErrorResponse.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;

import java.io.IOException;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInfo extends GSBaseRequest {


    /**
     * Stays null when the reply lacks a globalInfo object or it cannot be parsed; those failures
     * are not reported to the listener.
     */
    public GSGlobalInfo globalInfo;
    private GSActivityModule module;
    /**
     * Decides success versus error in handleSuccessResponse: non-null only once a reply carried an
     * activity object.
     */
    public GSScheduleItem scheduleItem = null;
    public static Comparator<ActivitySection> rowsSort = new Comparator<ActivitySection>() {
        public int compare(ActivitySection c1, ActivitySection c2) {
            return c1.getName().compareTo(c2.getName());
        }
    };
    public ActivityInfo(BaseApiClient.Listener listener) {
        super(null, listener);
        url = Config.getInstance().getGSApi() + "/api/activity/info";
        isRequiredCredentials = 2;

    }

    public ActivityInfo(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        try {
             globalInfo=new GSGlobalInfo(response.getJSONObject("globalInfo"));

        }catch (JSONException | NullPointerException e ){

        }  catch (IOException e) {
            e.printStackTrace();
        }
        try {
            // The item is assigned before readFromActivity runs, so a JSONException while reading
            // still leaves it non-null and the reply counts as success with a partly filled item.
            // Only a missing or non-object activity field leaves it null.
            JSONObject  act=response.getJSONObject("activity");
            scheduleItem=new GSScheduleItem();
            scheduleItem.readFromActivity(act);
        } catch (JSONException e) {

        }
        if (scheduleItem!=null){
            listener.onSuccessResponse(this, this);
        }else{
            // Overwrites any title and description already on the error with the detail-not-found
            // strings before forwarding it.
            getError().setTitle(App.instance().getString(R.string.GS_DETAIL_404_ERROR_TITLE));
            getError().setDescription(App.instance().getString(R.string.GS_DETAIL_404_ERROR_DESCRIPTION));
            handleErrorResponse(getError());
        }



    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Skips silently when no listener is registered.
        if (listener != null)
            listener.onErrorResponse(this, error);


    }

    @Override
    public String getErrorMessageFor(int error) {
        return App.instance().getString(R.string.default_unknown_error_title);

    }

    @Override
    public String getErrorTitleFor(int error) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

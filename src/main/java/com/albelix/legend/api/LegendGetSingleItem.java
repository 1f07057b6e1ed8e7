/*
 * Fetches one session by classId and builds a LegendScheduleItem from the top-level response. On
 * success the listener receives the item itself, not this request. If no item could be built, the
 * request's own error object gets code 1005 and the class-item error strings and is sent through
 * handleErrorResponse instead. The list field is not filled by this code.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendGetSingleItem extends LegendBaseRequest{
    public ArrayList<LegendScheduleItem> list = new ArrayList<>();
    public LegendGetSingleItem(BaseApiClient.Listener delegate) {
        super(null,delegate);
    }
    public LegendGetSingleItem(String baseUrl,String classId,BaseApiClient.Listener delegate) {
        super(null, delegate);
        this.url = baseUrl+"/sessions/"+classId;
        this.setRequestMethod(0);
        this.accessType = 8003;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        LegendScheduleItem item = null;
        JSONObject scheduleJSON;
        try {
           scheduleJSON = response;
            // getString throws when "identifier" is missing, so this check acts as a presence
            // test. In that case the item stays null and the error branch below runs.
            if(scheduleJSON.getString("identifier") != null) {
                item = new LegendScheduleItem(scheduleJSON);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The item is null when the identifier is missing, or when building it threw a caught
        // JSONException or NullPointerException.
        if(item == null) {
            this.getError().setCode(1005);
            this.getError().setTitle(App.instance().getString(R.string.legend_single_class_item_unknown_error_title));
            this.getError().setDescription( App.instance().getString(R.string.legend_single_class_item_unknown_error_message));
            this.handleErrorResponse(this.getError());

        } else {
            if(listener != null) {
                this.listener.onSuccessResponse(this, item);
            }
        }


    }

    @Override
    public void handleErrorResponse(MFResponseError errorCode) {
        // Errors pass through unchanged. Title and description come either from the caller that
        // built the error or from the values set just above.
        if(listener != null) {
            listener.onErrorResponse(this,errorCode);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_single_class_item_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_single_class_item_unknown_error_title);
    }
}

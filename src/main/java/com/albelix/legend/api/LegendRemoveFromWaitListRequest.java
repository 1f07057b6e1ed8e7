/*
 * Removes one entry from a session's waiting list, addressed by session id and entry id, using
 * request method code 3. Any success reply reaches the listener without its body being read, and
 * any error is forwarded as received. The title and message lookups return the same
 * remove-from-waitlist texts whatever the code.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONObject;

public class LegendRemoveFromWaitListRequest extends LegendBaseRequest {
    public ArrayList<LegendScheduleItem> list=new ArrayList<>();
    public LegendRemoveFromWaitListRequest(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public LegendRemoveFromWaitListRequest( String url, String sessionId, String entryId, BaseApiClient.Listener listener) {
        super(null,listener);
        // Both ids are inserted as given, with no encoding, and a null id becomes the text "null"
        // in the path.
        this.url = url+"/sessions/"+sessionId+"/waitinglist/"+entryId;
        this.setRequestMethod(3);
    }


    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject obj) {
        super.handleSuccessResponse(obj);
        if(listener!=null){
            listener.onSuccessResponse(this,this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError e) {
        if(listener!=null){
            listener.onErrorResponse(this,e);
        }
    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.legend_remove_from_waitlist_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.legend_remove_from_waitlist_unknown_error_title);
    }
}

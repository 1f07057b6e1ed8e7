/*
 * Response adapter for cancelling a booking. A CANCEL_SUCCESS reply gives 0, an ERROR_RESPONSE
 * gives 101 when its errorCode is INVALID_LOGIN and 103 otherwise, and any other reply gives 100.
 * A successful reply is turned into an ActivityCancel by its serializer, and error codes map to
 * the shared activity-list title and summary strings.
 */
package com.albelix.gsActivity.responseAdapter;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivityCancel;
import com.albelix.gsActivity.serializer.ActivityCancelSerializer;
import com.albelix.myfitapplib.App;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GSActivityCancelAdapter extends MFResponseFactory {

    public GSActivityCancelAdapter(Listener listener) {
        super(listener);
    }

    @Override
    public int gatResponseType(JSONObject payload) {
        // Only the exact text CANCEL_SUCCESS counts, and a reply without responseDocType never
        // matches it.
        if(payload instanceof JSONObject && payload.optString("responseDocType").equals("CANCEL_SUCCESS")) {
            return 0;
        }
        if(payload.optString("responseDocType").equals("ERROR_RESPONSE")){
            try {
                // getString throws when errorCode is absent, and the catch leaves the result at
                // 103.
                String error = payload.getString("errorCode");
                if( error.equals("INVALID_LOGIN")){
                    return 101;
                }
            } catch (JSONException e) {
            }
            return 103;
        }
        return 100;
    }

    @Override
    public ActivityCancel getModal(JSONObject payload) {
        ActivityCancelSerializer ser = new ActivityCancelSerializer();
        // Deserialisation happens here rather than in readIO, which is left empty.
        return ser.jsonDeserialize(payload);
    }

    @Override
    public void readIO(JSONObject payload) throws IOException, JSONException {


    }

    @Override
    public String getErrorMessageFor(int errorType) {
        String title = "";
        // Code 102 selects the network summary, while 101 and all other codes get the
        // unknown-error summary.
        if (errorType == 102) {
            title = App.instance().getResources().getString(R.string.gs_activity_list_network_error_summary);
        } else if (errorType == 101) {
            title = App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        } else {
            title = App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        }
        return title;
    }

    @Override
    public String getErrorTitleFor(int errorType) {
        String title = "";
        // Titles follow the same rule as the summaries.
        if (errorType == 102) {
            title = App.instance().getResources().getString(R.string.gs_activity_list_network_error_title);
        } else if (errorType == 101) {
            title = App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        } else {
            title = App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        }
        return title;
    }
}

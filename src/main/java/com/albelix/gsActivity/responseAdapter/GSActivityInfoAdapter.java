/*
 * Response adapter for one activity's details. A reply holding an activity object gives 0, an
 * ERROR_RESPONSE gives 101 for INVALID_LOGIN or 103 otherwise, and anything else gives 100. readIO
 * fills a single GSActivity held in a field from that object, then appends a BookableItem for each
 * entry of its bookableItems array. getModal returns that same instance, so readIO must run first
 * for the result to hold data.
 */
package com.albelix.gsActivity.responseAdapter;

import android.util.Log;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsActivity.entity.GSActivity;
import com.albelix.myfitapplib.App;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSActivityInfoAdapter extends MFResponseFactory{
    /**
     * There is one instance per adapter, so a second readIO call on the same adapter appends more
     * bookable items to the same activity.
     */
    GSActivity activity = new GSActivity();

    public GSActivityInfoAdapter(Listener listener) {
        super(listener);
    }

    @Override
    public int gatResponseType(JSONObject payload) {
        if(payload instanceof JSONObject && payload.optJSONObject("activity") != null) {
            return 0;
        }
        if(payload.optString("responseDocType").equals("ERROR_RESPONSE")){
            try {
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
    public Object getModal(JSONObject payload) {
        return activity;
    }

    @Override
    public void readIO(JSONObject payload) throws IOException, JSONException {
        JSONObject activityJson = null;
        try {
            activityJson = payload.getJSONObject("activity");
            // A failure inside activity.readIO is logged or swallowed, so the bookable items are
            // still read from activityJson.
            activity.readIO(activityJson);
        } catch (JSONException e) {
            Log.d("ERROR",e.toString());
            e.printStackTrace();
        } catch (Exception e) {}

        try {
            // A missing bookableItems array or a bad entry is logged and ends the loop. Items
            // added before that point stay in the activity.
            JSONArray array_of_activity = activityJson.getJSONArray("bookableItems");
            int length_array = array_of_activity.length();
            for (int i = 0; i < length_array; i++) {
                JSONObject JS = array_of_activity.getJSONObject(i);

                // Each item is built from its own JSON object and added in array order.
                BookableItem rootItem = new BookableItem(JS);
                this.activity.addToBookableItems(rootItem);

            }
        } catch (JSONException e) {
            Log.d("ERROR",e.toString());
            e.printStackTrace();
        }
    }

    @Override
    public String getErrorMessageFor(int errorType) {
        String title = "";
        // Code 102 selects the network description and 101 the invalid-login description; any
        // other code gets the unknown-error one.
        if (errorType == 102) {
            title = App.instance().getResources().getString(R.string.gs_activity_network_error_description_info);
        } else if (errorType == 101) {
            title = App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_description_info);
        } else {
            title = App.instance().getResources().getString(R.string.gs_activity_unknown_error_description_info);
        }
        return title;
    }

    @Override
    public String getErrorTitleFor(int errorType) {
        String title = "";
        // Titles use the same three-way mapping.
        if (errorType == 102) {
            title = App.instance().getResources().getString(R.string.gs_activity_network_error_title_info);
        } else if (errorType == 101) {
            title = App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_title_info);
        } else {
            title = App.instance().getResources().getString(R.string.gs_activity_unknown_error_title_info);
        }
        return title;
    }
}

/*
 * Loads a page of class sessions, using the user token when a user with a password is stored and
 * the public token otherwise. The response's items become LegendScheduleItem entries in list, with
 * totalRecords and currentPage as paging data. An empty result is reported as code 1005 and a
 * malformed one as 1004.
 */
package com.albelix.legend.api;

import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LegendClassRequest extends LegendBaseRequest {

    /**
     * Items are appended, not replaced, each time a success is handled on this instance.
     */
    public ArrayList<LegendScheduleItem> list = new ArrayList<>();
    public int totalRecords = 0;
    /**
     * Stays 0 and 1 when the response lacks the paging fields.
     */
    public int currentPage = 1;

    public LegendClassRequest( Listener listener) {
        super(null,listener);
    }

    public LegendClassRequest(String apiVersionPath, Listener listener) {
        super(null,listener);

        this.url = apiVersionPath + "/sessions";
        this.rootKey=null;
        setRequestMethod(1);
        accessType=kLegendAuthTypePrivateIfUserExist;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        isArrayRequest = true;
    }

    @Override
    public void handleSuccessResponse(JSONObject result) {
        super.handleSuccessResponse(result);
        boolean validJSONFormat = true;
        try {


            // The paging fields are optional: the inner catch keeps the defaults and lets items
            // still be parsed. If totalRecords is present but currentPage is not, totalRecords
            // keeps its new value.
            try{

            totalRecords = result.getInt("totalRecords");
            currentPage = result.getInt("currentPage");
            }catch (JSONException e){}

            JSONArray ary = result.getJSONArray("items");
            int count = ary.length();
            for(int i = 0; i < count; i++){


                JSONObject data = ary.getJSONObject(i);
                // A NullPointerException from one item's constructor skips only that item.
                try {
                    LegendScheduleItem schedule = new LegendScheduleItem(data);
                    list.add(schedule);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            validJSONFormat = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            validJSONFormat = false;
            e.printStackTrace();
        }

        // Emptiness is checked before format, so a response with no items array reports 1005 even
        // though parsing failed. If the third entry is not an object, two items are kept and 1004
        // is reported.
        if (list.size() == 0) {
            getError().setCode(1005);
            getError().setTitle(App.instance().getString(R.string.legend_class_list_404_error_title));
            getError().setDescription(App.instance().getString(R.string.legend_class_list_404_error_message));
            handleErrorResponse(getError());

        } else if (!validJSONFormat) {
            getError().setCode(1004);
            handleErrorResponse(getError());
        }
        else if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }

    /**
     * Passes errors on as they are, without filling in missing text.
     */
    @Override
    public void handleErrorResponse(MFResponseError err) {
        if (listener != null)
            listener.onErrorResponse(this, err);
    }
    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.legend_class_list_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.legend_class_list_unknown_error_title);
    }
}

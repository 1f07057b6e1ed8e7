/*
 * Loads one facility-use activity slot by id and turns it into a LegendScheduleItem. The
 * constructor builds a GET request to /facility-uses/slots/{activityId}. handleSuccessResponse
 * checks for "identifier", builds the item as an ACTIVITY type, titles it with the activity name,
 * attaches an ActivitySlot parsed from the same response and sets didUpdateActivity. Unlike the
 * other requests here, the listener receives the built item rather than the request. When no item
 * was built, it sets code 1005 with the single-class error text and goes to handleErrorResponse.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleDetails;
import com.albelix.legend.modal.ActivitySlot;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LegendActivityDetailApi extends LegendBaseRequest {
    public ArrayList<LegendScheduleItem> list=new ArrayList<>();
    public LegendActivityDetailApi(BaseApiClient.Listener listener) {
        super(null, listener);
    }

    public LegendActivityDetailApi(String baseUrl, String activityId, BaseApiClient.Listener listener) {
        super(null, listener);
        url= baseUrl+"/facility-uses/slots/"+activityId;
        setRequestMethod(0); // GET
        accessType = 8003;

    }


    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }


    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // Stays null if reading "identifier" or constructing the item throws, and that null is the
        // failure signal checked after the try.
        LegendScheduleItem item=null;
        try {
               String id = response.getString("identifier");
              if(id!=null) {
                  item=new LegendScheduleItem(response, LegendActivityScheduleDetails.BookableItemType.ACTIVITY);
                  item.setTitle(item.getActivity().getName());
                  // The slot is parsed from the same top-level response object as the item, not
                  // from a nested key.
                  item.setSlot(new ActivitySlot(response));
                  item.didUpdateActivity = true;

              }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(NullPointerException e){
            e.printStackTrace();
        }
        // Failure is decided by whether an item exists, not by a success flag as in the sibling
        // requests.
        if(item==null){
            getError().setCode(1005);
            getError().setTitle(App.instance().getString(R.string.legend_single_class_item_unknown_error_title));
            getError().setDescription(App.instance().getString(R.string.legend_single_class_item_unknown_error_message));
            handleErrorResponse(getError());
        }else if(listener!=null){
            // The payload is the LegendScheduleItem, so callers cast it rather than reading fields
            // on the request.
            listener.onSuccessResponse(this,item);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if(this.listener!=null){
            listener.onErrorResponse(this, error);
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

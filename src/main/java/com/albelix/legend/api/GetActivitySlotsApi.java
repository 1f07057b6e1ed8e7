/*
 * Requests bookable slots from <base>/facility-uses and reads the paging counts and the first
 * entry of "items". From that entry, the first "activity" becomes the schedule item's activity,
 * title and id, its "location" becomes a Site, and each "slots" entry becomes an ActivitySlot
 * appended to slots. The one Site instance is shared by the schedule item and every slot. An empty
 * slot list is reported as error 1005, a failure after some slots were read as 1004, and anything
 * else as success.
 */
package com.albelix.legend.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleDetails;
import com.albelix.legend.modal.ActivitySlot;
import com.albelix.legend.modal.LegendActivity;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.Site;
import com.albelix.myfitapplib.App;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetActivitySlotsApi extends LegendBaseRequest {


    public Site location;
    /**
     * Not cleared here, so a reused request appends new slots after old ones.
     */
    public ArrayList<ActivitySlot> slots = new ArrayList<>();
    public LegendScheduleItem scheduleItem = new LegendScheduleItem();
    /**
     * Overwritten from each response; optInt returns 0 for a missing key, so totalRecords becomes
     * 0 rather than staying null.
     */
    public Integer currentPage = 1;
    public Integer totalRecords = null;
    public GetActivitySlotsApi(BaseApiClient.Listener listener) {
        super(null, listener);

    }

    public GetActivitySlotsApi(String baseURL, BaseApiClient.Listener listener) {
        super(null, listener);
        url = baseURL + "/facility-uses";
        rootKey = null;
        setRequestMethod(1);
        accessType = 8004;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        // Only a non-empty "items" array clears this flag.
        boolean isError = true;
        try {
            currentPage = response.optInt("currentPage");
            totalRecords =response.optInt("totalRecords");
            // Entries of "items" after the first are ignored.
            JSONArray items = response.getJSONArray("items");
            if(items.length() > 0)
            {
                isError = false;
                JSONObject fSlot = items.getJSONObject(0);
                JSONArray activity = fSlot.getJSONArray("activity");
                LegendActivity activityDetail = new LegendActivity(activity.getJSONObject(0));

                scheduleItem.setActivity(activityDetail);
                scheduleItem.setTitle(activityDetail.getName());
                scheduleItem.setId(activityDetail.getIdentifier());
                scheduleItem.setBookableItemType(LegendActivityScheduleDetails.BookableItemType.ACTIVITY);

                JSONObject locationObject = fSlot.getJSONObject("location");

                Site location = new Site((locationObject));
                scheduleItem.setSite((location));

                JSONArray slots = fSlot.getJSONArray("slots");


                // A malformed slot throws and stops the loop, keeping the slots already added.
                for (int i = 0, len = slots.length(); i < len; i++) {
                    JSONObject slot = slots.getJSONObject(i);
                    ActivitySlot activitySlot = new ActivitySlot(slot);
                    activitySlot.setSite(location);
                    this.slots.add(activitySlot);
                }

            }
        } catch (JSONException e) {
            isError = true;
            e.printStackTrace();
        } catch (NullPointerException e) {
            isError = true;
            e.printStackTrace();
        }
        // The empty check runs first: "items": [] reports 1005, while a second slot that fails to
        // parse after the first was added leaves one slot and reports 1004.
        if (this.slots.size() == 0) {
            getError().setCode(1005);
            getError().setTitle(App.instance().getString(R.string.legend_class_list_404_error_title));
            getError().setDescription(App.instance().getString(R.string.legend_class_list_404_error_message));
            handleErrorResponse(getError());
        } else if (isError) {
            getError().setCode(1004);
            handleErrorResponse(getError());

        } else if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }

    /**
     * Forwards the error unchanged to the listener, if one is set.
     */
    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }


    /**
     * Every code maps to the same unknown-error message, and likewise for the title below.
     */
    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.legend_class_list_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.legend_class_list_unknown_error_title);
    }


}

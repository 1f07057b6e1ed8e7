/*
 * Lists the current user's reservations with a GET to "user/<memberId>/reservations", adding a
 * date range when both dates are set. handleSuccessResponse turns each entry of the "eventDetails"
 * array into an MFScheduleItem in list and reads the separate "meta" object into itemData. It then
 * picks one outcome: an empty list gives error 1005, a parse failure gives error 1004, and
 * otherwise the listener receives list itself. Errors fill a missing title and description from
 * the lookups, which handle 1008 here and defer every other code to the base class.
 */
package com.albelix.mfClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.mfClass.model.MFMetaItems;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MYBookingsApi extends MFBookingRequest {

    public ArrayList<MFScheduleItem> list = new ArrayList<>();
    public MFMetaItems itemData;
    /**
     * Both must be non-null for the range to be sent; setting only one of them has no effect on
     * the path.
     */
    public String fromDate = null,toDate = null;

    public MYBookingsApi(SLApiClient.ResultListener callback) {
        super(callback);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        this.httpMethodName = "GET";
    }
    @Override
    public String getPath() {
        String path = "";
        AppUser user = Config.getInstance().getCurrentUser();
        // With no current user the path stays empty.
        if (user != null) {
            String memberId = user.getMemberId();
            if (fromDate != null && toDate != null) {
                path = "user/" + memberId + "/reservations?dateFrom=" + fromDate + "&dateTo=" + toDate;
            } else {
                path = "user/" + memberId + "/reservations?dateTo=testing";
            }

        }
        return path;
    }

    @Override
    public void handleSuccessResponse(JSONObject successJson) {
        super.handleSuccessResponse(successJson);

        boolean error = false;

        try {
            JSONArray jsonArray = successJson.getJSONArray("eventDetails");
            for (int i = 0, count = jsonArray.length(); i < count; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                try {
                    MFScheduleItem item = new MFScheduleItem(jsonObject);
                    list.add(item);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (JSONException ke) {
            error = true;
            ke.printStackTrace();
        } catch (NullPointerException npe) {
            error = true;
            npe.printStackTrace();
        }
        try {
            // meta is optional: a JSONException or IOException from reading it is only logged and
            // does not affect the outcome.
            JSONObject object = successJson.getJSONObject("meta");
            if(object != null){
                itemData = new MFMetaItems(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        // The empty check comes first, so a reply that failed before any item was added reports
        // 1005, not 1004; 1004 appears only when some items were parsed before the failure.
        if (list.size() == 0) {
            getError().setCode(1005);
            handleErrorResponse(getError());
        } else if (error) {
            getError().setCode(1004);
            handleErrorResponse(getError());
        } else if (listener != null) {
            listener.onSuccessResponse(this, list);
        }
    }
    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            if (!error.hasErrorTitle()) {
                error.setTitle(this.getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(this.getErrorMessageFor(error.getCode()));
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        switch (errorCode) {
            case 1008:
                return App.instance().getString(R.string.mf_my_bookings_api_404_error_message);
        }
        // Codes other than 1008, including 1004 and 1005, use the base class text.
        return super.getErrorMessageFor(errorCode);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        switch (errorCode) {
            case 1008:
                return App.instance().getString(R.string.mf_my_bookings_api_404_error_title);

        }
        return super.getErrorTitleFor(errorCode);
    }
}

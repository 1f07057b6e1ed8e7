/*
 * Loads one event by its id with a GET to "events/<id>" and turns the reply into an MFScheduleItem
 * held in item. The constructor stores the id that getPath reads. handleSuccessResponse first
 * parses the whole reply as the event and, only if that attempt throws, parses its "data" object
 * instead. On success the listener receives this request object. A JSON or null failure is tagged
 * 1004 and sent through handleErrorResponse, which fills a missing title or description from the
 * code lookups before notifying the listener.
 */
package com.albelix.mfClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MFGetSingleItem extends MFBookingRequest {
    public ArrayList<MFScheduleItem> list = new ArrayList<>();
    public MFScheduleItem item;
    public String xApiKey;
    public String itemid,userId;

    public MFGetSingleItem(SLApiClient.ResultListener callback) {
        super(callback);
    }

    public MFGetSingleItem(SLApiClient.ResultListener callback, String itemid) {
        super(callback);
        this.itemid = itemid;
        Preferences.getActiveHost(App.instance());
        Config.getInstance().getSlApiUrl();
    }
    @Override
    public String getPath() {
        // itemid has to be set before sending; the one-argument constructor leaves it null, which
        // concatenates as the text "null".
        return "events/" + itemid;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        this.httpMethodName = "GET";
    }


    @Override
    public void handleSuccessResponse(JSONObject successJson) {
        super.handleSuccessResponse(successJson);

        boolean error = false;
        try {
            try {
                // This catch takes every exception, JSONException included, so a failed first
                // attempt never marks an error and instead falls through to the "data" retry.
                item = new MFScheduleItem(successJson);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (item == null) {
                try {
                    // A missing or non-object "data" key throws JSONException here, which the
                    // outer catch turns into error 1004; an IOException is only logged, item stays
                    // null and success is still reported.
                    item = new MFScheduleItem(successJson.getJSONObject("data"));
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
        if (error) {
            getError().setCode(1004);
            handleErrorResponse(getError());
        } else if (listener != null) {

            // The request itself is the result, so the listener reads item from it.
            listener.onSuccessResponse(this, this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        super.handleErrorResponse(error);
        if (listener != null) {
            // Text already present on the error is kept; only a missing title or description is
            // filled from its code.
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
        // 1002 maps to the no-network text, 1007 to the unauthorised text, and 1004 or any other
        // code to the generic unknown-error text.
        switch (errorCode) {
            case 1002:
                return App.instance().getString(R.string.default_no_networks_error_message);
            case 1007:
                return App.instance().getString(R.string.bl_unauthorised_request_description);
            case 1004:
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_description);
        }
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        switch (errorCode) {
            case 1002:
                return App.instance().getString(R.string.default_no_networks_error_title);
            case 1007:
                return App.instance().getString(R.string.bl_unauthorised_request_title);
            case 1004:
            default:
                return App.instance().getString(R.string.bl_api_unknown_error_title);
        }

    }

}

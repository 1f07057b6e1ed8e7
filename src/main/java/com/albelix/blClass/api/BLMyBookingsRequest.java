/*
 * Fetches the user's bookings from "/mybookings", which needs credentials, and parses each entry
 * of the "Sessions" array into a schedule item held in the list. The list is cleared before each
 * parse, so it reflects only the latest reply. Items that fail to parse are skipped, and a missing
 * array marks the parse as failed. An empty list is reported as 1005 with the no-bookings text;
 * otherwise a failed parse becomes 1004 and a good parse calls the listener with this object.
 */
package com.albelix.blClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BLMyBookingsRequest extends BLBaseRequest {

    /**
     * Replaced on each reply, since handleSuccessResponse clears it before parsing.
     */
    public ArrayList<BLScheduleItem> list = new ArrayList<BLScheduleItem>();
    public boolean paymentRequired = false;
    public BLBookingRequest.BLBookingSuccessStatus bookingSuccessStatus = BLBookingRequest.BLBookingSuccessStatus.None;


    /**
     * The url comes from the configured API root; the other constructor builds it from a given
     * root instead.
     */
    public BLMyBookingsRequest(Listener l) {
        super(null, l);
        url = Config.getInstance().getGSApi() + "/mybookings";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;

    }

    public BLMyBookingsRequest(String anotherBaseUrl, Listener l) {
        super(null, l);
        setBaseUrl(anotherBaseUrl);
        url = baseUrl + "/mybookings";
        isRequiredCredentials = AUTHENTICATION_REQUIRED;

    }


    @Override
    public void willSendRequest() {
        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject responseJSON) {
        // The Success check in the base runs, but its error code is not checked here, so parsing
        // goes on regardless.
        super.handleSuccessResponse(responseJSON);
        // Clearing first keeps items from an earlier reply from being counted again if this object
        // handles more than one response.
        list.clear();

        boolean isParsingSuccess = true;

        try {
            // A missing or non-array Sessions value throws and marks the whole parse as failed.
            JSONArray useful = responseJSON.getJSONArray("Sessions");

            for (int i = 0, len = useful.length(); i < len; i++) {
                JSONObject obj = useful.getJSONObject(i);
                try {
                    // A single item that throws IOException is logged and dropped, and the
                    // remaining entries are still parsed.
                    BLScheduleItem aClassItem = new BLScheduleItem(obj);
                    list.add(aClassItem);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            isParsingSuccess = false;
            e.printStackTrace();
        } catch (NullPointerException e) {
            isParsingSuccess = false;
            e.printStackTrace();
        }


        // This check comes first, so a user with no bookings and a reply without a Sessions array
        // both end as 1005 with the no-bookings title and description.
        if (list.size() == 0) {
            getError().setCode(1005);
            getError().setTitle(App.instance().getString(R.string.bl_my_bookings_404_error_title));
            getError().setDescription(App.instance().getString(R.string.bl_my_bookings_404_error_description));

            handleErrorResponse(getError());
        } else if (!isParsingSuccess) {
            // Reached only when at least one item was added before a later array access failed.
            getError().setCode(1004);
            handleErrorResponse(getError());
        } else {
            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError responseError) {
        // Fills only blank text, so the no-bookings strings set for 1005 reach the listener
        // unchanged.
        if (listener != null) {
            // if Error Title is not set, then Set it according to the Error Code.
            if (!responseError.hasErrorTitle()) {
                responseError.setTitle(getErrorTitleFor(responseError.getCode()));

            }
            // If Error Description is not set, then set it according to the Error Code.
            if (!responseError.hasErrorDescription()) {
                responseError.setDescription(getErrorMessageFor(responseError.getCode()));

            }

            // Call Listener With Error Response
            listener.onErrorResponse(this, responseError);

        }
    }


    @Override
    public   String getErrorTitleFor(int errorCode) {

        String title;

        // 1007 and 1002 get unauthorised and no-network titles; 1004 and any other code share the
        // unknown-error title, and getErrorMessageFor follows the same mapping.
        switch (errorCode) {

            case 1007:
                title =  App.instance().getString(R.string.bl_unauthorised_request_title);
                break;
            case 1002:
                title =  App.instance().getString(R.string.default_no_networks_error_title);

                break;
            case 1004:
                title =  App.instance().getString(R.string.bl_api_unknown_error_title);

                break;
            default:
                title =  App.instance().getString(R.string.bl_api_unknown_error_title);
                break;


        }
        return title;
    }
    @Override
    public String getErrorMessageFor(int errorCode){
        String message;


        switch (errorCode){

            case 1007:
                message = App.instance().getString(R.string.bl_unauthorised_request_description);
                break;
            case 1002:
                message = App.instance().getString(R.string.default_no_networks_error_message);
                break;

            case 1004:

                message = App.instance().getString(R.string.bl_api_unknown_error_description);
                break;

            default:
                message = App.instance().getString(R.string.bl_api_unknown_error_description);
                break;


        }

        return message;

    }


}

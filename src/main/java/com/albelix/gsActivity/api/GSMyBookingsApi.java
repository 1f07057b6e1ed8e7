/*
 * Requests the user's booking list from the configured GS API and hands the parsed bookings data
 * to the listener. On success the JSON reply is deserialized, and any exception during parsing is
 * swallowed. A null result is turned into error code 1004 and sent down the same error path as
 * other failures. That path fills in a missing title or description from string resources chosen
 * by the error code before passing the error to the listener.
 */
package com.albelix.gsActivity.api;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.adapter.MyBookingsListAdapter;
import com.albelix.gsActivity.serializer.ActivityBookingsSerializer;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.myfitapplib.App;

import org.json.JSONObject;

public class GSMyBookingsApi extends GSBaseRequest {


    /**
     * Set only in handleSuccessResponse; it stays null when deserialization fails or returns
     * nothing, which selects the error branch.
     */
    private MyBookingsListAdapter.BookingsData list;


    /**
     * Runs the shared setup first, then adds the bearer token under the header name exactly as
     * written here.
     */
    public GSMyBookingsApi(String accessToken, final BaseApiClient.Listener listener) {
        this(listener);
        addHeader("Authorisation", "Bearer " + accessToken);
    }
    public GSMyBookingsApi(final BaseApiClient.Listener listener) {
        super(null, listener);
        // The endpoint is the configured GS base URL with the booking list path appended.
        this.url = Config.getInstance().getGSApi() + "/api/booking/list";
        this.isRequiredCredentials = 1;
    }
    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }


    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        try {
            ActivityBookingsSerializer activityBookingsSerializer = new ActivityBookingsSerializer();
            list = activityBookingsSerializer.jsonDeserialize(response);

        } catch (Exception ignored) {

        }

        // A null list becomes code 1004, so the error texts come from the unknown-error booking
        // list strings.
        if((list!= null)){
            listener.onSuccessResponse(this, list);
        }else {
            getError().setCode(1004);
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {


        if (listener != null) {
            // Text already on the error is kept, and only missing parts are filled from resources;
            // with no listener the error is dropped.
            if (!error.hasErrorTitle()) error.setTitle(getErrorTitleFor(error.getCode()));
            if (!error.hasErrorDescription()) error.setDescription(getErrorMessageFor(error.getCode()));
            listener.onErrorResponse(this, error);
        }

    }

    @Override
    public String getErrorTitleFor(int error_code) {
        // For example, code 1002 gives the network-error title, and any code other than 1007, 1002
        // or 1004 gives the app-wide default title.
        switch (error_code) {
            case 1007: {
                return App.instance().getString(R.string.gs_activity_invalid_login_error_title_booking_list);
            }

            case 1002: {
                return App.instance().getString(R.string.gs_activity_network_error_title_booking_list);
            }
            case 1004: {
                return App.instance().getString(R.string.gs_activity_unknown_error_title_booking_list);
            }
            default:
            {
                return App.instance().getString(R.string.default_unknown_error_title);
            }
        }
    }

    @Override
    public String getErrorMessageFor(int error_code) {
        // Uses the same code mapping as getErrorTitleFor, so each title is paired with the
        // matching description.
        switch (error_code) {

            case 1007: {
                return App.instance().getString(R.string.gs_activity_invalid_login_error_description_booking_list);
            }

            case 1002: {
                return App.instance().getString(R.string.gs_activity_network_error_description_booking_list);
            }
            case 1004: {
                return App.instance().getString(R.string.gs_activity_unknown_error_description_booking_list);
            }
            default:
            {
                return App.instance().getString(R.string.default_unknown_error_message);
            }
        }
    }
}

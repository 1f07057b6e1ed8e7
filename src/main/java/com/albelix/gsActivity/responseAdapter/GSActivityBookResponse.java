/*
 * Response adapter for a booking request. It classifies the JSON reply into a result code,
 * deserialises a successful reply into a GSActivityBook, and maps a code to localised error title
 * and message text. A BOOKING_SUCCESS reply gives 0, an ERROR_RESPONSE with errorCode
 * INVALID_LOGIN gives 101, any other ERROR_RESPONSE gives 103, and everything else gives 100.
 */
package com.albelix.gsActivity.responseAdapter;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.GSActivityBook;
import com.albelix.gsActivity.serializer.ActivityBookSerializer;
import com.albelix.myfitapplib.App;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GSActivityBookResponse extends MFResponseFactory {

    public GSActivityBookResponse(Listener listener) {
        super(listener);
    }

    @Override
    public int gatResponseType(JSONObject payload) {
        if (payload instanceof JSONObject && payload.optString("responseDocType").equals("BOOKING_SUCCESS")) {
            return 0;
        }
        if (payload.optString("responseDocType").equals("ERROR_RESPONSE")) {
            try {
                // A missing errorCode throws here and is caught, so the reply falls through to 103
                // rather than 101.
                String error = payload.getString("errorCode");
                if (error.equals("INVALID_LOGIN")) {
                    return 101;
                }
            } catch (JSONException e) {
            }
            return 103;
        }
        return 100;
    }

    @Override
    public GSActivityBook getModal(JSONObject payload) {
        ActivityBookSerializer ser = new ActivityBookSerializer();
        // Parsing is left to the serializer, and readIO below does no work for this response.
        return ser.jsonDeserialize(payload);
    }

    @Override
    public void readIO(JSONObject payload) throws IOException, JSONException {


    }

    @Override
    public String getErrorMessageFor(int errorType) {
        String title = "";
        // Code 102 picks the network-error text and 101 the invalid-login text. Every other code,
        // including 100 and 103, shares the unknown-error text.
        if (errorType == 102) {
            title = App.instance().getResources().getString(R.string.gs_activity_network_error_description_book);
        } else if (errorType == 101) {
            title = App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_description_book);
        } else {
            title = App.instance().getResources().getString(R.string.gs_activity_unknown_error_description_book);
        }
        return title;
    }

    @Override
    public String getErrorTitleFor(int errorType) {
        String title = "";
        // Uses the same code-to-text mapping as getErrorMessageFor, with the title strings.
        if (errorType == 102) {
            title = App.instance().getResources().getString(R.string.gs_activity_network_error_title_book);
        } else if (errorType == 101) {
            title = App.instance().getResources().getString(R.string.gs_activity_invalid_login_error_title_book);
        } else {
            title = App.instance().getResources().getString(R.string.gs_activity_unknown_error_title_book);
        }
        return title;
    }
}

/*
 * Records attendance with a POST to the fixed path "events/recordAttendance" and builds an
 * MFScheduleItem from the whole reply. The constructor stores reservationId, but the path does not
 * contain it. handleSuccessResponse parses the reply and passes this request to the listener,
 * turning a JSON or null failure into error 1004. handleErrorResponse differs from the sibling
 * requests: for code 406 or HTTP status 404 it shows the message and title from the raw server
 * error body instead of the local code lookups.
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

public class MFScheduleRecordAttendanceRequest extends MFBookingRequest {

    public ArrayList<MFScheduleItem> list = new ArrayList<>();
    public MFScheduleItem item;
    public String xApiKey;
    public String reservationId,userId;
    public String title;
    public String message;
    public String requestId;

    public MFScheduleRecordAttendanceRequest(SLApiClient.ResultListener callback) {
        super(callback);
    }

    public MFScheduleRecordAttendanceRequest(SLApiClient.ResultListener callback, String reservationId) {
        super(callback);
        this.reservationId = reservationId;
        Preferences.getActiveHost(App.instance());
        Config.getInstance().getSlApiUrl();
    }

    @Override
    public String getPath() {
        return "events/recordAttendance";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        this.httpMethodName = "POST";
    }

    @Override
    public void handleSuccessResponse(JSONObject successJson) {
        super.handleSuccessResponse(successJson);

        boolean error = false;
        try {
            try {
                // A JSONException from the constructor marks error 1004, while an IOException is
                // only logged and item stays as it was.
                item = new MFScheduleItem(successJson);
            } catch (IOException e) {
                e.printStackTrace();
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
            listener.onSuccessResponse(this, this);
        }
    }
    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // These locals shadow the title and message fields, so the server text reaches only
            // the error object, never the fields.
            String message = "";
            String title = "";
            // read the server's message and title from the raw error body
            if (errorString != null){
                try {
                    JSONObject json = new JSONObject(errorString);
                    // getString throws when a key is missing rather than returning null, so a body
                    // without "title" keeps the message already read, and a body without "message"
                    // leaves both empty.
                    message = json.getString("message");
                    if (json.getString("title") != null)
                        title = json.getString("title");
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Code 406 is checked against getCode, while 404 is checked against getHttpStatusCode.
            // For either, the description becomes the server message even when that is empty, and
            // the title is replaced only when a non-empty one was read.
            if (error.getCode() == 406 || error.getHttpStatusCode() == 404) {
                error.setDescription(message);
                if (!title.equals("")){
                    error.setTitle(title);
                }
            }else {
                // Any other failure takes the generic path, where only a missing title or
                // description is filled from the code lookups below.
                if (!error.hasErrorTitle()) {
                    error.setTitle(this.getErrorTitleFor(error.getCode()));
                }

                if (!error.hasErrorDescription()) {
                    error.setDescription(this.getErrorMessageFor(error.getCode()));

                }
            }
            listener.onErrorResponse(this, error);
        }
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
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

/*
 * Loads the session list from the GS /api/session endpoint, sending credentials only when a user
 * is stored. The response handler reads globalInfo into config, then builds a GSScheduleItem for
 * each entry of sessions and appends it to list. An empty list is reported as 1005 with the
 * empty-list texts, and a parse failure after some items as 1004. Otherwise the listener receives
 * this request.
 */
package com.albelix.gsClass.api;

import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.home.HomeLayout;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GSClassRequest extends GSBaseRequest {


    /**
     * List of sessions
     */
    public ArrayList<GSScheduleItem> list = new ArrayList<>();

    /**
     * Keeps its default instance when globalInfo is missing or fails to parse.
     */
    public GSGlobalInfo config = new GSGlobalInfo();

    public HomeLayout homeLayout;

    /**
     * Constructor to initialise with the GS session api
     *
     * @param listener reporter when api response is recieved
     */
    public GSClassRequest(Listener listener) {
        super(null, listener);
        this.url = Config.getInstance().getGSApi() + "/api/session";
        this.isRequiredCredentials = AUTHENTICATION_REQUIRED_IF_AVAILABLE;
    }

    public GSClassRequest(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    /**
     * Reads the global info and the session list from the response
     *  @param successResponse JSON response raw
     */
    @Override
    public void handleSuccessResponse(JSONObject successResponse) {
        // The error code set by the base call is not checked here. The outcome depends only on the
        // sessions parse below, and the 1005 or 1004 set there replaces any earlier code.
        super.handleSuccessResponse(successResponse);
        try {

            JSONObject configJSON = successResponse.getJSONObject("globalInfo");
            config = new GSGlobalInfo(configJSON);
        } catch (JSONException exception) {
        } catch (NullPointerException exception) {
        } catch (IOException exception) {
            exception.printStackTrace();
        }
        boolean isProcessed = false;
        try {
            JSONArray _sessions = successResponse.getJSONArray("sessions");
            int sessionCount = _sessions.length();
            for (int i = 0; i < sessionCount; i++) {
                JSONObject object = _sessions.getJSONObject(i);
                try {
                    // An entry that fails with IOException is skipped and the loop goes on; a
                    // non-object entry throws JSONException and ends the loop.
                    GSScheduleItem sessionItem = new GSScheduleItem(object);
                    list.add(sessionItem);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            isProcessed = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        // The empty check comes first, so a missing sessions array gives 1005. 1004 needs at least
        // one item: for sessions [obj, 5] the first item is added, the second throws, and
        // isProcessed stays false.
        if (list.size() == 0) {
            getError().setCode(1005);
            getError().setTitle(App.instance().getString(R.string.GS_LIST_MSGTITLE_EMPTY));
            getError().setDescription(App.instance().getString(R.string.GS_LIST_MSG_EMPTY));
            handleErrorResponse(getError());
        } else if (!isProcessed) {
            getError().setCode(1004);
            handleErrorResponse(getError());
        } else {
            if (listener != null) {
                listener.onSuccessResponse(this, this);
            }
        }
    }


    @Override
    public void handleErrorResponse(MFResponseError error) {

        // No title or description is filled in here; only the 1005 path sets them.
        if (listener != null) {
            listener.onErrorResponse(this, error);
        }
    }


    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }
}

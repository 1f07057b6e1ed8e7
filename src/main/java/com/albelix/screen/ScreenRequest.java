/*
 * Requests one screen's layout and tiles from the active host and parses the reply into public
 * fields, which the listener reads from the request itself. handleSuccessResponse first turns a
 * server "ERROR" status into an error code and messages. It then parses the layout, stores the
 * settings for GS list modules in shared singletons, builds the tiles and finally routes to the
 * listener's success or error callback. handleErrorResponse fills in a missing description before
 * passing the error on. Each parsing block fails on its own, so a bad section leaves only its own
 * result empty.
 */
package com.albelix.screen;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.gsClass.modal.GSLoginSettings;
import com.albelix.home.HomeLayout;
import com.albelix.home.HomeTile;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenRequest extends MFBaseRequest {
    public String screenId;
    public ArrayList<HomeTile> homeTiles = new ArrayList<>();
    public HomeLayout homeLayout;

    public ScreenRequest(BaseApiClient.Listener listener , String screenId) {
        // The host is read from preferences at construction, so a request built before a host
        // change keeps the old host; the URL is the host plus "/mob/screen/" plus the id.
        super(null, listener);
        String host = Preferences.getActiveHost(App.instance());
        this.screenId = screenId;
        this.url = host + "/mob/screen/" +this.screenId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject json) {
        if (json.optString("responseStatus") != null && json.optString("responseStatus").equals("ERROR")) {
            // A missing errorId falls back to 1004; codes 3 to 6 get specific messages, other
            // codes get none from this switch, and handleErrorResponse later adds a generic
            // description.
            int errorId = json.optInt("errorId", 1004);
            getError().setCode(errorId);
            switch (errorId) {
                case 3:
                    getError().setTitle(App.instance().getResources().getString(R.string.HOME_ERR_TITLE_CLUB_NOT_FOUND));
                    getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_FOUND));
                    break;
                case 4:
                    getError().setTitle(App.instance().getResources().getString(R.string.HOME_ERR_TITLE_ACCOUNT_NOT_ACTIVE));
                    getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_ACCOUNT_NOT_ACTIVE));
                    break;
                case 5:
                    getError().setTitle(App.instance().getResources().getString(R.string.HOME_ERR_TITLE_ACCOUNT_NOT_ACTIVE));
                    getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_NO_HOMESCREEN_CONFIGURED));
                    break;
                case 6:
                    getError().setTitle(App.instance().getResources().getString(R.string.API_ERR_TITLE_CLUB_NOT_ACTIVE));
                    getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_ACTIVE));
                    break;
                default:
                    break;
            }
        }

        //Parse layout attributes
        try {
            // Parsing continues even after an error status, so the layout, GS settings and tiles
            // are still read; a missing or unreadable layoutAttr leaves homeLayout null.
            JSONObject layoutAttr = json.getJSONObject("layoutAttr");
            homeLayout = new HomeLayout(layoutAttr);
        } catch (JSONException | IOException jex) {
        }

        //Find the settings for GS modules
        try {
            JSONObject modTypeSettings = json.getJSONObject("modTypeSettings");
            // GS list settings sit under the module type's numeric value, written as a string key.
            JSONObject gsModSettings = modTypeSettings.getJSONObject(Integer.toString(Module.ModuleType.GS_LIST.getValue()));

            try {
                // Login settings are optional: if they are absent, only this step is skipped.
                JSONObject gsLoginSettings = gsModSettings.getJSONObject("loginSettings");
                GSLoginSettings.getInstance().readFromJson(gsLoginSettings);
            } catch (JSONException ex) {}
            // A missing key here ends the whole block, so baseUrl may already be stored while
            // apiKey is not.
            Config.getInstance().setGSApi(gsModSettings.getString("baseUrl"));
            Config.getInstance().setGSApiKey(gsModSettings.getString("apiKey"));

            JSONObject apiCapsJson = gsModSettings.getJSONObject("apiCapabilities");
            // Built only for what its constructor does; this class keeps no reference to it.
            new GSApiCapabilities(apiCapsJson);
        }
        catch (JSONException | NullPointerException ex) {}

        //Parse tiles from response
        try {
            JSONArray tilesJsonArr = json.getJSONArray("tiles");
            for (int i = 0, l = tilesJsonArr.length(); i < l; i++) {
                // An IOException skips just that tile, but a JSONException ends the loop and keeps
                // the tiles parsed so far.
                JSONObject tileJson = tilesJsonArr.getJSONObject(i);
                try {
                    HomeTile homeTile = new HomeTile(tileJson);
                    homeTiles.add(homeTile);
                } catch (IOException ex) {
                }
            }
        } catch (JSONException ex) {
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }

        // An empty tile list with no earlier error becomes code 1005 with the no-data messages, so
        // the success callback never receives an empty screen.
        if (homeTiles.size() == 0 && getError().getCode() == 0) {
            getError().setCode(1005);
            getError().setTitle(App.instance().getResources().getString(R.string.HOME_LIST_NO_DATA_FOUND_ERROR_TITLE));
            getError().setDescription(App.instance().getResources().getString(R.string.HOME_LIST_NO_DATA_FOUND_ERROR_DESCRIPTION));
        }
        if (getError().getCode() == 0) {
            // The request passes itself as the response object.
            listener.onSuccessResponse(this, this);
        } else {
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Only 1002 and 1006 get network-specific descriptions; anything still without a
        // description then gets the generic unknown-error text.
        if (error.getCode() == 1002) {
            getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_NETWORKERR));
        } else if (error.getCode() == 1006) {
            getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_NETWORK_UNREACHABLE));
        }
        if (getError().getDescription() == null) {
            getError().setDescription(App.instance().getResources().getString(R.string.default_unknown_error_message));
        }
        listener.onErrorResponse(this, error);
    }

    /**
     * Returns the same generic text for every code.
     */
    @Override
    public String getErrorMessageFor(int errCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errCode) {
        return App.instance().getString(R.string.default_unknown_error_title);
    }
}

/*
 * Fetches the home screen description from the server and turns its JSON into app state. Tiles and
 * a layout are kept on the request, while account, licence, module-settings and theme values go
 * into shared singletons such as Config and GSLoginSettings. handleSuccessResponse parses each
 * section in its own try block, so a missing or malformed section is skipped without stopping the
 * rest. A server error status, or an empty tile list, becomes a coded error with localised text,
 * and the listener is then told through exactly one of onSuccessResponse or handleErrorResponse.
 */
package com.albelix.home;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSApiCapabilities;
import com.albelix.gsClass.modal.GSLoginSettings;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.MFStyle;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRequest extends MFBaseRequest {

    /**
     * Filled by handleSuccessResponse in server order; tiles that fail to parse are left out, and
     * the list is appended to rather than cleared.
     */
    public ArrayList<HomeTile> homeTiles = new ArrayList<HomeTile>();
    /**
     * Stays null when the response has no usable layoutAttr object.
     */
    public HomeLayout homeLayout;

    /**
     * Request for Default Club Id
     * @param listener
     */
    public HomeRequest(BaseApiClient.Listener listener)
    {
        super(null, listener);
        // With no host given, the URL is the active host from Preferences, then /mob/homeScreen/,
        // then the default club id from Config.
        this.url = Preferences.getActiveHost(App.instance()) + "/mob/homeScreen/" + Config.getInstance().getDefaultClubId();
    }

    /**
     * Request for passed club id
     *
     * @param clubhost
     * @param listener
     */
    public HomeRequest(String clubhost, BaseApiClient.Listener listener) {
        // Sets no url here; the club host goes to the base constructor.
        super(clubhost, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }

    @Override
    public void handleSuccessResponse(JSONObject object) {
        //@todo move this logic to base request which would deal with response status.
        if(object.optString("responseStatus")!=null && object.optString("responseStatus").equals("ERROR"))
        {
            // A status of ERROR without an errorId falls back to 1004, which matches no case
            // below, so its title and description are left for handleErrorResponse to default;
            // parsing of the body still continues after an error.
            int errorCode = object.optInt("errorId",1004);
            getError().setCode(errorCode);
            // Codes outside 3 to 6 set only the code, and an explicit errorId of 0 leaves the
            // response treated like a success.
            if(errorCode!=0) {
                switch (errorCode) {
                    case 3:
                        // Club id not found
                        getError().setTitle(App.instance().getResources().getString(R.string.HOME_ERR_TITLE_CLUB_NOT_FOUND));
                        getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_FOUND));
                        break;
                    case 4:
                        // Account not active
                        getError().setTitle(App.instance().getResources().getString(R.string.HOME_ERR_TITLE_ACCOUNT_NOT_ACTIVE));
                        getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_ACCOUNT_NOT_ACTIVE));
                        break;
                    case 5:
                        // No home screen set
                        getError().setTitle(App.instance().getResources().getString(R.string.HOME_ERR_TITLE_ACCOUNT_NOT_ACTIVE));
                        getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_NO_HOMESCREEN_CONFIGURED));
                        break;
                    case 6:
                        // Club not active

                        getError().setTitle(App.instance().getResources().getString(R.string.API_ERR_TITLE_CLUB_NOT_ACTIVE));
                        getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_CLUB_NOT_ACTIVE));
                        break;
                }
            }
        }


        JSONObject accountObject = null;
        try {
            // The account id is stored before the licences are read, so an account without a
            // licenses array sets the id but leaves the personal-comm flag untouched.
            accountObject = object.getJSONObject("account");
            Config.getInstance().setAccountId(accountObject.getInt("id"));
            JSONArray licenses = accountObject.getJSONArray("licenses");
            boolean isPersonalCommEnabled = false;
            // The flag is true when any licence string equals FEAT_PERSONAL_COMMS; order and
            // duplicates make no difference.
            for(int a=0; a < licenses.length(); a++)
            {
                if(licenses.getString(a).equals("FEAT_PERSONAL_COMMS"))
                {
                    isPersonalCommEnabled = true;
                }
            }
            Config.getInstance().updateEnabledPersonalComm(isPersonalCommEnabled);

            // If personal comm enabled, we subscribe for appsync conversation at this point.
            if(isPersonalCommEnabled)
            {
                AppSyncConversationMessageProvider.getInstance().restartSubscription();
            }
        } catch (JSONException | NullPointerException e) {
        }

        JSONObject layoutAttrObject = null;
        try {
            layoutAttrObject = object.getJSONObject("layoutAttr");
            this.homeLayout = new HomeLayout(layoutAttrObject);
        }catch (JSONException | IOException e1)
        {

        }

        JSONObject modTypeSettingsObj = null;
        try {
            modTypeSettingsObj = object.getJSONObject("modTypeSettings");
            // Module settings are keyed by the numeric GS_LIST module type written as a string.
            JSONObject gsClassModuleTypeSettings = modTypeSettingsObj.getJSONObject(Integer.toString(Module.ModuleType.GS_LIST.getValue()));
            // loginSettings is optional; its absence is ignored and the GS API fields below are
            // still read.
            try {
                JSONObject loginSettings = gsClassModuleTypeSettings.getJSONObject("loginSettings");
                GSLoginSettings.getInstance().readFromJson(loginSettings);
            } catch (JSONException e) {
                // Do nothing
            }
            // baseUrl, apiKey and apiCapabilities are read in that order, and the first missing
            // one stops the rest while keeping values already stored in Config.
            Config.getInstance().setGSApi(gsClassModuleTypeSettings.getString("baseUrl"));
            Config.getInstance().setGSApiKey(gsClassModuleTypeSettings.getString("apiKey"));
            JSONObject apiCapabilities = gsClassModuleTypeSettings.getJSONObject("apiCapabilities");
            GSApiCapabilities cap = new GSApiCapabilities(apiCapabilities);
        } catch (JSONException | NullPointerException e) {
            // do nothing
        }

        try{
            JSONObject themeObject = object.getJSONObject("theme");
            JSONObject colorObject = themeObject.getJSONObject("colors");
            MFStyle style = new MFStyle(colorObject);
        }catch (JSONException e)
        {

        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }


        JSONArray tileArray = null;
        try {
            tileArray = object.getJSONArray("tiles");
            int n = tileArray.length();
            // A tile whose constructor throws IOException is dropped on its own, while a
            // JSONException on one entry ends the loop and keeps the tiles already added.
            for (int i = 0; i < n; ++i) {
                JSONObject tileJsonObject = tileArray.getJSONObject(i);
                try {
                    HomeTile tile = new HomeTile(tileJsonObject);
                    this.homeTiles.add(tile);
                } catch (IOException e) {
                }
            }
        } catch (JSONException e) {
            // do nothng
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        // An empty tile list becomes error 1005 only when no earlier code is set, so a server
        // error code is not overwritten.
        if(homeTiles.size()==0 && getError().getCode() == 0)
        {
            getError().setCode(1005);
            getError().setTitle(App.instance().getResources().getString(R.string.HOME_LIST_NO_DATA_FOUND_ERROR_TITLE));
            getError().setDescription(App.instance().getResources().getString(R.string.HOME_LIST_NO_DATA_FOUND_ERROR_DESCRIPTION));
        }

        if(getError().getCode() == 0) {
            listener.onSuccessResponse(this, this);
        }else
        {
            handleErrorResponse(getError());
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Texts go to this request's own error object while the listener gets the passed one; from
        // handleSuccessResponse both are the same object. Codes 1002 and 1006 always replace the
        // description.
        if(error.getCode() == 1002)
        {
            getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_NETWORKERR));

        }else if(error.getCode() == 1006)
        {
            getError().setDescription(App.instance().getResources().getString(R.string.HOME_ERRMSG_NETWORK_UNREACHABLE));
        }

        // Any code still without text, such as 1004, gets the generic unknown-error message.
        if(getError().getDescription()==null ) {
            getError().setDescription(App.instance().getResources().getString(R.string.default_unknown_error_message));
        }
        listener.onErrorResponse(this, error);
    }

    /**
     * The code is ignored; every code maps to the same generic message, and likewise for the title
     * below.
     */
    @Override
    public String getErrorMessageFor(int errorCode) {
        // Generic error message. Localise if specific error message is required.
            return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        // Generic error title. Localise if specific error title is required.
            return App.instance().getString(R.string.default_unknown_error_title);
    }
}

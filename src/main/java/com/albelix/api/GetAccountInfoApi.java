/*
 * Fetches a public account record by id and turns it into an MFAccount for the listener. The first
 * constructor builds the URL from the active host and the id, and willSendRequest adds the app id
 * parameter. handleSuccessResponse then either delivers the account or falls back to an
 * unknown-error response built from this class's fixed title and message strings.
 */
package com.albelix.api;

import com.albelix.config.Config;
import com.albelix.courses.CourseItem;
import com.albelix.factorgym.R;
import com.albelix.home.HomeLayout;
import com.albelix.modal.MFAccount;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.myfitapplib.model.ShareFriends;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAccountInfoApi extends MFBaseRequest {


    public HomeLayout homeLayout ;
    public ArrayList<CourseItem> courses = new ArrayList<>();
    public JSONObject banners = new JSONObject();

    public ShareFriends shareFriends = null;

    public GetAccountInfoApi(BaseApiClient.Listener listener , String id ) {
        super(null,listener);
        // Example: id "42" gives "<active host>/AccountPub/account/42"; the base constructor
        // receives null, so the url field is set here instead.
        url = Preferences.getActiveHost(App.instance()) + "/AccountPub/account/" + id;

    }

    public GetAccountInfoApi(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addParam("appid", Config.getAppId());
    }


    @Override
    public void handleSuccessResponse(JSONObject json) {
        // Stays null unless the data object parses and contains defaultIdentityProvider, and a
        // null account is what routes the response to the error branch.
        MFAccount account = null ;
        try {
             JSONObject data = json.getJSONObject("data") ;
             // throws when the identity provider is missing, which is treated as an error
             data.getString("defaultIdentityProvider") ;
            if (data != null ){
                account  = new MFAccount(data);

            }
        }catch (JSONException e ) {

        }


        if (account != null) {
            if (listener != null) {
                listener.onSuccessResponse(this, account);
            }
        } else {
            // Code 1004 is MF_RESPONSE_UNKNOWN_ERROR; the title and description come from the
            // overrides below, which return the same strings for every code.
            MFResponseError error = getError();
            error.setCode(1004);
            error.setTitle(getErrorTitleFor(error.getCode()));
            error.setDescription(getErrorMessageFor(error.getCode()));
            handleErrorResponse(error);
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        listener.onErrorResponse(this,error);
    }
    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);

    }

}

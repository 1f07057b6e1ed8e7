/*
 * Resolves a deep-link tag: the default URL targets the "/Tag/getByDeepLinkURL/" endpoint on the
 * active host, and a success response is expected to hold data.tag, which becomes the public
 * tagInfo field. Parsing failures and 404 responses are turned into the same not-found title and
 * description on the request's shared error before the listener hears of them.
 */
package com.albelix.api;

import com.albelix.factorgym.R;
import com.albelix.modal.TagInfo;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import org.json.JSONObject;

public class TagApiRequest extends MFBaseRequest {
    public TagInfo tagInfo = null;

    public TagApiRequest(BaseApiClient.Listener listener) {

        super(null, listener);
        url = Preferences.getActiveHost(App.instance()) + "/Tag/getByDeepLinkURL/";
    }

    public TagApiRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }


    /**
     * Only sets the code and the text; the caller still has to report the error.
     */
    private void trowNoDataFoundError() {
        getError().setCode(MFResponseError.MF_RESPONSE_NO_DATA_FOUND);
        getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
        getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
    }

    @Override
    public void willSendRequest() {

        super.willSendRequest();

    }

    @Override
    public void handleSuccessResponse(JSONObject json) {
        try {
            JSONObject data = json.getJSONObject("data");
            JSONObject jsTagInfo = data.getJSONObject("tag");
            tagInfo = new TagInfo(jsTagInfo);
        } catch (Exception e) {
            trowNoDataFoundError();
        }
        if (listener != null && tagInfo != null) {
            listener.onSuccessResponse(this, tagInfo);
        } else {

                handleErrorResponse(getError());

        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

        // Reads the shared getError() rather than the passed error, and it is always that shared
        // object that gets reported.
        if (getError().getCode() == MFResponseError.API_404) {

            getError().setTitle(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_TITLE));
            getError().setDescription(App.instance().getResources().getString(R.string.INFO_DETAIL_404_ERROR_DESCRIPTION));
        }

        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }

    }


    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }
    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

}

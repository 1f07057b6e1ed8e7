/*
 * Requests the info list for one module and turns its JSON into the flat Info list that the list
 * screen consumes. The module-id constructor builds the URL from the active host. The base request
 * fires it and then calls handleSuccessResponse with the parsed body, or didReceiveErrorResponse
 * on a transport failure. A success with no usable categories is reported through the same error
 * callback with code 1005.
 */
package com.albelix.info;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoRequest extends MFBaseRequest {

    public InfoRequest(String urlString, BaseApiClient.Listener listener) {
        super(urlString, listener);
    }

    public InfoRequest(BaseApiClient.Listener listener, long moduleId) {
        super(null, listener);
        // The URL is the active host, then /info/list/, then the module id; module 42, for
        // example, gives the host followed by /info/list/42.
        url = Preferences.getActiveHost(App.instance())
                + "/info/list/" + Long.toString(moduleId);
    }
    /**
     * Fills the request's error object with the no-data code and texts, then hands it to the
     * listener as an error response rather than throwing.
     */
    private void throwNoDataFoundError() {
        getError().setCode(1005);
        getError().setTitle(App.instance().getResources().getString(
                R.string.default_error_title_no_data));
        getError().setDescription(App.instance().getResources().getString(R.string.default_error_description_no_data));
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {
        String baseUrl = null;
        String defaultCss = null;
        // A missing config object or key leaves baseUrl and defaultCss null, and the items are
        // still parsed.
        try{
            JSONObject config = jsonObject.optJSONObject("config");
            baseUrl = config.getString("baseUrl");
            defaultCss = config.getString("defaultCssUrl");
        }catch (JSONException | NullPointerException ignored){
        }

        try {
            JSONArray data = jsonObject.getJSONArray("data");
            int categorySize = data.length();
            if (categorySize > 0){
                // Flattened list: each category header followed by its items
                ArrayList<Info>infos = new ArrayList<>();
                // Example: two categories holding 1 and 3 items produce 6 entries, in the order
                // header, item, header, item, item, item.
                for (int i = 0; i < categorySize; i++){
                    // A bad category is skipped. If its items array is missing, neither the header
                    // nor any items are added; if a later item fails, the header and the items
                    // before it stay.
                    try{
                        JSONObject category = data.getJSONObject(i);
                        JSONArray items = category.getJSONArray("items");
                        int infosSize = items.length();
                        Info categoryItem = new Info(category, true);

                        infos.add(categoryItem);
                        if(infosSize > 0){
                            for (int j = 0; j < infosSize; j++){
                                    Info info = new Info(items.getJSONObject(j), false);
                                    info.setDefaultCssUrl(defaultCss);
                                    info.setInfoBaseUrl(baseUrl);
                                    infos.add(info);
                            }
                        }
                    }catch (Exception ignored){}

                }
                if (listener != null) {
                    listener.onSuccessResponse(this, infos);
                }
            }else{
                throwNoDataFoundError();
            }
        } catch (Exception ignored) {
            throwNoDataFoundError();
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {

    }

    @Override
    public String getErrorMessageFor(int code) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorTitleFor(int code) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    @Override
    public void didReceiveErrorResponse(IOException e, Response response) {
        // The base class handles the failure first, and the resulting error object is then passed
        // to the listener.
        super.didReceiveErrorResponse(e, response);
        if (listener != null) {
            listener.onErrorResponse(this, getError());
        }
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
    }
}

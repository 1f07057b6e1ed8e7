/*
 * Adapts the app-config server response for the MFResponseFactory pipeline. Both the response-type
 * check and the error path stamp the last config sync time on the Config singleton, so a failed
 * attempt counts as a sync too. getModal fills that same shared singleton through its readIO and
 * returns it. If parsing throws, the stack trace is printed and the singleton is returned with
 * whatever was read. Error texts come from string resources: code 102 maps to the network texts
 * and every other code maps to the unknown-error texts.
 */
package com.albelix.config;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.utils.MFResponseFactory;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse extends MFResponseFactory {
    public ConfigResponse(Listener requestListener) {
        super(requestListener);
    }

    @Override
    public int gatResponseType(JSONObject rawObject) {
        // update last sync date
        Config.getInstance().updateConfigLastSync();
        // rawObject is declared as a JSONObject, so this test is true for any non-null argument
        // and gives 0. Only null gives 100.
        if(rawObject instanceof JSONObject) {
            return 0;
        } else {
            return 100;
        }
    }

    @Override
    public void readIO(JSONObject rawObject) throws IOException, JSONException {

    }

    @Override
    public Object getModal(JSONObject rawObject) {
        Config object = Config.getInstance();
        try {
            object.readIO(rawObject);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String getErrorMessageFor(int errorType) {
        // set last sync time
        Config.getInstance().updateConfigLastSync();
        // Code 101 and any unlisted code return the same unknown-error summary.
        if(errorType == 102) {
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_summary);
        } else if(errorType == 101){
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        } else {
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_summary);
        }
    }

    @Override
    public String getErrorTitleFor(int errorType) {
        if(errorType == 102) {
            return App.instance().getResources().getString(R.string.gs_activity_list_network_error_title);
        } else if(errorType == 101){
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        } else {
            return App.instance().getResources().getString(R.string.gs_activity_list_unknown_error_title);
        }
    }
}

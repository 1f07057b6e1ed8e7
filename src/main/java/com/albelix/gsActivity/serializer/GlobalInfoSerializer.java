/*
 * Wraps the response's globalInfo object in a GSGlobalInfo, keeps it on the serializer and returns
 * it. A missing key throws JSONException.
 */
package com.albelix.gsActivity.serializer;

import com.albelix.myfitapplib.model.gs.GSGlobalInfo;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalInfoSerializer {
    public GSGlobalInfo globalInfo;

    public GSGlobalInfo jsonDeserialize(JSONObject json) throws IOException, JSONException {
        globalInfo = new GSGlobalInfo(json.getJSONObject("globalInfo"));
        return globalInfo;
    }
}

/*
 * Checks the reply to a cancel request: readIO sets success from whether responseDocType equals
 * CANCEL_SUCCESS and throws JSONException otherwise, so the JSON constructor only completes for a
 * successful cancel.
 */
package com.albelix.myfitapplib.model.gs;

import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GSCancelSuccess implements JSONReadable {

    public boolean success = false;

    public GSCancelSuccess() {
    }

    public GSCancelSuccess(JSONObject o) throws IOException, JSONException {
        readIO(o);
    }

    @Override
    public final void readIO(JSONObject o) throws IOException, JSONException {
        String type = o.getString("responseDocType");
        success = type.equals("CANCEL_SUCCESS");
        if (!success)
            throw new JSONException("Cancel request did not returned CANCEL_SUCCESS");
    }
}

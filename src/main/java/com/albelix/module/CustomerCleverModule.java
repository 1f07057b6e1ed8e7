/*
 * Has no settings of its own. The JSON constructor hands the object to readIO of the base Module.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Customer-portal module of a partner provider.
 */
@Parcel
public class CustomerCleverModule extends Module {

    public CustomerCleverModule() {
    }

    public CustomerCleverModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }
}

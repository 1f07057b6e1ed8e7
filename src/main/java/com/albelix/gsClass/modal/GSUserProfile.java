package com.albelix.gsClass.modal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's GS profile ({@code /api/GetProfile}): what the member can pay with.
 */
public class GSUserProfile {
    private GSPayOption payOption;

    public GSUserProfile(JSONObject json) throws JSONException {
        payOption = new GSPayOption(json.getJSONObject("payOption"));
    }

    public GSPayOption getPayOption() {
        return payOption;
    }
}

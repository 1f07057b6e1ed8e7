package com.albelix.gsActivity.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The GS settings of the club ({@code data} of {@code /gsSettings/config}): the identity provider of its GS users.
 */
public class GSModuleTypeInfo {
    private int identityProviderId;

    public GSModuleTypeInfo(JSONObject json) throws JSONException {
        identityProviderId = json.getInt("identityProviderId");
    }

    public int getIdentityProviderId() {
        return identityProviderId;
    }
}

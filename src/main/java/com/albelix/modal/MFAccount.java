package com.albelix.modal;

import org.json.JSONObject;

/**
 * An MF account (the club operator) as the account API returns it.
 */
public class MFAccount {
    private String identityProviderId;

    public MFAccount(JSONObject jsonObject) {
        if (!jsonObject.isNull("defaultIdentityProvider")) {
            identityProviderId = jsonObject.optString("defaultIdentityProvider");
        }
    }

    public String getIdentityProviderId() {
        return identityProviderId;
    }
}

package com.albelix.accounts;

import com.albelix.modal.ApiUser;

import org.json.JSONObject;

/**
 * A provider user read from a profile response: the same record as {@link ApiUser}.
 */
public class User extends ApiUser {

    public void readFromBl(JSONObject jsonObject) {
        readFromBlApi(jsonObject);
    }
}

/*
 * Parses a profile response into a list of UserProfileAccount rows plus an optional master
 * identity.
 */
package com.albelix.accounts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The MF user's profile: the master identity, if one is linked, and the linked provider accounts.
 */
public class UserProfile {
    public List<UserProfileAccount> accounts = new ArrayList<>();
    private UserProfileAccount masterIdentity;

    public UserProfile(JSONObject jsonObject) throws JSONException {
        // getJSONArray throws JSONException when "accounts" is missing or not an array, so such a
        // response fails the whole parse.
        JSONArray accountArray = jsonObject.getJSONArray("accounts");
        for (int i = 0; i < accountArray.length(); i++) {
            accounts.add(new UserProfileAccount(accountArray.getJSONObject(i)));
        }
        // A missing masterIdentity leaves the field null; callers must check getMasterIdentity
        // before use.
        JSONObject masterObject = jsonObject.optJSONObject("masterIdentity");
        if (masterObject != null) {
            masterIdentity = new UserProfileAccount(masterObject);
        }
    }

    public List<UserProfileAccount> getAccounts() {
        return accounts;
    }

    public UserProfileAccount getMasterIdentity() {
        return masterIdentity;
    }
}

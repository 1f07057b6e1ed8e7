/*
 * Keeps the logged-in staff member in the default Realm as an AppUser of the staff provider type,
 * and wraps that record for reads of name and password. updateLocalStore replaces the stored
 * record from a login answer, remove deletes it, and getFromLocalStore returns null when none is
 * stored.
 */
package com.albelix.trainer.model;

import com.albelix.modal.AppUser;

import io.realm.Realm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The staff member logged in to the cockpit, kept as the stored AppUser of provider type
 * "staff": the cockpit/login answer with the password it was given.
 */
public class Trainer {

    /**
     * The getters read straight from this stored record.
     */
    private final AppUser user;

    private Trainer(AppUser user) {
        this.user = user;
    }

    public String getUsername() {
        return user.getUserName();
    }

    public String getPassword() {
        return user.getPassword();
    }

    public static AppUser getTrainerFromLocalStore() {
        // findFirst gives null when no staff row exists, and getFromLocalStore turns that into a
        // null Trainer.
        return Realm.getDefaultInstance().where(AppUser.class).equalTo("providerType", AppUser.APP_USER_PROVIDER_TYPE_STAFF).findFirst();
    }

    public static Trainer getFromLocalStore() {
        AppUser user = getTrainerFromLocalStore();
        return user == null ? null : new Trainer(user);
    }

    public static void updateLocalStore(JSONObject result) throws JSONException {
        AppUser user = new AppUser();
        user.setProviderType(AppUser.APP_USER_PROVIDER_TYPE_STAFF);
        // The id, username and password are required: a missing one throws JSONException before
        // the stored rows are touched. The names and email fall back to null.
        user.setProviderId(result.getString("id"));
        user.setUserName(result.getString("username"));
        user.setPassword(result.getString("password"));
        user.setFirstName(result.optString("firstName", null));
        user.setLastName(result.optString("lastName", null));
        user.setEmail(result.optString("email", null));
        // Earlier staff rows are deleted before saving, so the new login does not sit beside an
        // old one.
        remove();
        user.save();
    }

    public static void remove() {
        Realm.getDefaultInstance().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Deletes every staff row in one transaction; rows of other provider types stay.
                realm.where(AppUser.class).equalTo("providerType", AppUser.APP_USER_PROVIDER_TYPE_STAFF).findAll().deleteAllFromRealm();
            }
        });
    }
}

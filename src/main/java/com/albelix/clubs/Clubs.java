package com.albelix.clubs;

import com.albelix.config.Club;
import com.albelix.myfitapplib.App;

import io.realm.Realm;

/** The clubs kept on the device. */
public class Clubs {

    /** Drops a club from the device's club list. */
    public static void remove(Club club) {
        Realm realm = App.getRealmInstance();
        realm.beginTransaction();
        Club stored = realm.where(Club.class).equalTo("id", club.getId()).findFirst();
        if (stored != null) {
            stored.deleteFromRealm();
        }
        realm.commitTransaction();
    }
}

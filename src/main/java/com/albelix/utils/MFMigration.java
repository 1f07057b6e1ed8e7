package com.albelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.myfitapplib.App;

/**
 * Runs once per data version, before the database is opened. The data of earlier versions lives only in the
 * database schema, which MFRealmMigration moves on; this step records the version the stored data now has.
 */
public class MFMigration {

    static final int DATA_VERSION = 12;

    public static void migrate() {
        SharedPreferences prefs = App.instance().getSharedPreferences("com.myfitapp.config", Context.MODE_PRIVATE);
        if (prefs.getInt("DATA_VERSION", 0) < DATA_VERSION) {
            prefs.edit().putInt("DATA_VERSION", DATA_VERSION).commit();
        }
    }
}

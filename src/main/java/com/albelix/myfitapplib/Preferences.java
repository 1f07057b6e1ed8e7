package com.albelix.myfitapplib;

import android.content.Context;
import android.content.SharedPreferences;

import com.albelix.factorgym.R;

/** The user's and developer's settings, in the preferences file the developer settings screen edits. */
public class Preferences {

    private static final String PREFS = "MYFITAPP_PREFS";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The server the app talks to: the custom address, else the chosen server, else the app's own. */
    public static String getActiveHost(Context context) {
        SharedPreferences prefs = prefs(context);
        String host = prefs.getString("custom_url", null);
        if (host == null || host.length() == 0) {
            host = prefs.getString("settings_server_url", context.getString(R.string.app_url));
        }
        return host;
    }

    /** Counts the app's starts. */
    public static void updateAttempt(Context context) {
        prefs(context).edit().putInt("attempt", prefs(context).getInt("attempt", 0) + 1).apply();
    }

    public static boolean isCacheActive(Context context) {
        return prefs(context).getBoolean("cache_active", true);
    }

    public static String getPushScope(Context context) {
        return prefs(context).getString("push_scope", null);
    }

    public static void setPushScope(Context context, String scope) {
        prefs(context).edit().putString("push_scope", scope).apply();
    }
}

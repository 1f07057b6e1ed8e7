/*
 * Writes a message to the Android log at debug level under the given tag.
 */
package com.albelix.gsActivity.utils;

import android.util.Log;

public class Utils {
    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}

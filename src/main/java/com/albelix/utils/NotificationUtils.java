package com.albelix.utils;

import androidx.core.app.NotificationManagerCompat;

import com.albelix.myfitapplib.App;

public class NotificationUtils {

    /** Whether the user lets the app show notifications. */
    public static Boolean isNotificationEnabled() {
        return NotificationManagerCompat.from(App.instance()).areNotificationsEnabled();
    }
}

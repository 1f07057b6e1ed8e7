/*
 * Checks that the app reports going to the foreground and back to the host API. Starting
 * SplashActivity must record an APP_OPEN event. After that activity is paused and stopped and
 * another one is started, an APP_CLOSE event whose header carries a non-null duration must follow.
 * event scans the recorded events for the first one whose header has the matching eventType, and
 * returns null when none does.
 */
package com.albelix.myfitapplib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.albelix.splash.SplashActivity;
import com.albelix.testing.AppRun;

import backend.Backend;
import backend.HostApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {

    private static JSONObject event(String type) {
        for (JSONObject event : Backend.get().api(HostApi.class).events) {
            if (type.equals(event.optJSONObject("header").optString("eventType"))) {
                return event;
            }
        }
        return null;
    }

    @Test
    public void goingToTheForegroundAndBackIsLoggedWithTheTimeSpent() throws Exception {
        AppRun.backend();
        ActivityController<SplashActivity> app = Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.waitUntil(() -> event("APP_OPEN") != null);

        app.pause().stop();

        Robolectric.buildActivity(SplashActivity.class).setup();
        AppRun.waitUntil(() -> event("APP_CLOSE") != null);
        assertFalse(event("APP_CLOSE").getJSONObject("header").isNull("duration"));
        // Every recorded event must carry an eventType in its header; the event is printed if the
        // check fails.
        for (JSONObject event : Backend.get().api(HostApi.class).events) {
            assertTrue(event.toString(), event.getJSONObject("header").has("eventType"));
        }
    }
}

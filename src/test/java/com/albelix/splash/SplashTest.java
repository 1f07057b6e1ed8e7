/*
 * Checks that granting the app-open licence ends the splash with exactly one home-screen start. It
 * starts the app and calls the licence manager's grant listener directly. It then waits for the
 * splash to finish and counts each queued started intent that targets MainActivity.
 */
package com.albelix.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.albelix.home.MainActivity;
import com.albelix.testing.AppRun;
import com.albelix.utils.LicenceCheckManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void onceTheLicenceIsGrantedTheStartUpFinishesAndOpensTheHomeScreenOnce() {
        SplashActivity splash = AppRun.startApp();
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(null);
        AppRun.waitUntil(splash::isFinishing);
        // The extra two seconds give a delayed second start time to be queued, so the count below
        // would catch a duplicate home screen.
        AppRun.settle(2000);

        int homes = 0;
        for (Intent next = shadowOf(splash).getNextStartedActivity(); next != null; next = shadowOf(splash).getNextStartedActivity()) {
            homes += MainActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, homes);
        assertTrue(splash.isFinishing());
    }
}

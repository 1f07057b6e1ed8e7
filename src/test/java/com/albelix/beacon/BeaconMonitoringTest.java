package com.albelix.beacon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.albelix.testing.AppRun;

import java.util.Collections;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeaconMonitoringTest {
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    private static List<Notification> notifications() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** The radio ranges the gym's beacon: AltBeacon hands it to the ranging callbacks. */
    private static void range() {
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("100").setId3("1").setTxPower(-59).setRssi(-60).build();
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("com.albelix.myfitapp", Identifier.parse(UUID), Identifier.fromInt(100), null));
        }
    }

    @Test
    public void enteringAGymNotifiesOnceWithinTheRefireTimeAndLeavingSaysGoodbye() {
        AppRun.startApp();
        Region region = new Region("com.albelix.myfitapp", Identifier.parse(UUID), Identifier.fromInt(100), null);
        MFBeaconManager.getInstance().didEnterRegion(region);
        range();
        AppRun.waitUntil(() -> notifications().size() == 1);

        assertEquals("Welcome to City Gym Mitte", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Check in with your partner pass", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        range();
        AppRun.settle(1500);
        assertEquals(1, notifications().size());

        MFBeaconManager.getInstance().didExitRegion(region);
        AppRun.waitUntil(() -> notifications().size() == 2);
        assertEquals("See you soon", notifications().get(1).extras.getString(Notification.EXTRA_TITLE));
    }
}

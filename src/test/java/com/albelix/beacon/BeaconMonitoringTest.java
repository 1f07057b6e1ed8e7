/*
 * Drives the app's beacon handling under Robolectric without a radio. It starts the app and calls
 * init on the MFBeaconManager singleton. It then plays AltBeacon's enter, range and exit callbacks
 * by hand and reads the posted notifications back in id order. init has to run before the
 * callbacks, and the region bootstrap it creates is checked first. Entry plus ranging is replayed
 * twice so the second visit, inside the refire window, can be shown to post nothing new.
 */
package com.albelix.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

import com.albelix.testing.AppRun;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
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

/** The club's beacons: entering a watched region greets the member once per refire window, leaving says goodbye. */
@RunWith(RobolectricTestRunner.class)
public class BeaconMonitoringTest {

    /**
     * Proximity UUID shared by the region built in the test and by the beacon that ranged()
     * reports, so the ranged beacon matches the region's first identifier.
     */
    private static final String UUID = "f7826da6-4fa2-4e98-8024-bc5b71e0893e";

    @Test
    public void enteringGreetsOncePerWindowAndLeavingSaysGoodbye() {
        AppRun.startApp();
        MFBeaconManager manager = MFBeaconManager.getInstance();
        // the next start of the app watches the regions the app configuration stored
        manager.init();
        assertNotNull(manager.regionBootstrap);
        // Same UUID and major 100 as the beacon ranged() builds; the null third identifier matches
        // any minor, so the beacon with minor 1 falls inside this region.
        Region region = new Region("com.albelix.myfitapp", Identifier.parse(UUID), Identifier.fromInt(100), null);

        // the radio is a device: AltBeacon's callbacks are fed as it would call them
        manager.didEnterRegion(region);
        ranged(region);
        AppRun.waitUntil(() -> notifications().size() == 1);
        assertEquals("Welcome to City Gym Mitte", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));

        manager.didEnterRegion(region);
        ranged(region);
        // A fixed wait rather than waitUntil, because the claim is that nothing arrives: the count
        // must still be 1 after the second entry.
        AppRun.settle(1000);
        assertEquals(1, notifications().size());

        manager.didExitRegion(region);
        // The goodbye is the second notification because notifications() sorts by id and it is
        // posted after the greeting.
        AppRun.waitUntil(() -> notifications().size() == 2);
        assertEquals("See you soon", notifications().get(1).extras.getString(Notification.EXTRA_TITLE));
    }

    /**
     * Hands a one-beacon list to every ranging notifier registered on the application's
     * BeaconManager, the way the library reports a scan result; with no notifier registered it
     * does nothing.
     */
    private static void ranged(Region region) {
        Beacon beacon = new Beacon.Builder().setId1(UUID).setId2("100").setId3("1").build();
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getRangingNotifiers()) {
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), region);
        }
    }

    /**
     * Returns the Notification objects of whatever is currently shown, an empty list when nothing
     * is.
     */
    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // in the order they were posted, as the ids count up
        List<Notification> posted = new ArrayList<>();
        Arrays.stream(manager.getActiveNotifications()).sorted(Comparator.comparingInt(StatusBarNotification::getId))
                .forEach(shown -> posted.add(shown.getNotification()));
        return posted;
    }
}

/*
 * Tests the partner-gym check-in flow. setUp grants location permissions and turns on GPS,
 * Bluetooth and BLE so CheckInActivity can start scanning; single tests switch one of these off
 * again. Each scenario builds CheckInActivity from the intent MFRouter makes for the checkIn
 * module in the places seed, and feeds it a beacon through the AltBeacon ranging notifiers. It
 * then drives the InterFit login and the pass screens, passing activity results back by hand as
 * Android would. Backend APIs (CheckInServletApi, PlacesHostApi) are changed or read to force a
 * lost login and to count saved passes.
 */
package com.albelix.checkin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.Backend;
import backend.CheckInServletApi;
import backend.PlacesHostApi;

import java.time.Duration;
import java.util.Collections;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.albelix.checkin")
public class CheckInTest {

    @Before
    public void setUp() {
        AppRun.startApp();
        Application app = RuntimeEnvironment.getApplication();
        // Permissions stay granted in every test; the location test turns off only the GPS
        // provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Bluetooth on and BLE reported present; the Bluetooth test switches the adapter off again
        // before building the activity.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    private static Intent route() throws Exception {
        // Builds the checkIn module from the places seed and takes the first intent MFRouter
        // returns for it; tests reuse that intent with setClass to open the passes list.
        Module module = Module.getModule(Backend.get().seed("places").getJSONObject("modules").getJSONObject("checkIn"));
        return MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The beacon radio sees the partner gym's beacon: the ranging callbacks get it, as AltBeacon hands it on. */
    private static void seeBeacon(int minor) {
        // Same UUID and major as the beacon test, with the given minor as third identifier;
        // seeBeacon(1) leads to the address the welcome test expects.
        Beacon beacon = new Beacon.Builder().setId1("f7826da6-4fa2-4e98-8024-bc5b71e0893e").setId2("100")
                .setId3(String.valueOf(minor)).setTxPower(-59).setRssi(-60).build();
        for (RangeNotifier notifier : BeaconManager.getInstanceForApplication(RuntimeEnvironment.getApplication()).getRangingNotifiers()) {
            // The region passed along has no identifiers set, so it matches any beacon.
            notifier.didRangeBeaconsInRegion(Collections.singletonList(beacon), new Region("partner-gyms", null, null, null));
        }
    }

    private static CheckInActivity checkInAtMitte() throws Exception {
        CheckInActivity activity = Robolectric.buildActivity(CheckInActivity.class, route()).setup().get();
        // The resource holds markup that the title view renders, so tags are stripped before
        // comparing with the shown text.
        assertEquals(activity.getString(R.string.scanning_for_partner).replaceAll("<[^>]+>", ""), text(activity, R.id.title_view));
        seeBeacon(1);
        // The login button showing is the sign that the beacon's location was resolved.
        AppRun.waitUntil(() -> activity.findViewById(R.id.login_button).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Logs in from the check-in screen's button and hands the login's result back, as Android does. */
    private static CheckInActivity logIn(CheckInActivity activity, String password) {
        activity.findViewById(R.id.login_button).performClick();
        // The login is built from the intent the button started, so its result can be matched back
        // to that request.
        Intent request = shadowOf(activity).getNextStartedActivity();
        InterFitLoginActivity login = Robolectric.buildActivity(InterFitLoginActivity.class, request).setup().get();
        ((EditText) login.findViewById(R.id.gs_login_username)).setText("anna");
        ((EditText) login.findViewById(R.id.gs_login_password)).setText(password);
        login.findViewById(R.id.gs_login_btn_login).performClick();
        AppRun.waitUntil(() -> login.isFinishing() || login.getFragmentManager().findFragmentByTag("loginError") != null);
        if (login.isFinishing()) {
            // Only a finished login has a result to hand back; a rejected one leaves a loginError
            // fragment and the check-in screen unchanged.
            shadowOf(activity).receiveResult(request, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        }
        return activity;
    }

    private static String row(Activity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.title_view)).getText().toString();
    }

    @Test
    public void aPartnerGymsBeaconWelcomesTheMemberAndAsksForTheLogin() throws Exception {
        CheckInActivity activity = checkInAtMitte();
        assertEquals("Welcome to Rosenthaler Str. 40, 10178 Berlin", text(activity, R.id.title_view));
        assertEquals(activity.getString(R.string.login), text(activity, R.id.login_button));
    }

    @Test
    public void withoutBeaconsTheScanStopsAfterHalfAMinuteAndCanBeRetried() throws Exception {
        CheckInActivity activity = Robolectric.buildActivity(CheckInActivity.class, route()).setup().get();
        // Moves the main looper 31 seconds, one past the half-minute limit the test name gives, so
        // the scan timeout fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertEquals(activity.getString(R.string.check_in_not_found_any_beacons_title), text(activity, R.id.title_view));
        assertEquals(activity.getString(R.string.check_in_retry_beacon_scanning_button_title), text(activity, R.id.login_button));
        activity.findViewById(R.id.login_button).performClick();
        // Retrying hides the button while the scan starts again.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.login_button).getVisibility());
    }

    @Test
    public void withBluetoothOffTheMemberIsAskedToTurnItOn() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        CheckInActivity activity = Robolectric.buildActivity(CheckInActivity.class, route()).setup().get();
        assertEquals(activity.getString(R.string.bluetooth_not_enabled),
                ((TextView) activity.findViewById(R.id.flash_message).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void locationThatIsOffOrNotAllowedIsToldWithAWayOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GPS off while permissions stay granted; the flash message's retry leads to the location
        // settings screen.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CheckInActivity activity = Robolectric.buildActivity(CheckInActivity.class, route()).setup().get();
        activity.findViewById(R.id.flash_message).findViewById(R.id.re_try).performClick();
        AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // a permission request that is interrupted answers with no results
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Empty grant results count as a refusal, so the flash message switches to the permission
        // text.
        assertEquals(activity.getString(R.string.location_permission_denied),
                ((TextView) activity.findViewById(R.id.flash_message).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void theLoginKeepsThePartnerMemberOrSaysWhyNot() throws Exception {
        CheckInActivity activity = logIn(checkInAtMitte(), "wrong");
        // A wrong password leaves no auth token on the InterFitUser singleton.
        assertNull(InterFitUser.instance().getAuthToken());

        logIn(activity, "anna-pass");
        assertNotNull(InterFitUser.instance().getAuthToken());
        assertEquals(5001, InterFitUser.instance().getMemberId());
        // After login, the same button requests the pass.
        assertEquals(activity.getString(R.string.request_pass), text(activity, R.id.login_button));
    }

    @Test
    public void theEntryPassShowsTheQrCodeOfTheCheckInAndTheMember() throws Exception {
        CheckInActivity activity = logIn(checkInAtMitte(), "anna-pass");
        activity.findViewById(R.id.login_button).performClick();
        CheckInPassViewActivity pass = AppRun.follow(activity, CheckInPassViewActivity.class);
        AppRun.waitUntil(() -> pass.findViewById(R.id.wrapper_view).getVisibility() == View.VISIBLE);

        // The QR code is a generated bitmap on bar_code; the rows show check-in 7001, the member's
        // name, member id 5001 and the gym's address.
        assertNotNull(((BitmapDrawable) ((ImageView) pass.findViewById(R.id.bar_code)).getDrawable()).getBitmap());
        assertEquals("7001", row(pass, R.id.ticket_code));
        assertEquals("Anna Berg", row(pass, R.id.user_name));
        assertEquals("5001", row(pass, R.id.member_id));
        assertEquals("Rosenthaler Str. 40, 10178 Berlin", row(pass, R.id.location_info));
    }

    @Test
    public void anExpiredPartnerLoginEndsThePassWithAMessage() throws Exception {
        CheckInActivity activity = logIn(checkInAtMitte(), "anna-pass");
        // Clearing the servlet's issued tokens makes the stored partner login invalid, so the pass
        // request fails.
        Backend.get().api(CheckInServletApi.class).tokens.clear();
        activity.findViewById(R.id.login_button).performClick();
        CheckInPassViewActivity pass = AppRun.follow(activity, CheckInPassViewActivity.class);
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The pass screen shows an alert and ends with INTER_FIT_CHECK_IN_PASS_LOGIN_FAIL as its
        // result.
        assertEquals(CheckInPassViewActivity.INTER_FIT_CHECK_IN_PASS_LOGIN_FAIL, shadowOf(pass).getResultCode());
    }

    @Test
    public void aCheckInOlderThan800SecondsExpires() throws Exception {
        CheckInActivity activity = logIn(checkInAtMitte(), "anna-pass");
        // 801 seconds is one past the 800-second lifetime of a check-in, so the pass request is
        // refused with a dialog and starts no activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(801));
        activity.findViewById(R.id.login_button).performClick();
        AlertDialog expired = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(expired.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        expired.dismiss();
        // Dismissing the dialog sends the screen back to the no-beacons state with the retry
        // button.
        AppRun.settle(100);
        assertEquals(activity.getString(R.string.check_in_not_found_any_beacons_title), text(activity, R.id.title_view));
        assertEquals(activity.getString(R.string.check_in_retry_beacon_scanning_button_title), text(activity, R.id.login_button));
    }

    @Test
    public void myPassesGetsSavesAndListsThePasses() throws Exception {
        CheckInActivity activity = logIn(checkInAtMitte(), "anna-pass");
        activity.findViewById(R.id.login_button).performClick();
        // Takes the location parcel from the pass intent the tap started and puts it on a
        // passes-list intent, so the list opens for that check-in.
        Parcelable mitte = shadowOf(activity).getNextStartedActivity().getParcelableExtra("PARCEL_KEY_Location");
        Intent atMitte = route().setClass(activity, MyTicketsListActivity.class).putExtra("PARCEL_KEY_Location", mitte);

        MyTicketsListActivity tickets = Robolectric.buildActivity(MyTicketsListActivity.class, atMitte).setup().get();
        RecyclerView list = tickets.findViewById(R.id.recycle_view);
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() > 0);
        // Opening the list for a location saves exactly one pass and shows the success banner.
        assertEquals(1, Backend.get().api(PlacesHostApi.class).passes.size());
        assertEquals(View.VISIBLE, tickets.findViewById(R.id.success_banner).getVisibility());
        AppRun.settle(100);
        assertEquals("IF-5001-7001", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pass_number)).getText().toString());

        // Without the location extra the list only loads passes: two rows, the second carrying
        // CHECK_IN_HISTORY_SECTION_ID as its check-in id.
        MyTicketsListActivity history = Robolectric.buildActivity(MyTicketsListActivity.class, route().setClass(activity, MyTicketsListActivity.class)).setup().get();
        RecyclerView all = history.findViewById(R.id.recycle_view);
        AppRun.waitUntil(() -> all.getAdapter().getItemCount() == 2);
        assertEquals(PassesListAdapter.CHECK_IN_HISTORY_SECTION_ID, ((PassesListAdapter) all.getAdapter()).getItem(1).getCheckInId());
    }
}

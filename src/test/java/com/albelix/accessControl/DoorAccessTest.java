/*
 * Robolectric tests of opening a door from a link that carries a door id and a one-time code. Each
 * test opens AccessControlActivity through the router, either directly or by scanning a QR code,
 * and then checks the fake portal's openedDoors list. On success the activity shows the granted
 * message and exactly one door is recorded. A wrong code or an unknown door shows the flash
 * message and records none. One case removes the member's location at the fake backend and checks
 * that the door still opens and the user's first name is filled in.
 */
package com.albelix.accessControl;

import static com.albelix.home.HomeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.view.View;
import android.widget.TextView;

import backend.Backend;
import backend.LegendApi;
import backend.PortalApi;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.qrcodescanner.QRCodeScannActivity;
import com.albelix.qrcodescanner.QRScannerTest;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DoorAccessTest {
    /**
     * Fake portal backend whose openedDoors list records the door-open requests it received, which
     * the tests count and inspect.
     */
    private PortalApi portal;

    /** The app has loaded the club's Legend module (home screen) and the member signed in at Legend, as its login stores them. */
    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        portal = Backend.get().api(PortalApi.class);
        Module.getModule(Backend.get().api(LegendApi.class).module(29));
        AppUser user = new AppUser();
        user.setProviderId("77");
        user.setProviderType("legend");
        user.setUserName("sam.taylor@example.com");
        user.setPassword("legend-pass");
        user.setMemberId("C100");
        user.setAccountId(Config.getInstance().getActiveClub().getAccountId());
        user.save();
    }

    /** The door's link as the server resolves it: the particle and its one-time code in the params. */
    private AccessControlActivity openDoor(String particle, String code) throws Exception {
        DeepLinkInfo link = new DeepLinkInfo(new JSONObject().put("appUrl", "myfitapp://module/10021").put("url", "https://door.example.org/" + particle)
                .put("params", new JSONObject().put("p", particle).put("c", code)));
        // The router turns the module and link into intents; the first one is started as
        // AccessControlActivity and driven through setup so the screen is running.
        return Robolectric.buildActivity(AccessControlActivity.class, MFRouter.getActivities(RuntimeEnvironment.getApplication(),
                Module.getModule(portal.doorModule()), link, null, false).get(0)).setup().get();
    }

    /**
     * Reads the status text the activity shows once it has an answer.
     */
    private static String info(AccessControlActivity door) {
        return ((TextView) door.findViewById(R.id.access_control_info)).getText().toString();
    }

    @Test
    public void theDoorOpensForTheMembersOneTimeCode() throws Exception {
        AccessControlActivity door = openDoor("door-1", "123456");
        AppRun.waitUntil(() -> door.findViewById(R.id.access_control_image).getVisibility() == View.VISIBLE);
        assertEquals(door.getString(R.string.mf_particle_access_granted_message), info(door));
        assertEquals(1, portal.openedDoors.size());
        assertEquals("door-1", portal.openedDoors.get(0).getString("particleId"));
    }

    @Test
    public void aMemberWithoutAHomeSiteIsLetIn() throws Exception {
        // Removing location from the fake contact stands for a member with no home site; the
        // first-name check then shows the profile was still loaded.
        Backend.get().api(LegendApi.class).contacts.get("C100").remove("location");
        openDoor("door-1", "123456");
        AppRun.waitUntil(() -> portal.openedDoors.size() == 1);
        assertEquals("Sam", AppUser.getUserByProviderId("77").getFirstName());
    }

    @Test
    public void aScannedDoorLinkOpensTheDoor() throws Exception {
        // Granted before the scanner opens, so the camera permission is already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRCodeScannActivity scanner = QRScannerTest.openScanner();
        QRScannerTest.scan(scanner, "https://door.example.org/door-1");
        AppRun.waitUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
        // Starts the activity the scanner launched, as an AccessControlActivity.
        AppRun.follow(scanner, AccessControlActivity.class);
        AppRun.waitUntil(() -> portal.openedDoors.size() == 1);
    }

    @Test
    public void aWrongCodeOrUnknownDoorIsRefused() throws Exception {
        // Both refusals are checked against one shared openedDoors list, so a count of 0 at the
        // end shows that neither attempt opened a door.
        AccessControlActivity wrong = openDoor("door-1", "000000");
        AppRun.waitUntil(() -> wrong.findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);
        assertTrue(texts(wrong.findViewById(R.id.flash_message)).contains(wrong.getString(R.string.mf_otp_mismatch_error_title)));
        AccessControlActivity unknown = openDoor("door-9", "123456");
        AppRun.waitUntil(() -> unknown.findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);
        assertEquals(0, portal.openedDoors.size());
    }
}

/*
 * Checks the home screen's tiles and what a tap on one does. Each test starts the app through
 * HomeTestSupport or AppRun. Tile texts, their uniqueness and one tile's colour are read from the
 * home content, and More opens a ScreenActivity for screen 1. Licenced tiles go through the SlApi
 * licence server: Members area shows a refusal dialog and starts nothing, while Premium opens the
 * paywall. The last two tests first change the backend or the chosen club, then build a fresh home
 * screen to see its errors or the club search.
 */
package com.albelix.home;

import static com.albelix.home.HomeTestSupport.startedHome;
import static com.albelix.home.HomeTestSupport.tapTile;
import static com.albelix.home.HomeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.albelix.IAP.IapWebviewController;

import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.tile.TileView;
import com.albelix.module.ScreenModule;
import com.albelix.screen.ScreenActivity;
import com.albelix.testing.AppRun;

import backend.Backend;
import backend.HomeApi;
import backend.SlApi;

import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Builds a fresh home screen without starting the app, for tests that set up the backend or
     * the club themselves first.
     */
    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeScreenShowsTheTilesOfTheClubAndATileOpensItsModule() throws Exception {
        MainActivity activity = startedHome();
        // The tap on More starts its screen, but the texts below are still read from the home
        // activity.
        tapTile(activity, "More");

        List<String> texts = texts(activity.findViewById(R.id.home_screen_content));
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome", "Members area", "More", "Change club")));
        // Comparing the set size with the list size fails on any tile name shown twice.
        assertEquals("every tile has a name of its own", new HashSet<>(texts).size(), texts.size());
        assertEquals(Color.parseColor("#00695C"), tileColour(activity, "Welcome"));
        ScreenActivity screen = AppRun.follow(activity, ScreenActivity.class);
        // The More tile opens screen 1, whose texts, once loaded, come in the order More, Welcome,
        // Change club.
        assertEquals("1", ((ScreenModule) screen.getModule()).getScreenId());
        AppRun.waitUntil(() -> texts(screen).contains("Change club"));
        assertEquals(List.of("More", "Welcome", "Change club"), texts(screen));
    }

    @Test
    public void aLicencedTileAsksTheLicenceServerAndShowsItsRefusal() throws Exception {
        MainActivity activity = startedHome();
        SlApi sl = Backend.get().api(SlApi.class);
        // Notes how many licence checks exist, so the entry at that index is the one this tap
        // makes.
        int checks = sl.licenceChecks.length();
        // The dialog already showing before the tap; waiting for a different one means the tap's
        // refusal has arrived.
        Dialog splashRefusal = ShadowDialog.getLatestDialog();
        tapTile(activity, "Members area");
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != splashRefusal);

        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Membership needed"));
        JSONObject check = sl.licenceChecks.getJSONObject(checks);
        assertEquals("module.open", check.getString("licence"));
        assertEquals("9002", check.getJSONObject("context").getString("id"));
        // The refusal starts no activity.
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aTileWhoseLicenceRefusalOffersThePaywallOpensIt() throws Exception {
        MainActivity activity = startedHome();
        tapTile(activity, "Premium");
        // The Premium tap starts IapWebviewController pointed at the /web/paywall page of the
        // backend host.
        AppRun.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent paywall = shadowOf(activity).getNextStartedActivity();
        assertEquals(IapWebviewController.class.getName(), paywall.getComponent().getClassName());
        assertEquals(Backend.get().url("host") + "/web/paywall", paywall.getStringExtra("url"));
    }

    /** The background colour of the named tile. */
    private static int tileColour(MainActivity activity, String name) {
        // Scans only the direct children of the home content for the first TileView showing the
        // name, reads its GradientDrawable fill, and fails when none matches.
        ViewGroup content = activity.findViewById(R.id.home_screen_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View tile = content.getChildAt(i);
            if (tile instanceof TileView && texts(tile).contains(name)) {
                return ((GradientDrawable) tile.getBackground()).getColor().getDefaultColor();
            }
        }
        throw new AssertionError("no tile " + name);
    }

    @Test
    public void homeScreenErrorsShowTheServersReason() throws Exception {
        AppRun.startApp();
        // With no modules on the home backend, a fresh home screen shows Nothing here yet.
        Backend.get().api(HomeApi.class).modules.clear();
        MainActivity empty = home();
        AppRun.waitUntil(() -> texts(empty).contains("Nothing here yet"));

        // A default club with id 999 makes the home screen show Club not found.
        Club unknown = new Club();
        unknown.setId(999);
        unknown.setName("Closed club");
        unknown.setAccountId("7");
        Club.setAsDefaultClub(unknown);
        MainActivity closed = home();
        AppRun.waitUntil(() -> texts(closed).contains("Club not found"));
    }

    @Test
    public void withoutAChosenClubHomeOpensTheClubSearch() throws Exception {
        // Only the backend is set up, and club id 0 means no club is chosen, so home opens the
        // club search and finishes itself.
        AppRun.backend();
        Config.getInstance().updateDefaultClubId(0);
        MainActivity activity = home();
        AppRun.follow(activity, com.albelix.clubsearch.ClubSearchActivity.class);
        assertTrue(activity.isFinishing());
    }
}

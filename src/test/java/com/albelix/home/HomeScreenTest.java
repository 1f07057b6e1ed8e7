package com.albelix.home;

import static com.albelix.home.HomeTestSupport.startedHome;
import static com.albelix.home.HomeTestSupport.tapTile;
import static com.albelix.home.HomeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.module.ScreenModule;
import com.albelix.screen.ScreenActivity;
import com.albelix.testing.AppRun;

import backend.Backend;
import backend.HomeApi;
import backend.SlApi;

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

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeScreenShowsTheTilesOfTheClubAndATileOpensItsModule() throws Exception {
        MainActivity activity = startedHome();
        tapTile(activity, "More");

        List<String> texts = texts(activity.findViewById(R.id.home_screen_content));
        assertTrue(texts.toString(), texts.containsAll(List.of("Welcome", "Members area", "More", "Change club")));
        ScreenActivity screen = AppRun.follow(activity, ScreenActivity.class);
        assertEquals("1", ((ScreenModule) screen.getModule()).getScreenId());
        AppRun.waitUntil(() -> texts(screen).contains("Change club"));
        assertEquals(List.of("More", "Welcome", "Change club"), texts(screen));
    }

    @Test
    public void aLicencedTileAsksTheLicenceServerAndShowsItsRefusal() throws Exception {
        MainActivity activity = startedHome();
        SlApi sl = Backend.get().api(SlApi.class);
        int checks = sl.licenceChecks.length();
        Dialog splashRefusal = ShadowDialog.getLatestDialog();
        tapTile(activity, "Members area");
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != splashRefusal);

        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Membership needed"));
        JSONObject check = sl.licenceChecks.getJSONObject(checks);
        assertEquals("module.open", check.getString("licence"));
        assertEquals("9002", check.getJSONObject("context").getString("id"));
        assertEquals(null, shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void homeScreenErrorsShowTheServersReason() throws Exception {
        AppRun.startApp();
        Backend.get().api(HomeApi.class).modules.clear();
        MainActivity empty = home();
        AppRun.waitUntil(() -> texts(empty).contains("Nothing here yet"));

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
        AppRun.backend();
        Config.getInstance().updateDefaultClubId(0);
        MainActivity activity = home();
        AppRun.follow(activity, com.albelix.clubsearch.ClubSearchActivity.class);
        assertTrue(activity.isFinishing());
    }
}

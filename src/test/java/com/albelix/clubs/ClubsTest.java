/*
 * Covers the three ways the app's current club is chosen, each checked through Config's default
 * club id. A member can search and pick in ClubSearchActivity, use the club-switch tiles on the
 * home screen, or pick from the stored-club list in the main menu. search() builds the search
 * screen with a term and returns once it shows rows or the empty text. The assertions then read
 * that text back through HomeTestSupport.texts. The tile test adds two type-53 tiles to HomeApi
 * before the home screen builds, so they appear beside the Change club tile.
 */
package com.albelix.clubs;

import static com.albelix.home.HomeTestSupport.tapTile;
import static com.albelix.home.HomeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.MainActivity;
import com.albelix.splash.SplashActivity;
import com.albelix.testing.AppRun;

import backend.Backend;
import backend.HomeApi;
import backend.HostApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ClubsTest {

    private static ClubSearchActivity search(String term) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClubSearchActivity.class).putExtra("searchTerm", term);
        ClubSearchActivity activity = Robolectric.buildActivity(ClubSearchActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.list_view);
        // Waits for either a filled list or the no-results text, so both a hit and a miss return.
        AppRun.waitUntil(() -> list.getCount() > 0 || texts(activity).contains("No clubs were found."));
        // Lays out the ListView's rows so getChildAt and texts can see them.
        shadowOf(list).populateItems();
        return activity;
    }

    @Test
    public void searchingAndChoosingAClubMakesItTheClubOfTheApp() {
        AppRun.backend();
        ClubSearchActivity activity = search("hamburg");
        ListView list = activity.findViewById(R.id.list_view);
        // Each row gives a name and then an address, so one match yields two strings.
        assertEquals(List.of("Factor Gym Hamburg", "Hamburg, Mönckebergstrasse 5"), texts(list));

        list.performItemClick(list.getChildAt(0), 0, 0);
        // Picking the row makes club 201 the default and goes on to the splash screen.
        assertEquals(201, Config.getInstance().getDefaultClubId());
        AppRun.follow(activity, SplashActivity.class);

        assertTrue(texts(search("nowhere")).contains("No clubs were found."));
    }

    @Test
    public void clubSwitchTilesSearchTakeTheAccountsClubsOrSwitchToTheirClub() throws Exception {
        AppRun.startApp();
        Backend backend = Backend.get();
        JSONObject hamburg = backend.api(HostApi.class).club(201);
        // The FIXED tile carries the club it switches to; the AUTO tile carries none and takes the
        // clubs of the member's account.
        backend.api(HomeApi.class).addTiles(new JSONArray().put(new JSONObject().put("id", 9901).put("type", 53)
                .put("name", "Go to Hamburg").put("clubSwitchType", "FIXED").put("club", hamburg))
                .put(new JSONObject().put("id", 9902).put("type", 53).put("name", "Clubs of my account").put("clubSwitchType", "AUTO")));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();

        tapTile(home, "Change club");
        Intent searchIntent = shadowOf(home).peekNextStartedActivity();
        // Change club opens the search with a preset term, which finds three clubs.
        assertEquals("Factor Gym", searchIntent.getStringExtra("searchTerm"));
        ListView found = AppRun.follow(home, ClubSearchActivity.class).findViewById(R.id.list_view);
        AppRun.waitUntil(() -> found.getCount() == 3);

        tapTile(home, "Clubs of my account");
        // The AUTO tile stores the account's two clubs and makes 101 the default.
        AppRun.waitUntil(() -> Club.getAll().size() == 2);
        assertEquals(101, Config.getInstance().getDefaultClubId());

        tapTile(home, "Go to Hamburg");
        assertEquals(201, Config.getInstance().getDefaultClubId());
        // A fixed switch also renames the action bar after the new club.
        assertEquals("Factor Gym Hamburg", home.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void theClubListSwitchesBetweenTheStoredClubs() throws Exception {
        AppRun.startApp();
        // Stores club 102 beside the club the app started with, so the club list has two entries.
        Club.addClub(new Club(Backend.get().api(HostApi.class).club(102)));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_clubs));
        AppRun.settle(200);

        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Name then address per row, with Kreuzberg (102) listed first.
        assertEquals(List.of("Factor Gym Kreuzberg", "Berlin, Oranienstrasse 20", "Factor Gym Mitte", "Berlin, Invalidenstrasse 1"), texts(list));
        list.getChildAt(0).findViewById(R.id.item_container).performClick();
        assertEquals(102, Config.getInstance().getDefaultClubId());
        AppRun.settle(100);
        // After switching, the home fragment is shown again; the message names any started
        // activity if it is not.
        assertTrue(String.valueOf(shadowOf(home).peekNextStartedActivity()), home.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof com.albelix.home.HomeFragment);
    }
}

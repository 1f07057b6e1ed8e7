/*
 * Tests the shop front module, which is opened through MFRouter from a module JSON. The tests work
 * mainly through on-screen text: screen and texts collect the text of visible views depth-first,
 * find locates a view by exact text, tap clicks the nearest ancestor with a click listener, and
 * rows counts list items. The tests cover the widgets, the filter tab, tag pages, collections, the
 * video detail and player, and the empty and login error states. The qualifier gives a 360 by 2000
 * dp screen, so more rows are laid out and reachable by text at once.
 */
package com.albelix.shopFront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFRouter;
import com.albelix.utils.UniversalLinkRouter;
import com.albelix.videoPlayer.VideoPlayerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import backend.Backend;
import backend.SlApi;
import backend.SlShopApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The shop front module, started from the home screen's router, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class ShopFrontTest {
    /**
     * Set in setUp after the app has started, and shared by open() and the tests that seed or
     * change the backend.
     */
    private Backend backend;

    @Before
    public void setUp() {
        AppRun.startApp();
        backend = Backend.get();
    }

    /**
     * The first intent MFRouter builds for the module launches the tab activity; the short settle
     * lets its first load begin before the test reads the screen.
     */
    private ShopFrontTabActivity open(JSONObject moduleJson) throws Exception {
        Module module = Module.getModule(moduleJson);
        Intent intent = MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0);
        ShopFrontTabActivity activity = Robolectric.buildActivity(ShopFrontTabActivity.class, intent).setup().get();
        AppRun.settle(200);
        return activity;
    }

    private ShopFrontTabActivity open() throws Exception {
        return open(backend.api(SlShopApi.class).module());
    }

    /**
     * A view that is not VISIBLE hides its whole subtree. Empty texts are skipped. Order is
     * depth-first, parent before children, and only each view's own visibility flag is checked,
     * not whether it lies within the window.
     */
    static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return found;
    }

    static List<String> screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /**
     * The test waits for the text rather than reading it once, because content arrives
     * asynchronously.
     */
    static void waitForText(Activity activity, String text) {
        AppRun.waitUntil(() -> screen(activity).contains(text));
    }

    /** Taps the view that shows the text, as a finger would: the nearest view that listens for taps gets it. */
    static void tap(View root, String text) {
        // The text must be shown somewhere under root, since find returns null when no visible
        // TextView matches.
        View view = find(root, text);
        // The loop climbs from the matching TextView to the first ancestor with a click listener,
        // such as a clickable card that holds a title label.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        AppRun.settle(100);
    }

    static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /**
     * This returns the first match in depth-first order. Unlike texts, it searches the children of
     * a hidden group, and only the matching TextView itself must be VISIBLE.
     */
    private static View find(View view, String text) {
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static int rows(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The count is zero while no adapter is set, so a poll on rows does not fail before the
        // list is wired.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void shopFrontShowsItsWidgets() throws Exception {
        ShopFrontTabActivity activity = open();
        waitForText(activity, "New videos");
        List<String> texts = screen(activity);
        // texts.toString() is the failure message, so a missing label prints everything that was
        // on screen.
        assertTrue(texts.toString(), texts.containsAll(List.of("Live spinning", "View all", "Morning yoga", "HIIT burner",
                "All classes", "Strong legs", "Strength", "Trainers", "Carla", "Featured", "Filter")));
    }

    @Test
    public void filterTabCountsTheChosenTagsAndListsTheirVideos() throws Exception {
        ShopFrontTabActivity activity = open();
        ((BottomNavigationView) activity.findViewById(R.id.bot_nav)).setSelectedItemId(R.id.action_filter);
        // Workout appearing means the filter groups have loaded; picking Yoga then updates the
        // count to 3.
        waitForText(activity, "Workout");
        tap(activity, "Yoga");
        waitForText(activity, "Found 3 items");
        activity.findViewById(R.id.mf_go_button).performClick();
        FilterSearchResultsActivity results = AppRun.follow(activity, FilterSearchResultsActivity.class);
        // The results list must match the 3 items the filter counted before Go.
        AppRun.waitUntil(() -> rows(results) == 3);
        waitForText(results, "Evening stretch");
        assertTrue(screen(results).containsAll(List.of("Results", "Morning yoga", "Live yoga", "10:00")));
    }

    @Test
    public void aTagTakesItsRelatedTagsAlongAndClearAllDropsTheChoice() throws Exception {
        ShopFrontTabActivity activity = open();
        ((BottomNavigationView) activity.findViewById(R.id.bot_nav)).setSelectedItemId(R.id.action_filter);
        waitForText(activity, "Workout");
        tap(activity, "Strength");
        // Strength names HIIT as related: its two HIIT videos count too
        waitForText(activity, "Found 3 items");
        // Clear All from the options menu drops the choice; the Go button is then GONE while the
        // Strength tag stays listed for a new choice.
        shadowOf(activity).clickMenuItem(R.id.clearAll);
        AppRun.settle(200);
        assertEquals(View.GONE, activity.findViewById(R.id.mf_go_button).getVisibility());
        assertTrue(screen(activity).contains("Strength"));
    }

    @Test
    public void aTagOfAnotherShopFrontOpensWithThatShopFrontsFilter() throws Exception {
        // The trainers module from the seeded shop data; tapping a trainer's tag must carry this
        // shop front's id and filter config into the tag list.
        ShopFrontTabActivity activity = open(backend.seed("shop").getJSONObject("trainersModule"));
        waitForText(activity, "Our trainers");
        tap(activity, "Anna");
        // getNextStartedActivity takes the intent off the queue, so it is read once here and not
        // followed.
        Intent tag = shadowOf(activity).getNextStartedActivity();
        assertEquals("sf-trainers", tag.getStringExtra(TagListActivity.SHOPFRONT__ID));
        assertEquals("fc-trainers", tag.getStringExtra(TagListActivity.FILTER_CONFIG_ID));
    }

    @Test
    public void viewAllOpensTheWholeCollection() throws Exception {
        ShopFrontTabActivity activity = open();
        waitForText(activity, "New videos");
        tap(activity, "View all");
        PlayListViewAllActivity collection = AppRun.follow(activity, PlayListViewAllActivity.class);
        AppRun.waitUntil(() -> rows(collection) == 4);
        waitForText(collection, "Strong legs");
        assertTrue(screen(collection).containsAll(List.of("New videos", "Fresh this week", "The latest classes of the club.")));
    }

    @Test
    public void aLinkWithAnotherSegmentAfterItsIdOpensThatId() {
        // The path has a further slug segment after the video id, and the id segment v1 is still
        // the one passed on.
        List<Intent> intents = UniversalLinkRouter.getActivities(RuntimeEnvironment.getApplication(), "https://club.example/app/video/v1/strong-legs");
        assertEquals("v1", intents.get(0).getStringExtra("detail_view_article_id"));
    }

    @Test
    public void aTagPageListsItsVideosAndItsFilterNarrowsThem() throws Exception {
        ShopFrontTabActivity activity = open();
        waitForText(activity, "Anna");
        tap(activity, "Yoga");
        TagListActivity tag = AppRun.follow(activity, TagListActivity.class);
        AppRun.waitUntil(() -> rows(tag) == 3);
        assertTrue(screen(tag).containsAll(List.of("Yoga", "Breathe and move", "Flows for every level.", "Filter")));
        tap(tag, "Filter");
        // Of all fragments, the last FilterBottomSheetFragment's view is kept. It is copied into
        // filters because sheet is reassigned in the loop and so cannot be used in the lambdas
        // below.
        View sheet = null;
        for (Fragment fragment : tag.getSupportFragmentManager().getFragments()) {
            sheet = fragment instanceof FilterBottomSheetFragment ? fragment.getView() : sheet;
        }
        View filters = sheet;
        AppRun.waitUntil(() -> texts(filters).contains("Trainer"));
        // the tag's own group is not offered again
        assertTrue(!texts(filters).contains("Workout"));
        // Adding the trainer Anna narrows the tag's 3 videos to 2; Done applies the filter to the
        // tag list.
        tap(filters, "Anna");
        AppRun.waitUntil(() -> texts(filters).contains("Found 2 items"));
        tap(filters, "Done");
        AppRun.waitUntil(() -> rows(tag) == 2);
    }

    @Test
    public void aVideoOpensItsDetailAndThePlayer() throws Exception {
        ShopFrontTabActivity activity = open();
        waitForText(activity, "Strong legs");
        tap(activity, "Strong legs");
        PlayListActivityDetail detail = AppRun.follow(activity, PlayListActivityDetail.class);
        waitForText(detail, "Squats, lunges and deadlifts for the whole lower body.");
        assertTrue(screen(detail).containsAll(List.of("Strong legs", "Strength", "Ben", "30:00 | Dumbbells", "Play")));
        tap(detail, "Play");
        // Play starts VideoPlayerActivity with the stream id v3 of the Strong legs video.
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("v3", player.getStringExtra(VideoPlayerActivity.PARCEL_STREAM_ID));
    }

    @Test
    public void aBannerOpensItsVideo() throws Exception {
        ShopFrontTabActivity activity = open();
        waitForText(activity, "Live spinning");
        tap(activity, "Live spinning");
        PlayListActivityDetail detail = AppRun.follow(activity, PlayListActivityDetail.class);
        waitForText(detail, "Join the class live from the studio.");
    }

    @Test
    public void anEmptyShopFrontSaysSo() throws Exception {
        JSONObject module = backend.api(SlShopApi.class).module();
        // The JSON is copied by a string round trip so that the put lands on a new object, not on
        // the one module() returned; sf-empty names a shop front with no content.
        ShopFrontTabActivity activity = open(new JSONObject(module.toString()).put("shopFrontId", "sf-empty"));
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        AppRun.waitUntil(() -> flash.getVisibility() == View.VISIBLE
                && screen(activity).contains(activity.getString(R.string.default_error_title_no_data)));
        assertEquals(0, rows(activity));
    }

    @Test
    public void anExpiredLoginShowsTheErrorAndRetryLoadsOnceItIsBack() throws Exception {
        SlApi sl = backend.api(SlApi.class);
        // keySet and values of the same unchanged map iterate in the same order, so index i pairs
        // each id with its member when they are put back.
        List<String> ids = new ArrayList<>(sl.members.keySet());
        List<JSONObject> members = new ArrayList<>(sl.members.values());
        sl.members.clear();
        ShopFrontTabActivity activity = open();
        FlashMessage flash = activity.findViewById(R.id.flash_message);
        AppRun.waitUntil(() -> flash.getVisibility() == View.VISIBLE && screen(activity).contains(activity.getString(R.string.re_try)));
        assertEquals(0, rows(activity));
        for (int i = 0; i < ids.size(); i++) {
            sl.members.put(ids.get(i), members.get(i));
        }
        // The retry is tapped only after the members are restored, so the reload succeeds and the
        // widgets appear.
        tap(activity, activity.getString(R.string.re_try));
        waitForText(activity, "New videos");
    }
}

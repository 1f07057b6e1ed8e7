/*
 * Drives the gym finder module from the "places" seed through its tab screen, using MapStandIn for
 * the map so placed markers can be counted. Each test grants location permissions, opens the
 * screen through MFRouter and gives the map fragment a ready map and a position, then waits until
 * loading ends. It checks the markers within the chosen distance and the switch to a list, the
 * messages for no nearby gyms and for an unreachable server with retry, the detail screen's
 * navigation, call and save actions, and the favourites tab with its trash button.
 */
package com.albelix.locationFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MapStandIn;

@RunWith(RobolectricTestRunner.class)
public class GymFinderTest {

    @Before
    public void setUp() {
        // Location permissions are granted up front so the finder can use the position without
        // asking.
        AppRun.startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static TabActivity open() throws Exception {
        // The gyms module comes from the "places" seed and is opened through MFRouter as the home
        // screen would; the settle lets the tabs attach their fragments.
        Module module = Module.getModule(Backend.get().seed("places").getJSONObject("modules").getJSONObject("gyms"));
        Intent intent = MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0);
        TabActivity activity = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        AppRun.settle(200);
        return activity;
    }

    /**
     * Returns the first attached fragment of the given type, failing the test with an
     * AssertionError if there is none.
     */
    private static <T extends Fragment> T fragment(TabActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Opens the finder, the map ready and the member at the given place, and waits for the gyms. */
    private static LocationListMapView find(TabActivity activity, double latitude, double longitude) {
        LocationListMapView map = fragment(activity, LocationListMapView.class);
        map.onMapReady(MapStandIn.map());
        android.location.Location here = new android.location.Location("gps");
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The position is passed straight to the fragment, which starts loading gyms around it.
        map.onLocationChanged(here);
        // Loading is finished once the progress is past DID_LOAD_ACTIVITY and the progress view is
        // hidden.
        AppRun.waitUntil(() -> map.getLocationProgress() != BaseLocationListFragment.LocationProgress.DID_LOAD_ACTIVITY
                && map.getView().findViewById(R.id.progress_view).getVisibility() != View.VISIBLE);
        return map;
    }

    private static String flashTitle(View parent) {
        return ((TextView) parent.findViewById(R.id.flash_message).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void theMapShowsTheGymsWithinTheChosenDistance() throws Exception {
        TabActivity activity = open();
        LocationListMapView map = find(activity, 52.5200, 13.4050);
        // Two gyms lie within the default distance; the first marker's title is the gym id "11".
        assertEquals(2, MapStandIn.markers.size());
        assertEquals("11", MapStandIn.markers.get(0).getTitle());

        // Spinner entry 4 is a wider distance that takes in a third gym.
        activity.getActionBarSpinner().setSelection(4);
        AppRun.settle(300);
        assertEquals(3, MapStandIn.markers.size());

        // The menu_witch item switches the fragment from the map to the list, which shows the same
        // three gyms.
        shadowOf(activity).clickMenuItem(R.id.menu_witch);
        RecyclerView list = map.getView().findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void aGymFarAwayOrAnUnreachableServerShowsWhy() throws Exception {
        LocationListMapView nowhere = find(open(), 48.1374, 11.5755);
        // A position with no gyms nearby shows the no-data title without a retry button.
        assertEquals(nowhere.getString(R.string.location_finder_error_title_no_data), flashTitle(nowhere.getView()));
        assertTrue(nowhere.getView().findViewById(R.id.re_try).getVisibility() != View.VISIBLE);

        Backend.get().setDown(true);
        LocationListMapView down = find(open(), 52.5200, 13.4050);
        // An unreachable server shows the retry button; after the backend comes back, retry
        // reloads the two markers.
        assertEquals(View.VISIBLE, down.getView().findViewById(R.id.re_try).getVisibility());
        Backend.get().setDown(false);
        down.getView().findViewById(R.id.re_try).performClick();
        AppRun.waitUntil(() -> MapStandIn.markers.size() == 2);
    }

    @Test
    public void aGymsDetailCallsNavigatesAndSavesItAsFavourite() throws Exception {
        TabActivity activity = open();
        LocationListMapView map = find(activity, 52.5200, 13.4050);
        // A marker click fills the info window; clicking the window opens the gym's detail screen.
        map.onMarkerClick(MapStandIn.marker("11"));
        View infoWindow = map.getView().findViewById(R.id.info_window);
        assertEquals("City Gym Mitte", ((TextView) infoWindow.findViewById(R.id.title)).getText().toString());
        infoWindow.performClick();
        LocationDetailView detail = AppRun.follow(activity, LocationDetailView.class);

        RecyclerView rows = detail.findViewById(R.id.recycler_view);
        AppRun.settle(100);
        // The detail list has five rows; row 1 starts navigation to the gym's address and row 2
        // dials its number.
        assertEquals(5, rows.getAdapter().getItemCount());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent navigate = shadowOf(detail).getNextStartedActivity();
        assertEquals("google.navigation:q=Rosenthaler Str. 40, Berlin", navigate.getData().toString());
        rows.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(detail).getNextStartedActivity().getAction());

        View save = detail.findViewById(R.id.save);
        // The first click saves the gym to LocationsDataSource and relabels the button; a second
        // click removes it again.
        save.performClick();
        assertEquals(detail.getString(R.string.saved), ((TextView) save.findViewById(R.id.title_save)).getText().toString());
        assertEquals("City Gym Mitte", new LocationsDataSource(detail).getAll().get(0).getName());
        save.performClick();
        assertTrue(new LocationsDataSource(detail).getAll().isEmpty());
    }

    @Test
    public void favouritesListTheSavedGymsAndTheTrashDeletesOne() throws Exception {
        TabActivity activity = open();
        LocationListMapView map = find(activity, 52.5200, 13.4050);
        map.onMarkerClick(MapStandIn.marker("12"));
        map.getView().findViewById(R.id.info_window).performClick();
        LocationDetailView detail = AppRun.follow(activity, LocationDetailView.class);
        AppRun.settle(100);
        detail.findViewById(R.id.save).performClick();

        FavouritesListFragment favourites = fragment(activity, FavouritesListFragment.class);
        // onResume is called by hand so the favourites tab reloads the gym saved from the detail
        // screen.
        favourites.onResume();
        RecyclerView list = favourites.getView().findViewById(R.id.recycler_view);
        AppRun.settle(100);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("City Gym Kreuzberg", ((TextView) row.findViewById(R.id.club_list_item_title)).getText().toString());
        // The trash removes the row at once and the empty-favourites message takes its place.
        row.findViewById(R.id.trash).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(favourites.getString(R.string.location_favourites_empty_title), flashTitle(favourites.getView()));
    }
}

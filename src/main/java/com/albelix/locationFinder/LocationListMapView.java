/*
 * Shows the locations loaded by the inherited fetch logic either as markers on a Google map or as
 * a list, keeping only those within the distance chosen in the action-bar spinner. The base class
 * reports fetch progress through notifyDataSetChanged, and updateView then rebuilds the markers,
 * the filteredLocations list and the camera bounds, but only after onMapReady has stored the map
 * and set mapDidLoad. Tapping a marker highlights it and slides up an info panel;
 * prevSelectedMarker and selectedLocation hold that selection and are shared by onMarkerClick,
 * updateView and hideInfoWindow. The host's lifecycle calls are forwarded to the MapView.
 */
package com.albelix.locationFinder;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.locationFinder.listAdapter.LocationListAdapter;
import com.albelix.myfitapplib.App;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFStyle;

import java.util.ArrayList;

import org.parceler.Parcels;

public class LocationListMapView extends BaseLocationListFragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener {

    LocationListAdapter listAdapter;
    RecyclerView listView;
    private GoogleMap mMap;
    /**
     * Marker currently shown with the selected icon. Its title holds the location id, which lets
     * updateView find the same location again after it recreates every marker.
     */
    private Marker prevSelectedMarker = null;
    private boolean infoWindowIsVisible = false;
    MapView mapView;
    private final TypedValue mTypedValue = new TypedValue();
    private LinearLayout infoWindow;
    /**
     * Set only at the end of onMapReady; until then updateView returns at once, so mMap is never
     * used before it is assigned there.
     */
    private boolean mapDidLoad = false;
    private FlashMessage flashMessage;
    /**
     * Filled lazily by getNormalMarker; hideInfoWindow restores a marker's icon only once this
     * cache exists.
     */
    private BitmapDescriptor normalPin = null;

    private static final int VIEW_MAP = 0;
    private static final int VIEW_LIST = 1;

    /**
     * Decides whether updateView reveals the map or the list; the menu toggle flips it.
     */
    private int currentSelectedView = VIEW_MAP;

    /**
     * Stores the module in the arguments under "Module_PARCEL_KEY", wrapped with Parceler using
     * the module's runtime class.
     */
    static LocationListMapView newInstance(com.albelix.module.Module module) {
        LocationListMapView f = new LocationListMapView();

        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(module.getClass(), module));
        f.setArguments(args);

        return f;
    }

    @Override
   public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
   }

   @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       // Needed so that onPrepareOptionsMenu and onOptionsItemSelected are called for this
       // fragment.
       this.setHasOptionsMenu(true);
       View v = inflater.inflate(R.layout.location_finder_map_view, container, false);
       return v;
   }

   @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
       super.onViewCreated(view, savedInstanceState);
       view.findViewById(R.id.map_container).setBackgroundColor(MFStyle.getInstance().getThemeColor());
       mapView = (MapView) view.findViewById(R.id.mapview);
       listView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // The adapter starts with all current locations; later the list is given only the filtered
        // locations through setData.
        listAdapter = new LocationListAdapter(getActivity(), getLocations());
        listView.setAdapter(listAdapter);
       LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
       layoutManager.setOrientation(RecyclerView.VERTICAL);
       listView.setLayoutManager(layoutManager);
       // The MapView must receive onCreate before it can deliver a map. A BadParcelableException
       // from the restored state is ignored so the map still starts.
       try {
           mapView.onCreate(savedInstanceState);
       } catch (BadParcelableException e) {
       }

       setUpMapIfNeeded(view);
       mapView.getMapAsync(this);

       infoWindow = (LinearLayout) view.findViewById(R.id.info_window);

       // Resolves the theme's selectable background so the info panel shows touch feedback.
       getActivity().getTheme().resolveAttribute(androidx.appcompat.R.attr.selectableItemBackground, mTypedValue, true);
       infoWindow.findViewById(R.id.info_window_wrapper).setBackgroundResource(mTypedValue.resourceId);

       infoWindow.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // selectedLocation is cleared whenever the panel is hidden, so a tap on a hidden or
               // cleared panel opens nothing.
               if ( selectedLocation != null) {
                   LocationDetailView.call(getActivity(), selectedLocation);
               }

           }
       });

       float hght =App.instance().getResources().getDimension(R.dimen.location_finder_info_window_height);

       // Start with the info window moved down out of sight
       ObjectAnimator yAxis = ObjectAnimator.ofFloat(infoWindow, View.TRANSLATION_Y, 0, hght);
       // A 10 ms run places the panel one panel-height below its resting spot almost at once;
       // showInfoWindow later animates it back to 0.
       yAxis.setDuration(10);
       yAxis.start();


       flashMessage = (FlashMessage) (view.findViewById(R.id.flash_message));
   }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The MapView's own state is saved here so that mapView.onCreate can restore it.
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void didReceivedErrorResponse(MFResponseError responseError) {

        progressView.setVisibility(View.GONE);

        flashMessage.setTitleText(responseError.getTitle());
        flashMessage.setSubTitleText(responseError.getDescription());
        flashMessage.setReTryButtonText(getResources().getString(R.string.re_try));

        // Retry hides the message without animation and starts a fresh load.
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage flashMessage) {
                flashMessage.hide(true);
                loadDataFromServer();
            }
        });

        flashMessage.present();
    }




    /**
     * Centres the map on the user's position at zoom 12. If the map has not been delivered yet,
     * mMap is null and the update is dropped.
     */
    public void locationDidUpdated(android.location.Location userLocation) {
        try {
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(userLocation.getLatitude(), userLocation.getLongitude()), 12);
            mMap.animateCamera(cameraUpdate);
        } catch (NullPointerException e) {

        }
    }

    @Override
    protected void notifyDataSetChanged() {
        Log.d("onRequestPermissionsResult", "notifyDataSetChanged");
        try {
            // Each fetch state decides which of the map, list, progress view and flash message is
            // visible. Cases that return skip the final log line; only the two cases that break
            // reach it.
            switch (getLocationProgress()) {

                case DID_FAILED_FETCHING_CLUBS:
                    hideInfoWindow();
                    progressView.setVisibility(View.INVISIBLE);
                    // show Error
                    if (getResponseError() != null) {

                        flashMessage.setTitleText(getResponseError().getTitle());
                        flashMessage.setSubTitleText(getResponseError().getDescription());

                        // Error code 1005 gets no retry button configured here; every other code
                        // gets a retry that reloads.
                        if (getResponseError().getCode() != 1005) {

                            flashMessage.setReTryButtonText(getResources().getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage flashMessage) {
                                    loadDataFromServer();
                                }
                            });
                        }
                        flashMessage.present();
                        mapView.setVisibility(View.GONE);
                        listView.setVisibility(View.GONE);
                    }

                    return;
                case DID_FETCHED_CLUBS:
                    Log.d("TabActivity", "DID_FETCH_CLUBS");
                    // The map is shown only when at least one location arrived; updateView then
                    // decides what is drawn.
                    if(getLocations().size() > 0){
                        mapView.setVisibility(View.VISIBLE);
                    }
                    progressView.setVisibility(View.INVISIBLE);
                    flashMessage.hide(true);
                    updateView();
                    return;
                case DID_START_FETCHING_LOCATION:
                    Log.d("TabActivity", "DID_START_FETCHING_LOCATION");
                    return;
                case DID_FETCH_CURRENT_LOCATION:
                    Log.d("TabActivity", "DID_FETCH_CURRENT_LOCATION");
                    return;
                case DID_SENT_LOCATION_REQUEST:
                    Log.d("TabActivity", "DID_SENT_LOCATION_REQUEST");
                    return;
                case DID_UPDATE_CLUBS:
                    updateView();
                    break;
                case NO_LOCATION_IN_SELECTED_RANGE:
                    hideInfoWindow(false);
                    mapView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    flashMessage.setTitleText((getResources().getString(R.string.no_locations_in_selected_range_error_title)));
                    flashMessage.setSubTitleText(getResources().getString(R.string.no_locations_in_selected_range_error_message));
                    flashMessage.hideButton();
                    flashMessage.present();
                    // With filteredLocations emptied, the menu toggle in onOptionsItemSelected
                    // does nothing until updateView fills it again.
                    filteredLocations = new ArrayList<Location>();
                    if (listView.getVisibility() == View.VISIBLE) {
                        listAdapter.setData(filteredLocations);
                    } else {
                        mMap.clear();
                    }
                    break;
                case LOCATION_PERMISSION_DENIED:
                    Log.d("onRequestPermissionsResult", "LOCATION_PERMISSION_DENIED");
                    progressView.setVisibility(View.INVISIBLE);
                    flashMessage.setTitleText(getResources().getString(R.string.location_permission_denied_title));
                    flashMessage.setSubTitleText(getResources().getString(R.string.location_permission_denied_message));
                    flashMessage.present();
                    mapView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    return;
                case DID_COMPLETE_FETCHING_LOCATION_WITH_ERROR:
                    hideInfoWindow();
                    progressView.setVisibility(View.INVISIBLE);
                    flashMessage.setTitleText(getResources().getString(R.string.unable_to_fetch_location_title));
                    flashMessage.setSubTitleText(getResources().getString(R.string.unable_to_fetch_location_message));
                    flashMessage.present();
                    mapView.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    return;
            }
            Log.d("TabActivity", "dataSetDidChanged");
        } catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_witch:
                 // Switching is ignored while nothing is in range; returning true still consumes
                 // the menu event.
                 if(  filteredLocations == null ||  filteredLocations.size() == 0){
                    return true;
                }

                if (currentSelectedView == VIEW_LIST) {
                    Log.d("filteredLocations","filteredLocations 1");
                    mapView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    currentSelectedView = VIEW_MAP;
                } else {
                    Log.d("filteredLocations","filteredLocations 2");
                    // The list receives fresh data each time it is switched on, because updateView
                    // only feeds the adapter while the list is the current view.
                    listAdapter.setData( filteredLocations);
                    listView.setVisibility(View.VISIBLE);
                    mapView.setVisibility(View.GONE);
                    currentSelectedView = VIEW_LIST;
                }

                search.clearFocus();
                // Rebuilding the menu runs onPrepareOptionsMenu, which swaps the toggle icon to
                // match the new view.
                getActivity().invalidateOptionsMenu();
                search.clearFocus();
                return true;
            default:
                break;
        }

            return super.onOptionsItemSelected(item);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The host activity must be a BaseActivity, or this cast fails.
        BaseActivity activity = (BaseActivity) (getActivity());
        activity.setActionBarSpinnerVisibility(View.VISIBLE);
        Drawable mapIcon;

        // The icon names the view the toggle will switch to: a map icon while the list is showing,
        // a list icon otherwise.
        if (listView.getVisibility() == View.VISIBLE) {
            mapIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_map_white_24dp));
        } else {
            mapIcon = DrawableCompat.wrap(ContextCompat.getDrawable(getActivity(), R.drawable.ic_list_white_24dp));
        }

        MenuItem item = menu.findItem(R.id.menu_witch);
        item.setIcon(mapIcon);
        updateMenuColor(menu);
    }

    private void loadDataFromServer() {
        // A reload happens only when a last known location exists; otherwise the call does
        // nothing. The map is hidden and the location list emptied until new results arrive.
        if (lastKnowingLocation != null) {
            mapView.setVisibility(View.INVISIBLE);
            loadFromServer(true);
            hideInfoWindow();
            flashMessage.hide(false);
            progressView.setVisibility(View.VISIBLE);
            this.setLocations(new ArrayList<Location>());
        }
    }


    @Override
    protected void didReceivedSuccessResponse() {
        updateView();
    }

    @Override
    protected void updateView() {
        if (getLocations() == null || !mapDidLoad) {
            return;
        }

        progressView.setVisibility(View.GONE);

        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        // The spinner index selects the range from the distance_values array. For example, with
        // values 5, 10, 25 and index 1, only locations whose distance is at most 10 are kept.
        int[] distances = getResources().getIntArray(R.array.distance_values);
        int distance = distances[lastSelectedDistanceIndex];

        // A selected location that falls outside the new range loses its selection, and the panel
        // drops out of view without animation.
        if (selectedLocation != null && selectedLocation.getDistance() > distance) {
            hideInfoWindow(false);
        }

        // All markers are recreated on every call, so prevSelectedMarker is reassigned below when
        // its location is still in range.
        mMap.clear();

        filteredLocations = new ArrayList<>();

        boolean markPrevMarker = false;
        boolean didAddAnyPoint = false;
        for(Location location: getLocations() ) {
            if (distance >= location.getDistance()) {
                LatLng point = new LatLng(location.getLat(), location.getLng());
                Marker marker = mMap.addMarker(new MarkerOptions().title(Long.toString(location.getLocationId())).flat(true).position(point));

                // Matching by title keeps the highlight on the same location across redraws;
                // markPrevMarker records that it survived.
                if (prevSelectedMarker != null && prevSelectedMarker.getTitle().equals(Long.toString(location.getLocationId()))) {
                    markPrevMarker = true;
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_selected));
                    prevSelectedMarker = marker;
                } else {
                    marker.setIcon(getNormalMarker());
                }
                filteredLocations.add(location);
                bounds.include(point);
                didAddAnyPoint = true;
            }

            // nearestDistance tracks the smallest distance over all locations, including those
            // outside the range, for use in the empty case below.
            if (nearestDistance > location.getDistance()) {
                nearestDistance = location.getDistance();
            }
        }

        if ( filteredLocations.size() == 0) {
            // no location within the selected range:
            // search for the nearest distance range in what we have location and update spinner
            for(int x = 0; x < distances.length; x++) {
                if (distances[x] > nearestDistance) {
                    lastSelectedDistanceIndex = x;
                    break;
                }
            }

            ((TabActivity)getActivity()).getActionBarSpinner().setSelection(lastSelectedDistanceIndex, false);
            return;
        }

        // The previous selection is no longer drawn, so the panel is hidden without animation.
        if (!markPrevMarker) {
            hideInfoWindow(false);
        }

        flashMessage.hide(false);
        if (currentSelectedView == VIEW_LIST) {
            listView.setVisibility(View.VISIBLE);
        } else {
            mapView.setVisibility(View.VISIBLE);
        }

        if (didAddAnyPoint) {
            // Fits every kept marker with 50 px padding. The camera animates after a distance
            // change and jumps otherwise, then the flag is reset.
            CameraUpdate defaultCameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds.build(), 50);
            if (didChangeDistance) {
                mMap.animateCamera(defaultCameraUpdate);
            } else {
                mMap.moveCamera(defaultCameraUpdate);
            }
            didChangeDistance = false;
        }

        if (currentSelectedView == VIEW_LIST) {
            listAdapter.setData(filteredLocations);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // The tapped marker is highlighted first; if it is also the previous one, the lines below
        // reset it and hide the panel, so a second tap deselects it.
        marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_selected));

        if (prevSelectedMarker != null) {
            prevSelectedMarker.setIcon(getNormalMarker());

            // user clicked on same marker, so we will hide info window
            if ( prevSelectedMarker.getTitle().equals(marker.getTitle())) {
                hideInfoWindow();
                return true;
            }
        }

        prevSelectedMarker = marker;
        // Finds the location whose id matches the marker title, fills the panel with its name and
        // address, and pans the camera to it.
        for(Location location: getLocations()) {
            if ( Integer.toString(location.getLocationId()).equals(marker.getTitle()) ) {
                ((TextView)infoWindow.findViewById(R.id.title)).setText(location.getName());
                ((TextView)infoWindow.findViewById(R.id.address)).setText(location.getFullAddressWithDistance());
                selectedLocation = location;
                CameraUpdate update = CameraUpdateFactory.newLatLng(new LatLng(location.getLat(), location.getLng()));
                mMap.animateCamera(update);
            }
        }

        if (!infoWindowIsVisible ) {
            showInfoWindow(true);
        }

        // Returning true consumes the click, so the map's default marker handling is skipped.
        return true;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap only hides a visible panel; otherwise it is ignored.
        if (!infoWindowIsVisible) {
            return;
        }
        hideInfoWindow();
    }

    private void showInfoWindow(boolean animated) {
        Log.d("showInfoWindow","showInfoWindow");
        infoWindow.setVisibility(View.VISIBLE);
        float hght = App.instance().getResources().getDimension(R.dimen.location_finder_info_window_height);
        // Slides the panel from one panel-height below back to 0 with the animator's default
        // duration.
        ObjectAnimator.ofFloat(infoWindow, View.TRANSLATION_Y, hght, 0).start();
        infoWindowIsVisible = true;
    }

    private void hideInfoWindow(boolean animated) {
        if (prevSelectedMarker == null && selectedLocation == null) {
            // nothing is selected, so the info window is already hidden
            return;
        }

        // Puts the normal icon back on the previous marker when the icon cache exists; an
        // IllegalArgumentException from that marker is ignored.
        if (prevSelectedMarker != null && normalPin != null) {
            try {
                prevSelectedMarker.setIcon(normalPin);
            } catch (IllegalArgumentException e) {
            }
        }

        prevSelectedMarker = null;
        selectedLocation = null;
        infoWindowIsVisible = false;

        float hght = App.instance().getResources().getDimension(R.dimen.location_finder_info_window_height);

        ObjectAnimator yAxis = ObjectAnimator.ofFloat(infoWindow, View.TRANSLATION_Y, 0, hght);

        // Without animation the panel jumps straight out of view; otherwise the animator's default
        // duration applies.
        if (!animated) {
            yAxis.setDuration(0);
        }

        yAxis.start();
    }

    private void hideInfoWindow() {
        hideInfoWindow(true);
    }

    /**
     * Requests the map only while none has been received; any exception is printed and the
     * fragment carries on without a map.
     */
    public void setUpMapIfNeeded(View view) {
        if (mMap == null) {
            try {
                mapView.getMapAsync(this);
             } catch (Exception e) {
                 e.printStackTrace();
             }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;


        // The blue my-location layer is enabled when either fine or coarse location permission is
        // held.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Will happen if permission not granted
            mMap.setMyLocationEnabled(false);
        } else {
            mMap.setMyLocationEnabled(true);
        }

        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);

        updateMap();

        // Both methods return null, which leaves the Maps default info window in place for any
        // marker that shows one.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }

        });

        // Marks the map ready and draws any locations that were fetched before the map arrived.
        mapDidLoad = true;
        updateView();
    }

    /**
     * Creates the normal marker icon once and reuses it for every later marker.
     */
    private BitmapDescriptor getNormalMarker() {
        if (normalPin == null) {
            normalPin = BitmapDescriptorFactory.fromResource(R.drawable.map_marker);
        }
        return normalPin;
    }

    private void updateMap() {

    }

    @Override
    public void onResume() {
        // MapView needs its host to forward these lifecycle calls. Resume and pause reach the map
        // before the fragment's own handling.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}

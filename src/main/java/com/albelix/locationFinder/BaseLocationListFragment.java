/*
 * Gets the device position through the Google Play services fused location API and then asks a
 * server for the Location records around it. It records how far it has got in a LocationProgress
 * state that subclasses read through getLocationProgress whenever notifyDataSetChanged is called.
 * The usual path is: onCreate asks for permission or builds the client, onStart connects,
 * onConnected reads the last known position and requests updates, and onLocationChanged or
 * onConnected reaches locationDidReceived, which calls loadFromServer. Server replies update
 * locationList and the state on the UI thread and log an event. Distance choices from TabActivity
 * arrive through distanceDidChange and setUserVisibleHint. The stop, detach, destroy and
 * low-memory callbacks remove updates and disconnect.
 */
package com.albelix.locationFinder;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.extend.BaseFragment;
import com.albelix.locationFinder.extend.ArrayAdapterSearchView;
import com.albelix.locationFinder.extend.PlaceAutocompleteAdapter;
import com.albelix.modal.ApiUser;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Acts as its own distance listener, connection callback and location listener; updateView,
 * notifyDataSetChanged and locationDidReceived are the hooks that subclasses override to render
 * results.
 */
public class BaseLocationListFragment extends BaseFragment implements Observer,TabActivity.DistanceFilerChangeListener,
        GoogleApiClient.OnConnectionFailedListener,GoogleApiClient.ConnectionCallbacks,LocationListener {
    protected  GoogleApiClient mGoogleApiClient;
    protected LocationRequest mLocationRequest;
    protected GoogleApiClient mGoogleApiClientLocation;
    protected ArrayAdapterSearchView search;
    protected LinearLayout progressView;
    /**
     * Index into R.array.distance_values; setUserVisibleHint compares it with TabActivity's copy
     * to decide whether a refresh is needed.
     */
    protected int lastSelectedDistanceIndex = 1;
    protected Location selectedLocation;
    /**
     * Set only by the error callback in loadFromServer and exposed through getResponseError.
     */
    MFResponseError error=null;
    /**
     * Stays null until a fetch starts; loadFromServer replaces it with an empty list before
     * firing, which is what stops onLocationChanged from fetching again.
     */
    ArrayList<Location> locationList =null;
    ArrayList<Location> filteredLocations =null;
    private  PlaceAutocompleteAdapter mAdapter;
    /**
     * Keeps the enable-location dialog to one showing per fragment instance; later failures in
     * onConnected only call notifyDataSetChanged.
     */
    private boolean didShowDireEnableLocationDialogFragment=false;
    /**
     * Passed to requestPermissions so the host activity can recognise the result.
     */
    public static final int PERMISSION_LOCATION_REQUEST_CODE=1524;



    /**
     * Set in distanceDidChange and never cleared in this class.
     */
    protected  boolean  didChangeDistance=false;
    /**
     * Position sent to the server; userCurrentLocation is assigned the same value each time this
     * one is set here.
     */
    protected  android.location.Location lastKnowingLocation=null;
    protected  android.location.Location userCurrentLocation=null;
    private static final LatLngBounds BOUNDS_GREATER_SYDNEY = new LatLngBounds(
            new LatLng(-34.041458, 150.790100), new LatLng(-33.682247, 151.383362));



    /**
     * Reset to the default on every successful fetch; while it equals the default,
     * distanceDidChange never reports NO_LOCATION_IN_SELECTED_RANGE.
     */
    protected  double nearestDistance=DEFAULT_NEAREST_DISTANCE;
    public static  final double DEFAULT_NEAREST_DISTANCE=50000;
    // DATA ACCESS methods
    protected ArrayList<Location> getLocations(){
        return  this.locationList;
    }

    /**
     * Assumes the host is a TabActivity; any other host throws ClassCastException.
     */
    protected  TabActivity getTabActivity(){
        return ((TabActivity)getActivity());
    }
    /**
     * Steps of the find-and-fetch flow; subclasses choose what to show from the current value.
     */
    public enum LocationProgress{
        LOCATION_PERMISSION_DENIED,
        DID_LOAD_ACTIVITY,
        DID_START_FETCHING_LOCATION,
        DID_COMPLETE_FETCHING_LOCATION_WITH_ERROR,
        DID_FETCH_CURRENT_LOCATION,
        DID_SENT_LOCATION_REQUEST,
        DID_FAILED_FETCHING_CLUBS,
        DID_FETCHED_CLUBS,
        DID_UPDATE_CLUBS,
        NO_LOCATION_IN_SELECTED_RANGE
    }

    private LocationProgress locationProgress=LocationProgress.DID_LOAD_ACTIVITY;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TabActivity)getActivity()).addDistanceFilerChangeListener(this);

        if (!checkPermission(getActivity())){
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION},PERMISSION_LOCATION_REQUEST_CODE
            );
            this.locationProgress  = LocationProgress.LOCATION_PERMISSION_DENIED;
            ((BaseActivity) getActivity()).locationPermissionChangeListener = new BaseActivity.LocationPermissionChangeListener() {
                @Override
                public void didChangePermission() {
                    if (BaseLocationListFragment.checkPermission(getActivity())) {
                        buildGoogleApiClient();
                        // Connected here directly because onStart has already run while the client
                        // was still null.
                        mGoogleApiClient.connect();
                    }else{
                        locationProgress = LocationProgress.LOCATION_PERMISSION_DENIED;
                        notifyDataSetChanged();
                    }
                }
            };
        }else
            buildGoogleApiClient();
    }
    @Override
    public  void  onViewCreated(View view,Bundle savedInstanceState){
        super.onViewCreated(view,savedInstanceState);
        search = (ArrayAdapterSearchView) view.findViewById(R.id.searchView);
        progressView = (LinearLayout) view.findViewById( R.id.progress_view);

        search.clearFocus();
        search.setVisibility(View.GONE);

    }
    /**
     * Needs both fine and coarse access, while onConnected accepts either one.
     */
    public  static  boolean checkPermission(final Context context)
    {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED && ActivityCompat
                .checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Refresh tab data:
            try {
                    if (lastSelectedDistanceIndex != ((TabActivity) getActivity()).lastSelectedDistanceIndex) {
                        lastSelectedDistanceIndex = ((TabActivity) getActivity()).lastSelectedDistanceIndex;
                        updateView();
                    }

            }
            catch (NullPointerException ex){}


        }
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.location_list, menu);

        // set icon color
        Drawable drawableIcon = DrawableCompat.wrap(menu.findItem(R.id.menu_witch).getIcon());
        DrawableCompat.setTint(drawableIcon, getResources().getColor(R.color.white));
        menu.findItem(R.id.menu_witch).setIcon(drawableIcon);

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    protected void updateView(){

    }
    @Override
    public void distanceDidChange( int lastSelectedDistanceIndex) {
        this.lastSelectedDistanceIndex = lastSelectedDistanceIndex;
        if (locationList ==null || this.locationList.size() == 0){return;}
        int selectedIndex = getResources().getIntArray(R.array.distance_values)[lastSelectedDistanceIndex];
        this.didChangeDistance=true;

        if (this.nearestDistance != DEFAULT_NEAREST_DISTANCE && selectedIndex< this.nearestDistance){
            this.locationProgress = LocationProgress.NO_LOCATION_IN_SELECTED_RANGE;
            notifyDataSetChanged();
            return;
        }
        updateView();


    }
    /**
     * Does nothing until a position is known. It shows the progress view, builds the request with
     * callbacks, clears the old data and fires. Both callbacks hop to the UI thread and return
     * early if the fragment has been detached by then.
     */
    public  void loadFromServer( boolean reload){

        if (lastKnowingLocation == null){return;}

        progressView.setVisibility(View.VISIBLE);

        com.albelix.locationFinder.requests.LocationRequest locationRequest = new com.albelix.locationFinder.requests.LocationRequest(new BaseApiClient.Listener(){
            @Override
            public void onSuccessResponse(BaseApiClient request, final Object response) {
                if (getActivity() == null){return;}
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            // The response is cast unchecked to ArrayList<Location>; a different
                            // type would only fail later, when elements are read.
                            locationList = (ArrayList<Location>) response;
                            locationProgress = LocationProgress.DID_FETCHED_CLUBS;
                        nearestDistance = DEFAULT_NEAREST_DISTANCE;
                            notifyDataSetChanged();
                        // Each reply gets a fresh logger carrying module and user headers, then
                        // saves and submits it.
                        KinesisEventLog log = getEventLogger();

                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LOCATION_FINDER_REQUEST_SUCCESS.getValue());
                        log.addApiParam("success", true);
                        log.addApiParam("httpStatus", 200);
                        log.addApiParam("duration", request.executionTime);
                        log.addApiParam("url", request.getUrl());

                        log.save();
                        log.submit();

                    }
                });


            }

            @Override
            public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
                if (getActivity() == null){return;}
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Kept for getResponseError so subclasses can show the server's message.
                        BaseLocationListFragment.this.error=error;
                        locationProgress = LocationProgress.DID_FAILED_FETCHING_CLUBS;

                        notifyDataSetChanged();

                        KinesisEventLog log = getEventLogger();

                        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LOCATION_FINDER_REQUEST_FAILURE.getValue());
                        log.addApiParam("success", false);
                        log.addApiParam("duration", request.executionTime);
                        log.addApiParam("url", request.getUrl());
                        if (error!=null)
                            log.setApiError(error);

                        log.save();
                        log.submit();
                    }
                });

            }
        });

        // Clear loaded filtered data
        this.locationList =new ArrayList<>();
        this.filteredLocations=null;

        Log.d("TabActivity","LocationRequest");
        // The radius is fixed to the same figure as DEFAULT_NEAREST_DISTANCE whatever distance is
        // chosen; narrowing to the selected distance is left to updateView.
        locationRequest.addParam("radius", "50000");
        locationRequest.addParam("latitude", lastKnowingLocation.getLatitude());
        locationRequest.addParam("longitude", lastKnowingLocation.getLongitude());
        locationRequest.addParam("moduleId", getModule().getId());
        locationRequest.fire();
    }
    /**
     * Only creates the client and the request settings; connecting is left to onStart or the
     * permission listener. The interval of 250000 ms is about 4 min 10 s, and the fastest is
     * 200000 ms, about 3 min 20 s.
     */
    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();

        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(250000); // milliseconds
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(200000);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED || ActivityCompat
                .checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            this.lastKnowingLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            this.userCurrentLocation = this.lastKnowingLocation;
        }else{
            return;
        }


        // Now startLocationUpdate
        if (mGoogleApiClient.isConnected())
        {
            this.locationProgress = LocationProgress.DID_START_FETCHING_LOCATION;

            if (LocationServices.FusedLocationApi.getLocationAvailability(mGoogleApiClient).isLocationAvailable()){


                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);

            }else{
                this.lastKnowingLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                this.userCurrentLocation = this.lastKnowingLocation;
                if (this.lastKnowingLocation !=null) {
                    this.search.setQueryText(getResources().getString(R.string.my_location));
                    locationDidReceived();
                    return;
                }
                // Returns before requesting updates, so an already loaded list is kept.
                if (this.locationList !=null && this.locationList.size() >0){
                    // Don't override locationList with no location data
                    return;
                }

                this.locationProgress = LocationProgress.DID_COMPLETE_FETCHING_LOCATION_WITH_ERROR;

                // On the first failure the dialog is shown; its cancel button calls
                // notifyDataSetChanged, so the error state is rendered either way.
                if (!didShowDireEnableLocationDialogFragment){
                    didShowDireEnableLocationDialogFragment=true;
                    enableLocationServiceAlert();

                }else {
                    notifyDataSetChanged();
                }
                // Still asks for updates, so a fix that arrives later can trigger the fetch
                // through onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);


            }

        }
    }
    /**
     * Default reaction to a new position; subclasses can override it to do more before or instead
     * of fetching.
     */
    protected void locationDidReceived(){
        this.loadFromServer(true);
    }
    /**
     * Called after each state change in this class; subclasses redraw from getLocationProgress,
     * getLocations and getResponseError.
     */
    protected void  notifyDataSetChanged(){}

    protected  void didReceivedErrorResponse(MFResponseError error){

    }

    protected  void didReceivedSuccessResponse(){

    }

    /**
     * Replaces the list without a server call and marks it DID_UPDATE_CLUBS.
     */
    public  void  setLocations(ArrayList<Location> locations){
        this.locationList = locations;
        this.locationProgress = LocationProgress.DID_UPDATE_CLUBS;
        this.notifyDataSetChanged();
    }

    @Override
    public void onConnectionSuspended(int i) {
        this.locationProgress = LocationProgress.DID_COMPLETE_FETCHING_LOCATION_WITH_ERROR;

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        this.locationProgress = LocationProgress.DID_COMPLETE_FETCHING_LOCATION_WITH_ERROR;
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        // THIS METHOD RUNS FOR EVERY LOCATION UPDATE
        if (this.lastKnowingLocation == null || getLocations() ==null) {
            this.lastKnowingLocation = location;
            this.userCurrentLocation = this.lastKnowingLocation;
            this.search.setQueryText(getResources().getString(R.string.my_location));
            this.search.setEnabled(false);

            this.locationDidReceived();
        }
    }
    /**
     * OK opens the system location settings; Cancel calls notifyDataSetChanged so the error state
     * gets rendered.
     */
    private  void enableLocationServiceAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.please_enable_your_location_service));
        builder.setPositiveButton (R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                getActivity().startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                notifyDataSetChanged();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public  LocationProgress getLocationProgress(){
        return this.locationProgress;
    }

    public  MFResponseError getResponseError(){
        return this.error;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mGoogleApiClient!=null) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            if (mGoogleApiClient.isConnected())
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }catch (Exception e){

        }

    }
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }catch (Exception e){

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }catch (Exception e){

        }

    }
    /**
     * Builds a new logger on each call, adding the module and identity-provider headers only when
     * a module exists, and the member id only when a BL user exists.
     */
    public KinesisEventLog getEventLogger(){
        KinesisEventLog log = new KinesisEventLog();

        if (getModule() !=null){
            log.setModule(getModule());
            log.addHeaderParam("externalIdentityProvider", getModule().getIdentityProviderId());
        }

        ApiUser bl_user = ApiUser.getUserByProvider(ApiUser.ApiUserProvider.BL);
        if (bl_user !=null){
            log.addHeaderParam("externalIdentityId",bl_user.getMemberId());
        }
        return log;
    }
    @Override
    public void onPause() {
        super.onPause();


    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }catch (Exception e){

        }
    }


}

/*
 * Gets one device position for a BaseActivity and hands it to a GeoLocationCallback. Without
 * location permission, it asks for it and leaves a listener on the activity that repeats the
 * request once permission is granted. When GPS is switched off, it shows a dialog that points to
 * the location settings. Otherwise it asks the fused location provider for the current
 * high-accuracy position. Every outcome (success, failure, permission granted or denied) is
 * reported through the activity's event logger by sendLog, and the caller's callback is invoked
 * only when a position is actually obtained.
 */
package com.albelix.utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.albelix.factorgym.R;
import com.albelix.locationFinder.BaseLocationListFragment;
import com.albelix.myfitapplib.App;

public class SingleShotLocationProvider {

    /**
     * Code sent with the permission request so that its result can be told apart from other
     * permission requests.
     */
    public static final int PERMISSION_LOCATION_REQUEST_CODE = 1524;
    /**
     * Single shared instance; the fields below are reused across calls, so each new request
     * replaces the client and callback of the previous one.
     */
    private static SingleShotLocationProvider instance;

    private LocationRequest mLocationRequest;

    /**
     * Result callback built on each request; it is set to null when GPS turns out to be disabled
     * or once getCurrentLocation succeeds.
     */
    private LocationCallback mCallback;

    private FusedLocationProviderClient mFusedLocationClient;


    public static SingleShotLocationProvider getInstance() {
        if (instance == null) {
            instance = new SingleShotLocationProvider();
        }
        return instance;
    }

    public interface GeoLocationCallback {
        void onNewLocationAvailable(GPSCoordinates location);
    }

    /**
     * The context must be a BaseActivity, because it is cast here for the permission listener and
     * again in sendLog; any other context fails with ClassCastException.
     */
    public void requestSingleUpdate(@NonNull final Context context, @NonNull final GeoLocationCallback callback) {
        final BaseActivity activity = (BaseActivity) context;

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The request goes ahead when either fine or coarse permission is granted; the user is
        // prompted only when both are missing.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(activity,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    },
                    PERMISSION_LOCATION_REQUEST_CODE);

            // Replaces any earlier listener on the activity. When permission is granted, it reruns
            // this method with the same context and callback; when it is denied, it only logs, and
            // the callback is never called.
            activity.locationPermissionChangeListener = () -> {
                if (BaseLocationListFragment.checkPermission(activity)) {
                    SingleShotLocationProvider.this.requestSingleUpdate(context, callback);
                    sendLog(context, KinesisEventLog.ServerLogEventType.MF_GET_LOCATION_PERMISSION_GRANTED.getValue(), 0, 0, null, null, 0);

                } else {
                    sendLog(context, KinesisEventLog.ServerLogEventType.MF_GET_LOCATION_PERMISSION_DENIED.getValue(), 0, 0, null, null, 0);

                }
            };
            return;

        }
        // Stops updates for the callback left from an earlier call before the client and callback
        // are replaced.
        if (mFusedLocationClient != null && mCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mCallback);
        }
        // Uses the application context, so the client does not hold a reference to the activity.
        mFusedLocationClient = LocationServices.
                getFusedLocationProviderClient(context.getApplicationContext());

        mLocationRequest = LocationRequest.create();


        // Start time for the duration value that is logged with each outcome.
        final long startTime = System.currentTimeMillis();
        mCallback = new LocationCallback() {

            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                // A missing result is logged as a failure together with the elapsed time, and the
                // callback is not called.
                if (locationResult == null) {

                    sendLog(context, KinesisEventLog.ServerLogEventType.MF_GET_LOCATION_FAILURE.getValue(), 0, 0, null, null, System.currentTimeMillis() - startTime);
                    return;
                }
                if (locationResult.getLastLocation() != null) {
                    Log.d("Location requestLocationUpdates Duration", Long.toString(System.currentTimeMillis() - startTime));
                    Log.d("Location requestLocationUpdates", Double.toString(locationResult.getLastLocation().getLatitude()));
                    Log.d("Location requestLocationUpdates", Double.toString(locationResult.getLastLocation().getLongitude()));


                    // Removes updates after the first usable position, so only one result reaches
                    // the caller.
                    mFusedLocationClient.removeLocationUpdates(mCallback);
                    sendLog(context, KinesisEventLog.ServerLogEventType.MF_GET_LOCATION_SUCCESS.getValue(), locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude(), null, null, System.currentTimeMillis() - startTime);
                    callback.onNewLocationAvailable(
                            new GPSCoordinates(locationResult.getLastLocation().getLatitude(), locationResult.getLastLocation().getLongitude())
                    );
                }

            }

            @Override
            public void onLocationAvailability(@NonNull LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
            }
        };
        // getting GPS status
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The path depends only on whether the GPS provider is enabled; network-only positioning
        // is not tried when GPS is off.
        if (!isGPSEnabled) {
            // GPS provider is disabled
            showGPSDisabledAlertToUser( context,callback);
            mCallback = null;
        } else {

            final long startMillis = startTime;
            // Makes a single current-location request at high accuracy with no cancellation token;
            // only a success listener is attached, so a failed task leads to no log and no
            // callback.
            mFusedLocationClient.getCurrentLocation(LocationRequest.PRIORITY_HIGH_ACCURACY, null)
                    .addOnSuccessListener(new OnSuccessListener<Location>() {
                        @Override
                        public void onSuccess(Location location) {
                            mCallback = null;
                            if (location != null) {
                                Log.d("Location getAccuracy", Double.toString(location.getAccuracy()));
                                Log.d("Location getCurrentLocation Duration", Long.toString(System.currentTimeMillis() - startMillis));
                                Log.d("Location getCurrentLocation", Double.toString(location.getLatitude()));
                                Log.d("Location getCurrentLocation", Double.toString(location.getLongitude()));

                                // Accuracy is boxed into a Float so that sendLog includes it, and
                                // the elapsed time is sent in milliseconds (for example, 850 for
                                // 850 ms).
                                sendLog(context, KinesisEventLog.ServerLogEventType.MF_GET_LOCATION_SUCCESS.getValue(), location.getLatitude(), location.getLongitude(), null, new Float(location.getAccuracy()), System.currentTimeMillis() - startMillis);
                                callback.onNewLocationAvailable(
                                        new GPSCoordinates(location.getLatitude(), location.getLongitude()));
                            } else {
                                // A null location, as when no fix could be obtained, is logged as
                                // a failure, and the caller's callback is not called.
                                sendLog(context, KinesisEventLog.ServerLogEventType.MF_GET_LOCATION_FAILURE.getValue(), 0, 0, null, null, System.currentTimeMillis() - startMillis);

                            }
                        }
                    });

        }
    }


    /**
     * Holds a position at float precision. The fields default to -1, but both constructors
     * overwrite them.
     */
    public static class GPSCoordinates {
        public float longitude = -1;
        public float latitude = -1;

        /**
         * Latitude comes first in the arguments, and the doubles are narrowed to float, which
         * keeps only about seven significant digits.
         */
        public GPSCoordinates(double latitude, double longitude) {
            this.longitude = (float) longitude;
            this.latitude = (float) latitude;
        }

        public GPSCoordinates(float latitude, float longitude) {
            this.longitude = longitude;
            this.latitude = latitude;
        }
    }

    /**
     * Logs the disabled GPS as a permission-denied event, then shows a dialog that cannot be
     * dismissed by tapping outside it. OK opens the system location settings and Cancel closes the
     * dialog; in neither case is the callback invoked or the request retried.
     */
    private void showGPSDisabledAlertToUser(final Context context,final GeoLocationCallback callback){
        sendLog(context, KinesisEventLog.ServerLogEventType.MF_GET_LOCATION_PERMISSION_DENIED.getValue(), 0, 0, null, null, 0);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setMessage(App.instance().getString(R.string.please_enable_your_location_service))
                .setCancelable(false)
                .setPositiveButton(R.string.alert_dialog_ok,
                        new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int id){
                                Intent callGPSSettingIntent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(callGPSSettingIntent);
                            }
                        });
        alertDialogBuilder.setNegativeButton(R.string.alert_dialog_cancel,
                new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int id){
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Fills the activity's shared event logger, then saves and submits it. Latitude and longitude
     * are added only for the success event type, the error only when it is non-empty, the duration
     * only when it is non-zero and the accuracy only when it is non-null, so calls that pass zeros
     * and nulls produce a minimal body.
     */
    private static void sendLog(Context context, String eventType, double latitude, double longitude, String error, Float accuracy, long duration) {
        KinesisEventLog eventLogger = (( BaseActivity) context).getEventLogger();
        eventLogger.addHeaderParam("eventType", eventType);
        eventLogger.addHeaderParam("sourceId", null);
        if (eventType == KinesisEventLog.ServerLogEventType.MF_GET_LOCATION_SUCCESS.getValue()) {
            eventLogger.addBodyParam("latitude", latitude);
            eventLogger.addBodyParam("longitude", longitude);
        }
        if (error != null && error.length() > 0) {
            eventLogger.addBodyParam("error", error);
        }
        if (duration != 0) {
            eventLogger.addBodyParam("duration", duration);
        }
        if (accuracy != null) {
            eventLogger.addBodyParam("accuracy", accuracy);
        }
        eventLogger.save();
        eventLogger.submit();
    }
}

/*
 * Finds a nearby partner location from Bluetooth beacons and lets the user request a check-in pass
 * for it. On start, initBeacons checks in turn that Bluetooth is on, that location permission is
 * granted and that GPS is enabled, then startBeacon binds the beacon service.
 * onBeaconServiceConnect ranges the regions stored in Realm, and ranged beacons are sent to the
 * config API. The first config's location id is resolved through LocationDetailRequest, and the
 * result fills location. updateView draws one of three states from location and didExpireScanning:
 * scanning, nothing found with a retry button, or location found with a pass or login button.
 */
package com.albelix.checkin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.beacon.BeaconConfig;
import com.albelix.beacon.BeaconRegion;
import com.albelix.beacon.MFBeaconManager;
import com.albelix.checkin.api.GetBeaconConfig;
import com.albelix.checkin.api.LocationDetailRequest;
import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.module.CheckInModule;
import com.albelix.myfitapplib.App;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.ServerLogRequest;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collection;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

/**
 * Implements BeaconConsumer so that binding beaconManager to this activity calls back
 * onBeaconServiceConnect once the ranging service is ready.
 */
public class CheckInActivity extends BaseActivity implements BeaconConsumer {

    /**
     * The three MAIN_ACTION_BUTTON_TYPE values are stored as the main button's tag by updateView,
     * and the click listener branches on that tag.
     */
    private static final String MAIN_ACTION_BUTTON_TYPE_REQUEST_PASS = "MAIN_ACTION_BUTTON_TYPE_REQUEST_PASS";
    private static final String MAIN_ACTION_BUTTON_TYPE_LOGIN = "MAIN_ACTION_BUTTON_TYPE_LOGIN";
    private static final String MAIN_ACTION_BUTTON_TYPE_FIND_BEACON = "MAIN_ACTION_BUTTON_TYPE_FIND_BEACON";
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;
    /**
     * Checked against the time location was received: a pass requested 900 s later gives 900000 >
     * 800000, so the expiry dialog is shown instead.
     */
    private static final int CHECK_IN_EXPIRE_TIME = 800000; //INFO: 800 sec * 1000


    public BeaconManager beaconManager;
    protected static final String TAG = "CheckInActivity";
    /**
     * Set once a config request is sent, so later ranging callbacks do not send more requests;
     * only the retry button clears it.
     */
    private boolean isWaifingForResponse = false;
    private boolean alreadyRequestedEnableLocation = false;
    /**
     * Chooses between the scanning state and the not-found state in updateView while location is
     * null.
     */
    private boolean didExpireScanning = false;
    /**
     * Runs the 30 s scan timeout; onDestroy clears its pending callbacks so the timeout cannot
     * update a destroyed screen.
     */
    final Handler handler = new Handler();
    private FlashMessage flashMessage;
    /**
     * Set when a location arrives and compared with CHECK_IN_EXPIRE_TIME before a pass is opened.
     */
    private long lastCheckInTime;
    private PulsatorLayout mPulsator;

    /**
     * Null until the location request succeeds; a non-null value switches updateView to the found
     * state.
     */
    Location location;
    {
        lastCheckInTime = 0;
    }

    /**
     * Sets up the screen and one click handler for the main button, whose behaviour depends on the
     * tag last set by updateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beacon_check_in_activity);
        setTitle(this.getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        mPulsator = findViewById(R.id.pulsator);

        Button mainActionButtn = (Button) findViewById(R.id.login_button);
        mainActionButtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag, not the button text, decides the action, so each state in updateView
                // must set a matching tag.
                String buttonType = (String) view.getTag();
                if (buttonType.equals(MAIN_ACTION_BUTTON_TYPE_REQUEST_PASS)) {
                    if ((System.currentTimeMillis() - lastCheckInTime) > CHECK_IN_EXPIRE_TIME) {
                        checkInDidExpire();
                    } else {
                        // Request pass
                        Intent intent = new Intent(CheckInActivity.this, CheckInPassViewActivity.class);
                        Parcelable parcelModule = Parcels.wrap(CheckInModule.class, module);
                        intent.putExtra("Module_PARCEL_KEY", parcelModule);
                        Parcelable parcelLocation = Parcels.wrap(Location.class, location);
                        intent.putExtra("PARCEL_KEY_Location", parcelLocation);
                        // The module and found location are wrapped with Parceler so the pass
                        // screen receives both as extras.
                        CheckInActivity.this.startActivityForResult(intent, 113);
                    }
                } else if (buttonType.equals(MAIN_ACTION_BUTTON_TYPE_LOGIN)) {
                    InterFitLoginActivity.call(CheckInActivity.this, CheckInActivity.this.getModule());
                } else if (buttonType.equals(MAIN_ACTION_BUTTON_TYPE_FIND_BEACON)) {
                    // Retry clears both flags before rebinding, so a new ranging result can send a
                    // config request and the timer starts again.
                    didExpireScanning = false;
                    isWaifingForResponse = false;
                    beaconManager.bind(CheckInActivity.this);
                    updateView();
                }
            }
        });

        flashMessage = findViewById(R.id.flash_message);
    }

    /**
     * Redraws the screen from location and didExpireScanning and also starts the timer or stops
     * the beacon service as part of switching state.
     */
    public void updateView() {

        ViewGroup contentWrapper = findViewById(R.id.content_wrapper);
        contentWrapper.setVisibility(View.VISIBLE);
        TextView titleLabel = findViewById(R.id.title_view);
        Button mainButton = findViewById(R.id.login_button);
        TextView notFoundInfoLabel = findViewById(R.id.check_in_not_found_info);

        if (location == null) {
            // After the timeout or an API error: stop the pulsator, show retry and unbind the
            // beacon service so scanning really stops.
            if (didExpireScanning) {
                mPulsator.stop();
                mPulsator.setVisibility(View.INVISIBLE);
                titleLabel.setText(getString(R.string.check_in_not_found_any_beacons_title));
                mainButton.setVisibility(View.VISIBLE);
                mainButton.setText(getString(R.string.check_in_retry_beacon_scanning_button_title));
                notFoundInfoLabel.setVisibility(View.VISIBLE);
                mainButton.setTag(MAIN_ACTION_BUTTON_TYPE_FIND_BEACON);
                beaconManager.unbind(CheckInActivity.this);
            } else {
                mPulsator.start();
                mPulsator.setVisibility(View.VISIBLE);
                titleLabel.setText(Html.fromHtml(getString(R.string.scanning_for_partner)));
                mainButton.setVisibility(View.INVISIBLE);
                notFoundInfoLabel.setVisibility(View.INVISIBLE);
                // Each redraw of the scanning state restarts the 30 s countdown, because initTimer
                // clears any earlier one.
                initTimer();//INFO: in case there is no responce
            }
        } else {
            // we found location
            mPulsator.stop();
            mPulsator.setVisibility(View.INVISIBLE);
            // The found location's full address with post code is placed into the welcome text.
            titleLabel.setText(Html.fromHtml(String.format(getString(R.string.check_in_welcome), location.getFullAddressWithPostCode())));
            notFoundInfoLabel.setVisibility(View.INVISIBLE);
            // Check if User is already logged in or not
            if (InterFitUser.instance().getAuthToken() != null) {
                mainButton.setText(getString(R.string.request_pass));
                mainButton.setTag(MAIN_ACTION_BUTTON_TYPE_REQUEST_PASS);
            } else {
                mainButton.setText(getString(R.string.login));
                mainButton.setTag(MAIN_ACTION_BUTTON_TYPE_LOGIN);
            }
            mainButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the expiry notice; dismissing it in any way drops the location and returns to the
     * not-found state.
     */
    private void checkInDidExpire() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.check_in_did_expire_title));
        builder.setMessage(getString(R.string.check_in_did_expire_message));
        builder.setPositiveButton(android.R.string.ok, null);
        // Using the dismiss listener rather than the OK handler means back or an outside tap also
        // resets the screen.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                didExpireScanning = true;
                location = null;
                beaconManager.unbind(CheckInActivity.this);
                updateView();
            }
        });
        builder.show();
    }

    //INFO: trigger not found info if no responce received after 30s
    private void initTimer() {
        // Clearing all callbacks keeps only one timeout pending, whatever number of times
        // updateView re-enters the scanning state.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //Do something after 30s
                didExpireScanning = true;
                Log.d(TAG, "didExpireScanning");
                updateView();
            }
        }, 30000);
    }

    @Override
    protected void onStart () {
        super.onStart();
        // Runs the full Bluetooth, permission and GPS check every time the activity becomes
        // visible.
        this.initBeacons();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            beaconManager.unbind(this);
            // Hands scanning back to MFBeaconManager, whose monitoring startBeacon removed while
            // this screen was scanning.
            MFBeaconManager.getInstance().startMonitoring();
        } catch (NullPointerException e) {
        }

    }

    @Override
    public void onDestroy () {
        super.onDestroy();
        // Stops a pending scan timeout from running after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        if(mReceiver != null){
            try {
                unregisterReceiver(mReceiver);
            }catch (IllegalArgumentException i){

            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Refreshes the view on result codes 4 and 14 whatever the request code; other codes leave
        // the screen unchanged.
        switch (resultCode) {
            case 4:
                updateView();
            case 14:
                updateView();
                break;
            default:
                break;
        }

    }

    //INFO: Bluetooth turned off listener
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // Registered only while Bluetooth was off; turning it on, or starting to, restarts the
            // whole check chain through initBeacons.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        // Bluetooth is off
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        // Bluetooth is turning off
                        break;
                    case BluetoothAdapter.STATE_ON:
                        //INFO: Start check in again
                        initBeacons();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        //INFO: Start check in again
                        initBeacons();
                        break;
                }
            }
        }
    };

    /**
     * Each failed check shows a message and stops; only when all pass does startBeacon run, and
     * below Android M the permission and GPS checks are skipped.
     */
    private void initBeacons() {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Listens for Bluetooth state changes so check-in resumes by itself once the user
            // turns Bluetooth on.
            registerReceiver(mReceiver, filter);
            //INFO: Present flash message
            flashMessage.setTitleText(getResources().getString(R.string.bluetooth_not_enabled));
            flashMessage.hideButton();
            flashMessage.present();
            return;
        } else {
            //INFO: dismiss if its visible
            flashMessage.hide(true);
        }
        // Runtime permission only exists from Android M; on older versions the manifest grant is
        // enough.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Request permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getString(R.string.check_in_enable_location_title));
                builder.setMessage(getString(R.string.check_in_enable_location_message));
                builder.setPositiveButton(android.R.string.ok, null);
                // The system permission request is made only after the explanation dialog is
                // dismissed, and its answer arrives in onRequestPermissionsResult.
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            //INFO: request for location permission
                            CheckInActivity.this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_COARSE_LOCATION);
                        }
                    }
                });
                builder.show();
            } else {
                //INFO: Check if location enabled or not
                if (checkLocationEnabledOrNot()) {
                    // Permission already granted, start finding beacons
                    startBeacon();
                } else {
                    //Location not enabled open settings do so
                    requestForEnableLocation();
                    // Here permission is granted but GPS is off, so the flash button opens the
                    // system location settings screen.
                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                        @Override
                        public void onClicked(FlashMessage flashMessage) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    });
                }
            }
        } else {
            startBeacon();
        }
    }

    /**
     * Takes the beacon hardware for this screen: other monitoring is removed, old range notifiers
     * are dropped and a new bind starts ranging.
     */
    private void startBeacon() {

        //INFO: remove all monitoring since we dump all range notifier if any
        MFBeaconManager.getInstance().removeAllMonitoring();
        //INFO: update view
        this.updateView();
        // The application-wide manager is shared, so notifiers left by other code are removed
        // below to stop them seeing these ranging results.
        beaconManager = BeaconManager.getInstanceForApplication(this);
        //INFO: dump all range notifier if any
        for (RangeNotifier notifier : beaconManager.getRangingNotifiers()) {
            beaconManager.removeRangeNotifier(notifier);
        }
        // Layout with a match field at bytes 2–3, a 16-byte first identifier at 4–19, two 2-byte
        // identifiers at 20–21 and 22–23 and a power byte at 24; these three ids become uuid,
        // major and minor in getBeaconConfig.
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Binding is asynchronous; ranging only starts once onBeaconServiceConnect is called.
        beaconManager.bind(this);
    }

    /**
     * Sends every ranged beacon's identifiers to the config API, tagged with source type checkIn;
     * the reply goes to getBeaconConfigApi.
     */
    private void getBeaconConfig(Collection<Beacon> beacons) {
        GetBeaconConfig beaconApiRequest = new GetBeaconConfig(getBeaconConfigApi);
        //INFO: Prepare request
        JSONArray beaconObjectArray = new JSONArray();
        // Two ranged beacons give an array of two objects; a beacon whose identifier fails to
        // convert is left out and the rest are still sent.
        for (Beacon beacon : beacons) {

            try {
                JSONObject beaconObject = new JSONObject();
                beaconObject.put("uuid", beacon.getId1());
                beaconObject.put("major", beacon.getId2().toInt());
                beaconObject.put("minor", beacon.getId3().toInt());
                beaconObjectArray.put(beaconObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }catch (NullPointerException n){

            }
        }
        // With nothing to send, no request fires and the waiting flag stays false, so the next
        // ranging callback tries again.
        if(beaconObjectArray.length() > 0) {
            beaconApiRequest.addParam("beacons", beaconObjectArray);
            beaconApiRequest.addParam("sourceType", "checkIn");
            beaconApiRequest.fire();
            isWaifingForResponse = true;
        }

    }

    /**
     * Looks up full details for a location id; the reply goes to getLocationListener.
     */
    private void getLocation(long id) {
        LocationDetailRequest locationDetailRequest = new LocationDetailRequest(getLocationListener, id);
        locationDetailRequest.fire();
    }

    /**
     * Ranging stops when the screen leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopRanging();
    }

    /**
     * Stops ranging in each region currently ranged by beaconManager.
     */
    private void stopRanging() {
        try {
            for (Region region : beaconManager.getRangedRegions()) {
                try {
                    beaconManager.stopRangingBeaconsInRegion(region);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        } catch (NullPointerException n) {

        }
    }

    /**
     * Called after bind once the service is ready: it adds the notifier that starts the API
     * lookup, then starts ranging each stored region.
     */
    @Override
    public void onBeaconServiceConnect() {
        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                Log.d(TAG, "didRangeBeaconsInRegion");
                Log.d(TAG, beacons.toString());
                // Empty ranging results are ignored, and so is every result once a request is
                // pending.
                if (beacons.size() > 0 && !isWaifingForResponse) {
                    Log.d(TAG, "The first beacon I see is about " + beacons.iterator().next().getDistance() + " meters away.");
                    getBeaconConfig(beacons);
                }
            }
        });

        // Get all registered beacons from Realm DB
        RealmResults<BeaconRegion> regions = App.getRealmInstance().where(BeaconRegion.class).findAll();
        try {
            // Regions come from Realm, so only beacons matching a stored UUID, and major when one
            // is stored, are ranged.
            for (BeaconRegion reggion : regions) {

                Log.d(TAG, reggion.getUuid().toString());
                // A null major or minor in the Region matches any value; a region stored with
                // major 5 ranges every minor under major 5.
                Identifier major = null;
                if (reggion.getMajor() != null) {
                    Log.d(TAG,Integer.toString( reggion.getMajor()));
                    major = Identifier.fromInt(reggion.getMajor());
                }
                beaconManager.startRangingBeaconsInRegion(new Region(reggion.getName(), Identifier.parse(reggion.getUuid()), major, null));
            }

        } catch (RemoteException e) {    }
    }

    /**
     * A grant reruns initBeacons, which now passes the permission check; a denial or an empty
     * result, as when the request is cancelled, shows the settings message.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "coarse location permission granted");
                    initBeacons();
                } else {
                    requestForEnableLocation();
                }
                return;
            }
        }
    }

    /**
     * Shows a flash message whose button opens this app's system settings page, where location
     * permission can be granted.
     */
    private void requestForEnableLocation() {
        flashMessage.setTitleText(getResources().getString(R.string.location_permission_denied));
        flashMessage.hideButtonIcon();
        flashMessage.setButtonText(getString(R.string.open_settings));
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage flashMessage) {
                // Open setting
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The package-scheme URI makes the settings intent open the details page for this
                // app.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }
        });

        flashMessage.present();
    }

    /**
     * Reports only whether the GPS provider is on; a device with network location alone returns
     * false, and any exception also gives false.
     */
    public boolean checkLocationEnabledOrNot() {
        LocationManager lm = (LocationManager)
                getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled;
    }


    /**
     * Handles the reply to getBeaconConfig; all work is posted to the UI thread and skipped once
     * the activity is destroyed.
     */
    BaseApiClient.Listener getBeaconConfigApi = new BaseApiClient.Listener<ArrayList<BeaconConfig>>() {
        @Override
        public void onSuccessResponse(final BaseApiClient client, final ArrayList<BeaconConfig> clubList) {

            CheckInActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityDestroyed()) {
                        // Only the first config's location is used; an empty list sends no further
                        // request, so the pending 30 s timeout later shows the retry state.
                        if (clubList != null && !clubList.isEmpty()) {
                            getLocation(clubList.get(0).getLocationId());
                        }
                    }
                }
            });

        }

        @Override
        public void onErrorResponse(final BaseApiClient client, final MFResponseError error) {

            CheckInActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityDestroyed()) {
                        // handle error here
                        showDialog(error.getTitle(), error.getDescription());
                        // An API error is treated like a timeout: the not-found state with retry,
                        // which also unbinds the beacon service.
                        didExpireScanning = true;
                        updateView();
                    }
                }
            });

        }
    };

    /**
     * Stores the found location and its arrival time, which starts the CHECK_IN_EXPIRE_TIME window
     * for requesting a pass.
     */
    BaseApiClient.Listener getLocationListener = new BaseApiClient.Listener<Location>() {
        @Override
        public void onSuccessResponse(final BaseApiClient client, final Location location) {

            CheckInActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CheckInActivity.this.location = location;
                    // Taken on the UI thread when the location is stored, so the expiry window
                    // counts from when the user sees the welcome text.
                    lastCheckInTime = System.currentTimeMillis();
                    updateView();
                }
            });

        }

        @Override
        public void onErrorResponse(final BaseApiClient client, final MFResponseError error) {

            CheckInActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // As with a config error, a failed lookup shows the error and switches to the
                    // not-found state.
                    if (!isActivityDestroyed()) {
                        showDialog(error.getTitle(), error.getDescription());
                        didExpireScanning = true;
                        updateView();
                    }

                }
            });
        }
    };
}

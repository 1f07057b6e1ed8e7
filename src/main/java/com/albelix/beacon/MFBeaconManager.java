/*
 * Drives beacon-based notifications through the AltBeacon library: regions stored in Realm are
 * monitored through a RegionBootstrap, and this class receives its enter and exit callbacks.
 * Entering a region starts ranging. The first non-empty ranging result stops ranging and posts the
 * seen beacons to the server, and the ENTER events of the first returned config go to
 * triggerEvent. Exiting a region stops ranging, finds a logged ENTER event for that uuid and
 * major, fetches that beacon's config again and fires its LEAVE events. Both paths share the Realm
 * event log, which triggerEvent reads to hold back repeats within a refire window, and init must
 * run first because it sets the beaconManager field.
 */
package com.albelix.beacon;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.checkin.api.GetBeaconConfig;
import com.albelix.fcm.NotificationManager;
import com.albelix.myfitapplib.App;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LogManager;
import com.albelix.utils.ServerLogRequest;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MFBeaconManager implements BootstrapNotifier {

    private final static String TAG =  MFBeaconManager.class.getName();
    private boolean beaconProcessed;

    private HashMap<String, BeaconRegion> monitoredRegions = new HashMap<String, BeaconRegion>();
    private boolean isWaifingForResponse = false;
    BeaconManager beaconManager;
    private static  MFBeaconManager instance;
    /**
     * Null until startMonitoring finds a stored region, and null again after removeAllMonitoring.
     */
    public RegionBootstrap regionBootstrap;

    public static MFBeaconManager getInstance()
    {
        if(instance ==  null )
            instance = new MFBeaconManager();

        return instance;
    }

    public MFBeaconManager()
    {

    }

    public int getRegionCount()
    {
        // Counts the BeaconRegion rows stored in Realm, not the regions the library is currently
        // monitoring.
        Realm realm =  App.getRealmInstance();
        RealmResults<BeaconRegion> regions = realm.where(BeaconRegion.class).findAll();

        return regions.size();
    }


    //on region exit
    //1. get exisitng beacons
    //2. if found, get their details
    //3. scan leave events and fire
    private void processRegionLeave(Region region)
    {
        Realm realm =  App.getRealmInstance();

        try
        {
            Log.d(TAG, "Going to stop ranging");
            // If stopping ranging throws, the catch below skips the whole leave lookup.
            beaconManager.stopRangingBeaconsInRegion(region);

            String uuid = region.getId1().toString();

            // Logs store uuids lowercased, so the region's uuid is lowercased here to match them.
            RealmQuery<BeaconEventLog> query = realm.where(BeaconEventLog.class)
                    .equalTo("uuid",uuid.toLowerCase())
                    .equalTo("event", BeaconEvent.Event.ENTER.toString());

            // Filters by major only when the region has one; a region without a major matches
            // ENTER logs of any major under that uuid.
            if (region != null && region.getId2() != null) {
                query.equalTo("major", region.getId2().toInt());
            }

            RealmResults<BeaconEventLog> beaconEventLogs = query.findAll();

            Log.d(TAG, "Found " + beaconEventLogs.size() + " events for beacon");
            if (beaconEventLogs.size() > 0) {

                // Only the first matching log is used; its uuid, major and minor select the beacon
                // whose config is fetched.
                BeaconEventLog log = beaconEventLogs.get(0);

                BaseApiClient.Listener getBeaconConfigApi = new BaseApiClient.Listener<BeaconConfig>() {
                    @Override
                    public void onSuccessResponse(BaseApiClient request, BeaconConfig config) {
                        List<BeaconEvent> events = config.getEvents();

                        Log.d(TAG, "Found " + events.size() + " events assigned to beacon");

                        // Only LEAVE events fire here, and each goes through triggerEvent, so the
                        // refire window applies to leave events too.
                        for (BeaconEvent be : events) {

                            if (be.getEvent() == BeaconEvent.Event.LEAVE) {
                                triggerEvent(config, be);
                            }
                        }
                    }

                    @Override
                    public void onErrorResponse(BaseApiClient request, MFResponseError error) {

                    }

                };

                BeaconConfigRequest beaconConfigRequest = new BeaconConfigRequest(getBeaconConfigApi, log.getUuid(),
                        log.getMajor(), log.getMinor());
                beaconConfigRequest.fire();

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    //fires the event unless one with the same refire scope fired within the refire window, then logs it
    private void triggerEvent(BeaconConfig config, BeaconEvent be) {

        Realm realm = App.getRealmInstance();

        // Every log sharing the scope counts, whatever beacon it came from, so one scope can hold
        // back events across several beacons.
        RealmResults <BeaconEventLog> eventLogs =  realm.where(BeaconEventLog.class).
                equalTo("refireAfterScope", be.getRefireAfterScope()).findAll();
        Log.d(TAG, "Total " + eventLogs.size()  + " events logs found for refireAfterScope: " + be.getRefireAfterScope());

        Calendar c = Calendar.getInstance();
        //check if not already processed
        if(be.getRefireAfter() != null)
        {
            Log.d(TAG, "Refire after is set to: " + be.getRefireAfter() + " seconds");
            // The cutoff c becomes now minus refireAfter seconds. For example, with refireAfter
            // 3600 at 12:00, any log dated 11:00 or later holds the event back. Without
            // refireAfter, c stays at now, so only a log dated at or after this moment does.
            c.add(Calendar.SECOND, -be.getRefireAfter());
        }

        boolean suppress = false;


        //check currentEvents refire scope, if within refire frame, suppress events
        for(BeaconEventLog currentEvent: eventLogs)
        {
            if (currentEvent.getDatetime().getTime() >= c.getTimeInMillis()) {
                Log.d(TAG, "Event " + be.getEvent().toString() + " not going to fire as refire timeout is not hit: " + config.getUuid() + "|" + config.getMajor() + "|" + config.getMinor());
                suppress = true;
            }
        }



        //if no recent events, lets delete previous logs and fire a new notification
        if(!suppress)
        {
            // Deleting the old logs and adding the new one in a single transaction leaves exactly
            // one log for this scope, dated now, and the next check reads that log.
            realm.beginTransaction();
            eventLogs.deleteAllFromRealm();

            BeaconEventLog eventLog = new BeaconEventLog();
            eventLog.setRefireAfterScope(be.getRefireAfterScope());
            eventLog.setBeaconId(config.getId());
            eventLog.setLocationId(config.getLocationId());
            eventLog.setUuid(config.getUuid());
            eventLog.setMajor(config.getMajor());
            eventLog.setMinor(config.getMinor());
            eventLog.setEvent(be.getEvent());
            eventLog.setDatetime(new Date());

            realm.copyToRealm(eventLog);
            realm.commitTransaction();

            Log.d(TAG, "Going to fire " + be.getEvent().toString() + " event: " + config.getUuid() + "|" + config.getMajor() + "|" + config.getMinor());
            NotificationManager.sendNotification(be.getMessage(),be.getTitle(),be.getUrl(), EventSourceType.BEACON, String.valueOf(config.getId()), null , String.valueOf(config.getLocationId()));
        }


        ServerLogRequest.EventType eventType;
        KinesisEventLog.ServerLogEventType kinesisEventType;
        // Any event other than ENTER is reported as an exit.
        if (be.getEvent() == BeaconEvent.Event.ENTER) {
            eventType = ServerLogRequest.EventType.BEACON_ENTER;
            kinesisEventType = KinesisEventLog.ServerLogEventType.BEACON_ENTER;
        } else {
            eventType = ServerLogRequest.EventType.BEACON_EXIT;
            kinesisEventType = KinesisEventLog.ServerLogEventType.BEACON_EXIT;
        }

        String eventSuppression = null;
        // Held-back events are still reported to both logs and marked with this value; fired
        // events pass null.
        if (suppress) {
            eventSuppression = "SUPRESS";
        }

        LogManager.logEvent(eventType, null, null,
                EventSourceType.BEACON, String.valueOf(config.getId()), eventSuppression, String.valueOf(config.getLocationId()));

        // The Kinesis record carries the event type and source type in its header, a null source
        // id, and the location id in its body.
        KinesisEventLog kinesisEventLog = new KinesisEventLog();
        kinesisEventLog.addHeaderParam("eventType", kinesisEventType.getValue());
        kinesisEventLog.addHeaderParam("sourceTypeId", new Integer(EventSourceType.BEACON.getValue()));
        kinesisEventLog.addHeaderParam("sourceId", null);
        kinesisEventLog.addBodyParam("locationId", String.valueOf(config.getLocationId()));
        kinesisEventLog.save();
        kinesisEventLog.submit();


    }

    public  void init() {
        // Sets the field every other method uses; calling them before init leaves beaconManager
        // null.
        beaconManager = BeaconManager.getInstanceForApplication(App.instance());

        // Replaces all parsers with one layout: it matches bytes 2-3 against the given code, reads
        // three identifiers from bytes 4-19, 20-21 and 22-23 (used as uuid, major and minor), and
        // reads power from byte 24.
        beaconManager.getBeaconParsers().clear();
        beaconManager.getBeaconParsers().add(new BeaconParser().
                setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));

        // Clears the notifiers and stops monitoring every region already registered, so
        // startMonitoring then adds the stored regions back from an empty state.
        beaconManager.removeAllMonitorNotifiers();
        beaconManager.removeAllRangeNotifiers();

        for(Region r: beaconManager.getMonitoredRegions())
        {
            Log.d("MFBeaconManager ---", r.toString());
            try {
                beaconManager.stopMonitoringBeaconsInRegion(r);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        BeaconManager.setDebug(false);
        startMonitoring();

    }

    public void startMonitoring()
    {

        // Removes the earlier range notifiers so that repeated calls leave only the one added
        // below, and each ranging result is handled once.
        for (RangeNotifier rrr: beaconManager.getRangingNotifiers())
            beaconManager.removeRangeNotifier(rrr);

        beaconManager.addRangeNotifier(new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region) {
                // The first non-empty result stops ranging for that region, so one entry leads to
                // one config request; empty results leave ranging running.
                if (beacons.size() > 0) {
                    Log.i(TAG, "The first beacon I see is about " + beacons.iterator().next().getDistance() + " meters away.");

                    try {
                        beaconManager.stopRangingBeaconsInRegion(region);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    MFBeaconManager.this.getBeaconConfig(beacons);

                }
            }
        });

        Realm  realm = App.getRealmInstance();
        RealmResults<BeaconRegion> regions = realm.where(BeaconRegion.class).findAll();

        try
        {
            for (BeaconRegion eachRegion : regions) {

                Identifier id2 = null;
                Identifier id3 = null;
                if (eachRegion.getMajor() != null) {
                    id2 = Identifier.fromInt(eachRegion.getMajor());
                }


                Log.d(TAG, "assigning beacons");
                // The region id joins the uuid and the major, so a region with no major ends in
                // ".null". The minor identifier stays null, so any minor matches.
                Region region = new Region("com.albelix.myfitapp." + eachRegion.getUuid() + "." + eachRegion.getMajor(), Identifier.parse(eachRegion.getUuid()), id2, id3);

                // The bootstrap is built from the first region, and later regions are added to it;
                // this class is passed as the notifier that receives the enter and exit callbacks.
                if (regionBootstrap == null) {
                    regionBootstrap = new RegionBootstrap(this, region);
                } else {
                    regionBootstrap.addRegion(region);
                }
            }
        }catch (NullPointerException | IllegalStateException e)
        {

        }
    }

    public void removeAllMonitoring()
    {
        // The next startMonitoring call then builds a new bootstrap from the first stored region.
        if (regionBootstrap != null) {
            regionBootstrap.disable();
            regionBootstrap = null;
        }
    }



    private void getBeaconConfig(final Collection<Beacon> beacons)
    {
        GetBeaconConfig getBeaconConfig = new GetBeaconConfig(getBeaconConfigApi);
        JSONArray jsonArray = new JSONArray();

        // Each beacon becomes an object with uuid, major and minor. A beacon missing major or
        // minor throws NullPointerException in toInt and is left out.
        for (Beacon be : beacons) {
            try {
                JSONObject beaconObj = new JSONObject();
                beaconObj.put("uuid", be.getId1());
                beaconObj.put("major", be.getId2().toInt());
                beaconObj.put("minor", be.getId3().toInt());
                jsonArray.put(beaconObj);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {

            }

        }

        // The request goes out only if at least one beacon was encoded, and its response arrives
        // in getBeaconConfigApi.
        if(jsonArray.length() > 0) {
            getBeaconConfig.addParam("beacons", jsonArray);
            getBeaconConfig.addParam("sourceType", "checkIn");
            getBeaconConfig.fire();
            isWaifingForResponse = true;
        }
    }


    //when region is entered, startRanging to find targeted beacon by their uuid/major/minor
    //once beacon is found, they triggerEvent will be called
    @Override
    public void didEnterRegion(Region region) {
        Log.d(TAG, "didEnterRegion");
        Log.d(TAG, region.toString());
        try {
            // Ranging results for this region arrive in the range notifier registered in
            // startMonitoring.
            beaconManager.startRangingBeaconsInRegion(region);
        } catch (RemoteException e) {
            Log.d(TAG, "Can't start ranging");
        }
    }

    @Override
    public void didExitRegion(Region region) {
        Log.d(TAG, "didExitRegion");
        processRegionLeave(region);
    }

    @Override
    public void didDetermineStateForRegion(int i, Region region) {

    }

    @Override
    public Context getApplicationContext() {
        return App.instance();
    }

    /**
     * Handles the batch config response: only the first config is used, and only its ENTER events
     * fire, each through triggerEvent; errors are ignored.
     */
    BaseApiClient.Listener getBeaconConfigApi = new BaseApiClient.Listener<ArrayList<BeaconConfig>>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, ArrayList<BeaconConfig> beaconConfigs) {
            if(beaconConfigs != null && !beaconConfigs.isEmpty()) {
                BeaconConfig config = beaconConfigs.get(0);

                //TODO : fire all events?
                for (BeaconEvent be : config.getEvents()) {
                    MFBeaconManager.this.beaconProcessed = true;

                    if (be.getEvent() == BeaconEvent.Event.ENTER) {
                        Log.d(TAG, "Going to trigger enter event");
                        triggerEvent(config, be);

                    }
                }

            }
        }

        @Override
        public void onErrorResponse(BaseApiClient request, MFResponseError error) {

        }
    };
}

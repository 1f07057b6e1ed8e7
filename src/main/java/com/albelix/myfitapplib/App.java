/*
 * Sets up process-wide services when the application starts and exposes them through the static
 * instance. onCreate applies the saved language and installs a crash listener that adds app and
 * account details to each report. It then opens the encrypted Realm database after running
 * migrations, prepares fonts and the beacon manager, and decides whether a new session id is
 * needed. Finally it logs an app-start event, registers the activity lifecycle tracker, creates
 * notification channels and starts listening for connectivity changes. Later calls such as
 * getFont, getRealmInstance and updateUser rely on this setup, and the static throttle timestamp
 * shared by appActivityResumed and updateUser spans the whole process.
 */
package com.albelix.myfitapplib;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.albelix.IAP.InAppHelper;
import com.albelix.beacon.MFBeaconManager;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.model.gs.GSConfig;
import com.albelix.utils.ClubsMigration;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFMigration;
import com.albelix.utils.MFRealmMigration;
import com.albelix.utils.PendingTasksManager;
import com.albelix.utils.UserConsent;
import com.albelix.utils.UserModal;
import com.albelix.utils.Utils;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.crashes.AbstractCrashesListener;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.crashes.ingestion.models.ErrorAttachmentLog;
import com.microsoft.appcenter.crashes.model.ErrorReport;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import net.danlew.android.joda.JodaTimeAndroid;

import org.json.JSONObject;

public class App extends Application {
    /**
     * Set at the start of onCreate; until then instance() returns null, which attachBaseContext
     * uses to tell whether onCreate has run.
     */
    private static App self;
    private FontManager fontManager;
    private static final String TAG = App.class.getCanonicalName();
    private NetworkInfoReceiver networkInfoReceiver;
    /**
     * Seconds; updateUserTimeOutElapsed multiplies it by 1000 to compare it with millisecond
     * timestamps.
     */
    public static final int UPDATE_USER_TIMEOUT = 90;
    /**
     * Millisecond timestamp of the last user refresh; it starts at 0, so the first check after
     * launch always counts as elapsed.
     */
    private static long updateUserLastCalled;
    public static final String CONFIG = "CONFIG";

    /**
     * Held only in memory; null until setGsConfig is called.
     */
    private GSConfig gsConfig;

    static final int MSG_EXEC = 100;
    static final int MSG_CHECK = 200;
    static final int MSG_DISCONNECT = 300;
    public static App instance() {
        return self;
    }

    public static final Long APP_EVENT_TYPE_MODULE_OPEN = 1L;
    /**
     * Window in milliseconds (45 s) within which isAppOpenedImmediately treats a return as part of
     * the same session.
     */
    public static Long AppInBackgroundLimitTime = 45000L;

    /**
     * The timestamp is reset on every call, refresh or not, so resumes less than 90 s apart keep
     * postponing the refresh: resumes at 0 s (refresh), 60 s (skipped, timestamp moved to 60 s)
     * and 120 s (only 60 s elapsed, skipped again).
     */
    public void appActivityResumed() {
        if (updateUserTimeOutElapsed()) {
            Log.d(TAG, ">>>> updateUserLastCalled MORE than 90 sec ago, making updateUser call  ----------");
            setUpdateUserLastCalled();
            updateUser();
        } else {
            Log.d(TAG, ">>>> updateUserLastCalled LESS than 90 sec ago, NOT making updateUser call");
        }
        setUpdateUserLastCalled();
    }

    /**
     * Example: last call at 1 000 000 ms and now 1 091 000 ms gives 91 000 > 90 000, so true;
     * exactly 90 000 ms is still false.
     */
    private boolean updateUserTimeOutElapsed() {
        return ((System.currentTimeMillis() - updateUserLastCalled) > (UPDATE_USER_TIMEOUT * 1000));
    }

    private void setUpdateUserLastCalled() {
        updateUserLastCalled = System.currentTimeMillis();
    }

    /**
     * Returns the versionName from the package manager, or an empty string if the package lookup
     * fails.
     */
    public String getVersion() {
        String version="";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }


    /**
     * Same lookup as getVersion but returns the integer versionCode as text, for example "42"; the
     * crash attachment uses it as appVer.
     */
    public String getVersionCode() {
        String  versionCode="";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = Integer.toString(pInfo.versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Returns the label shown for the application, or an empty string if the lookup fails.
     */
    public String getAppName() {
        String versionCode="";
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo info = null;
            info = pm.getApplicationInfo(getPackageName(), 0);
            versionCode = String.valueOf(info.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;

    }

    private MFBeaconManager beaconManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Published first so that the steps below, including the Realm configuration that calls
        // App.instance(), can reach the instance.
        self = this;


        // The chosen language is applied only when one was saved; otherwise the system locale
        // stays in effect.
        if (Config.getInstance().getSelectedLanguage() != null) {
            Config.getInstance().setLocale(this);
        }
        // Joda-Time needs its time-zone data initialised with a context before date code runs.
        JodaTimeAndroid.init(this);

        // Registered before AppCenter.start so the callbacks are in place when Crashes begins
        // processing reports.
        Crashes.setListener(new AbstractCrashesListener() {
            @Override
            public void onBeforeSending(ErrorReport errorReport) {
                // Before a report is sent, the crash is also logged and submitted as an APP_CRASH
                // event through handleUncaughtException.
                handleUncaughtException(errorReport);
            }
           @Override
           public Iterable<ErrorAttachmentLog> getErrorAttachments(ErrorReport report) {
               // Builds a JSON text attachment of package, app, version, account and club
               // identifiers; an exception part way through is caught and leaves the keys already
               // added.
               JSONObject obj=new JSONObject();
               try
               {
                   obj.put("bundleName",App.this.getPackageName());
                   obj.put("uuid",Config.getUUID());
                   obj.put("appid",Config.getAppId());
                   obj.put("app",Config.getAppIdentifier());
                   obj.put("appVer",App.this.getVersionCode());
                   AppUser mfuser=AppUser.getMFUserForCurrentAccount();
                   String accountId=Config.getCurrentAccountId();

                   AppUser externalUser=AppUser.getFirstExternalUserForCurrentAccount();
                   String slAppInstallationId=Config.getSLAppInstallationId();

                   // User, account and external identity keys appear only when present, while
                   // slAppInstallationId is always written and falls back to an empty string.
                   if(mfuser!=null)
                       obj.put("userId",mfuser.getMemberId());
                   if(accountId!=null)
                       obj.put("accountId",accountId);
                   if(externalUser!=null)
                       obj.put("externalIdentityId",externalUser.getMemberId());
                   if(slAppInstallationId!=null)
                       obj.put("slAppInstallationId",slAppInstallationId);
                   else
                       obj.put("slAppInstallationId","");

                   obj.put("clubId",new Integer(Config.getInstance().getDefaultClubId()));
                   if(Config.getInstance().getAppInstallationId()!=null)
                       obj.put("appInstallationId", Config.getInstance().getAppInstallationId());


               }catch (Exception e)
               {
                   e.printStackTrace();
               }
               ErrorAttachmentLog firstLog = ErrorAttachmentLog.attachmentWithText(obj.toString(), "AppInfo.txt");
               // The launcher icon is sent as a second attachment, JPEG-compressed at quality 100.
               Bitmap bitmap= BitmapFactory.decodeResource(App.this.getApplicationContext().getResources(), R.drawable.icon);
               ByteArrayOutputStream stream = new ByteArrayOutputStream();
               bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

               ErrorAttachmentLog secondLog = ErrorAttachmentLog.attachmentWithBinary(stream.toByteArray(),"ic_launcher.jpeg", "image/jpeg");
               return Arrays.asList(firstLog,secondLog);
           }

        });
      // The package name is used as the AppCenter user id for crash reports.
      AppCenter.start(this, "YOUR_APP_CENTER_APP_SECRET",
            Crashes.class);
      AppCenter.setUserId(getPackageName());

        // Realm.init runs before MFMigration.migrate and before the default configuration is set,
        // so both happen on an initialised Realm.
        Realm.init(this);

        MFMigration.migrate();

        // Every later Realm.getDefaultInstance(), including getRealmInstance, opens this encrypted
        // database named com.myfitapp.realm, upgraded through MFRealmMigration.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .schemaVersion(12) // Must be bumped when the schema changes
                .migration(new MFRealmMigration()) // Migration to run
                .name("com.myfitapp.realm")
                .encryptionKey(Utils.getKey(App.instance()))
                .build());

        ClubsMigration.migrate();

        InAppHelper.updatePendingTransactions();

        Preferences.updateAttempt(getApplicationContext());
        // Fonts are loaded lazily by getFont; this only creates the empty cache.
        this.fontManager = new FontManager(this);
        MFBeaconManager.getInstance().init();

        final JSONObject obj=new JSONObject();
        try
        {
            obj.put("bundleName",(this.getPackageName()));
            obj.put("uuid",Config.getUUID());
            obj.put("appid",Config.getAppId());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // A new session id is created only when the last close and the last session creation are
        // both more than 45 s old; see isAppOpenedImmediately.
        if(!isAppOpenedImmediately())
            Config.getInstance().setSessionGUID();
        // Logged on every process start, whatever the session decision above.
        sendAppStartEvent();

        registerActivityLifecycleCallbacks(new AppLifecycleTracker());
        // After 10 000 ms on a Handler created on the main thread, a UserConsent request is fired
        // if Config still marks consent as dirty.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(Config.getInstance().getUserConsentDirty())
                    new UserConsent(null).fire();

            }
        },10000);

        // On Android 8 and later, channels must exist before notifications can be posted to them.
        createNotificationChannel();

        // Receives CONNECTIVITY_ACTION broadcasts for the life of the process; see
        // NetworkInfoReceiver.
        networkInfoReceiver = new NetworkInfoReceiver(getApplicationContext());
        getApplicationContext().registerReceiver(networkInfoReceiver,new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (Config.getInstance().getSelectedLanguage() != null) {
            Config.getInstance().setLocale(this);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        if (App.instance() != null)
            super.attachBaseContext(Config.getInstance().setLocale(base));
        else
            super.attachBaseContext(base);

    }

    /**
     * Returns the user-visible release string, for example "13", not the SDK level.
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return release;
    }

    public static MFBeaconManager getBeaconManager() {
        return self.beaconManager;
    }

    public Typeface getFont(String name) {
        return fontManager.getFont(name);
    }

    /**
     * Fires the user refresh request and restarts the 90-second throttle, so a direct call also
     * delays the next refresh from appActivityResumed.
     */
    public void updateUser() {
        new UserModal(null).fire();
        setUpdateUserLastCalled();
    }

    /**
     * Joins language and country with an underscore, for example "en_US"; a default locale without
     * a country gives a trailing underscore, such as "en_".
     */
    public String getLocale(){
       return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public GSConfig getGsConfig() {
        return gsConfig;
    }

    public void setGsConfig(GSConfig gsConfig) {
        this.gsConfig = gsConfig;
    }

    /**
     * Uses the default configuration set in onCreate; as with any Realm.getDefaultInstance() call,
     * the caller must close the returned instance.
     */
    public static Realm getRealmInstance() {
        return Realm.getDefaultInstance();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    /**
     * Records an APP_START event with a null sourceId; it is saved but not submitted here, unlike
     * the crash and app-open events.
     */
    public void sendAppStartEvent() {
        final KinesisEventLog logEvent = new KinesisEventLog();
        logEvent.addHeaderParam("sourceTypeId", new Integer(EventSourceType.NATURAL.getValue()));
        logEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.APP_START.getValue());
        logEvent.addHeaderParam("sourceId", null);
        logEvent.save();
    }
    /**
     * Creates two high-importance, badge-showing channels, NEWS and PERSONAL_COMM, only on API 26
     * and later where NotificationChannel exists; creating an existing id again only updates its
     * name and description.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString( R.string.default_channel_name);
            String descriptionText = getString(R.string.default_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("NEWS", name, importance);
            channel.setDescription(descriptionText);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            channel.setShowBadge(true);
            notificationManager.createNotificationChannel( channel);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mManager = getSystemService(NotificationManager.class);
            String name = getString( R.string.personal_comm_channel_name);
            String description = getString( R.string.personal_comm_channel_description);
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel=null;

                mChannel = new NotificationChannel("PERSONAL_COMM", name, importance);
                mChannel.setDescription(description);
                mChannel.setShowBadge(true);
                mManager.createNotificationChannel(mChannel);

        }

    }

    // True if the app was closed, or the session was created, within AppInBackgroundLimitTime
    public boolean isAppOpenedImmediately()
    {
        Long closeTime= Config.getInstance().getAppCloseTime();
        Long sessionCreationTime= Config.getInstance().getGUIDSetTime();
        Date curDate=new Date();
        // Example: a close 30 000 ms ago gives 30 000 <= 45 000, so true even if the session id is
        // hours old; a close and a session creation both over 45 000 ms ago give false.
        Long diffCloseTime=curDate.getTime()-closeTime;
        Long diffSessionCreationTime=curDate.getTime()-sessionCreationTime;
        if(diffCloseTime<=AppInBackgroundLimitTime || diffSessionCreationTime<=AppInBackgroundLimitTime )
            return true;
        else
            return false;
    }

     /**
      * Builds an APP_CRASH event whose body carries the full stack trace, the report id and the
      * error time, then saves and submits it at once while the report is being sent.
      */
     public void handleUncaughtException (ErrorReport errorReport) {

        final KinesisEventLog logEvent = new KinesisEventLog();
        logEvent.addHeaderParam("sourceTypeId", new Integer(EventSourceType.NATURAL.getValue()));
        logEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.APP_CRASH.getValue());
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // Printing into a StringWriter turns the throwable, with its causes, into one string.
        errorReport.getThrowable().printStackTrace(printWriter);
        String stacktrace = stringWriter.toString();
        logEvent.addBodyParam("crashLog",stacktrace);
        logEvent.addBodyParam("crashId",errorReport.getId());
        logEvent.addBodyParam("appErrorTime",errorReport.getAppErrorTime());
        logEvent.save();
        logEvent.submit();

    }
    /**
     * Runs pending tasks whenever a connectivity broadcast finds an active, connected network; a
     * disconnect is only logged.
     */
    static class NetworkInfoReceiver extends BroadcastReceiver {

        private final ConnectivityManager connManager;

        public NetworkInfoReceiver(Context context) {
            // The service is looked up once at construction and reused for every broadcast.
            connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                final boolean isConnected = isNetworkConnected();
                if (isConnected) {
                    PendingTasksManager.getInstance().run(context);
                }
                Log.d("NetworkInfoReceiver", Boolean.toString(isConnected));
            }
        }

        boolean isNetworkConnected() {
            final NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
            // A null active network counts as disconnected.
            return (activeNetworkInfo != null) && (activeNetworkInfo.isConnected());
        }
    }
}

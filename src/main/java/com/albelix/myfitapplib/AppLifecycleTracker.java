/*
 * Tracks whether any of the app's activities is visible by counting started and stopped
 * activities: going from none to one is treated as entering the foreground, and from one to none
 * as going to the background. On entering the foreground it refreshes the session id when needed,
 * resets AppSync clients and conversation notifications, and restarts the message subscription. It
 * also logs an app-open event, syncs the configuration if it has expired and runs pending tasks
 * after a pause longer than 10 s. On going to the background it logs an app-close event with the
 * time spent in the foreground and records the close time that App.isAppOpenedImmediately reads on
 * the next start.
 */
package com.albelix.myfitapplib;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.config.ConfigSync;
import com.albelix.utils.AppSyncClientFactory;
import com.albelix.utils.AppSyncConversationMessageProvider;
import com.albelix.utils.AppSyncDataProvider;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.NetworkUtils;
import com.albelix.utils.PendingTasksManager;

public class AppLifecycleTracker implements Application.ActivityLifecycleCallbacks
{
    /**
     * Number of activities between start and stop; Android starts the next activity before
     * stopping the previous one, so moving between screens goes 1 to 2 to 1 and never reaches 0.
     */
    private int numStarted = 0;
    /**
     * Time of the last foreground entry; the close event's duration is measured from it.
     */
    private long userEnteredTime;
    /**
     * Stays 0 until the first pause, which skips the pending-task check on the first foreground
     * entry.
     */
    private long lastPausedTime = 0;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
    }

    @Override
    public void onActivityStarted(Activity activity)
    {
        if (numStarted == 0) {
            // app went to foreground
            Log.d("AppLifecycleTracker", "onActivityStarted");
            userEnteredTime = System.currentTimeMillis();
            // Same 45-second session rule as App.onCreate, so a quick return keeps the current
            // session id.
            if(!App.instance().isAppOpenedImmediately())
                Config.getInstance().setSessionGUID();
            AppSyncClientFactory.clear();
            AppSyncDataProvider.getInstance().clear();
            Config.getInstance().clearAllConversationNotification();
            NotificationManager mNotificationManager=(NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(237);
            AppSyncConversationMessageProvider.getInstance().restartSubscription();

            sendAppOpenEvent();

            syncAppConfig();

            // Example: paused at 100 000 ms and started again at 112 000 ms gives 12 000 > 10 000,
            // so pending tasks run; a return after 8 000 ms does not run them.
            if (lastPausedTime != 0) {
                final long diff = System.currentTimeMillis() - lastPausedTime;
                Log.d("AppLifecycleTracker", Long.toString(diff));
                if (diff > 10_000) {
                    PendingTasksManager.getInstance().run(activity);
                }
            }
        }
        numStarted++;
    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        Log.d("AppLifecycleTracker", "onActivityResumed");
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        Log.d("AppLifecycleTracker", "onActivityPaused");
        // Updated on every pause, including moves between the app's own screens, so the check in
        // onActivityStarted measures from the last pause of any activity.
        lastPausedTime = System.currentTimeMillis();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.d("AppLifecycleTracker", "onActivityStopped");
        numStarted--;
        if (numStarted == 0) {
            // app went to background
            sendAppCloseEvent(System.currentTimeMillis() -userEnteredTime);
            // Recorded after the close event so that a return within 45 s is seen as the same
            // session.
            Config.getInstance().setAppCloseTime();

        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("AppLifecycleTracker", "onActivityDestroyed");
    }

    public void sendAppOpenEvent()
    {
        final KinesisEventLog logEvent = new KinesisEventLog();
        logEvent.addHeaderParam("sourceTypeId", new Integer(EventSourceType.NATURAL.getValue()));
        logEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.APP_OPEN.getValue());
        logEvent.save();
        logEvent.submit();
    }

    /**
     * The close event is saved but not submitted here, unlike the open event.
     */
    public void sendAppCloseEvent(long elapsedTime)
    {
        final KinesisEventLog logEvent = new KinesisEventLog();
        logEvent.addHeaderParam("sourceTypeId", new Integer(EventSourceType.NATURAL.getValue()));
        logEvent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.APP_CLOSE.getValue());
        logEvent.addHeaderParam("duration", elapsedTime);
        logEvent.save();
    }

    /**
     * Nothing is requested when the config has not expired or no network is available; on failure,
     * updateConfigLastSync is still called when an active club exists, and a successful response
     * needs no handling here.
     */
    public void syncAppConfig()
    {
        if (Config.getInstance().didExpireConfig()) {
            if (NetworkUtils.isNetworkAvailable()) {
                new ConfigSync(new BaseApiClient.Listener<Config>() {
                    @Override
                    public void onErrorResponse(BaseApiClient request, MFResponseError error)
                    {
                        if(Config.getInstance().getActiveClub() != null) {
                            Config.getInstance().updateConfigLastSync();
                        }

                    }

                    @Override
                    public void onSuccessResponse(BaseApiClient request, Config res) {}
                }).fire();
            }
        }
    }
}

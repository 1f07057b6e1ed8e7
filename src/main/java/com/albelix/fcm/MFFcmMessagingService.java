/*
 * Handles Firebase Cloud Messaging token refreshes and incoming push messages. On a new token it
 * saves the token in a private preferences file, updates the user, subscribes to the global topic
 * and starts an SNS endpoint task. If any step fails, it clears the stored id and sets the next
 * attempt at least a minute ahead. An incoming message is merged from its notification and data
 * payloads into an MFNotification. A conversation link also records the message in Config and logs
 * a received event. The result is then either logged as a failed push or passed to
 * NotificationManager.sendNotification. Static helpers read and write the registration state kept
 * in that preferences file.
 */
package com.albelix.fcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFRouter;
import com.albelix.utils.SourceInfo;
import com.shockwave.pdfium.R;

import java.io.IOException;

public class MFFcmMessagingService extends FirebaseMessagingService {

    private static final String TAG = MFFcmMessagingService.class.getSimpleName();
    protected static final String PREFS_FILE   = "push_notification.xml";
    protected static final String PREFS_PUSH_REG_ID       = "push_registration_id";
    protected static final String PREFS_PUSH_REG_NEXT_ATTEMPT        = "push_registration_next_attempt";
    protected static final String PREFS_PUSH_LAST_REG        = "push_last_registration";
    private static final long REG_BACKOFF_MINWAIT = 60000; // registration backoff is at least this many milliseconds
    /**
     * 30 * 24 * 3600 = 2,592,000 seconds, which is thirty days.
     */
    private static final long REG_FORCE_REFRESH_AFTER_SECS = 30L * 24L * 3600L;
    private static final String[] TOPICS = { "global" };

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The order matters. sendRegistrationToServer must save the token before awsSNSUpdate
        // reads it back from preferences, or the SNS step returns early.
        try {
            sendRegistrationToServer(s);
            subscribeTopics(s);
            awsSNSUpdate();
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();

        } catch (Exception e) {
            // Any exception from the steps above ends up here. The "sentTokenToServer" flag is set
            // to false, the stored id is removed, and the next attempt is set to now plus
            // REG_BACKOFF_MINWAIT (60000 ms).
            Log.d("", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
            clearPushRegistrationId();
            setPushRegistrationRetryNotBefore(REG_BACKOFF_MINWAIT);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MFFcmMessagingService", "onMessageReceived");

        MFNotification notification = new MFNotification();

        // Values from the notification payload take precedence. The data payload only fills fields
        // that are still null afterwards.
        if ( remoteMessage.getNotification() != null) {
            Log.d("MFFcmMessagingService", remoteMessage.getNotification().toString());

            notification.setTitle(remoteMessage.getNotification().getTitle());
            notification.setBody(remoteMessage.getNotification().getBody());
        }

        if (remoteMessage.getData() != null) {
            Log.d("MFFcmMessagingService", "Has Data");

            notification.setData(remoteMessage.getData());

            String link = remoteMessage.getData().get("link");

            // The body falls back to the data "message" entry. The title falls back to "prefix",
            // but only when that entry exists.
            if (notification.getBody() == null) {
                notification.setBody(remoteMessage.getData().get("message"));
            }

            if (notification.getTitle() == null) {
                String prefix = remoteMessage.getData().get("prefix");
                if ( prefix != null ) {
                    notification.setTitle(prefix);
                }
            }

            notification.setLink(link);
            notification.setMrid(remoteMessage.getData().get("mrid"));

            // "link" wins over "url". For example, data with only "url" = "x" gives the link "x".
            if(notification.getLink() == null){
                notification.setLink(remoteMessage.getData().get("url"));
            }

            if ( notification.getLink() != null ) {

                Uri parsedURI =  Uri.parse(notification.getLink());

                String routeAction = parsedURI.getHost();
                String moduleId = MFRouter.getModuleIdFromPathComponent(parsedURI);

                // The host is compared without regard to case, so a host of "Conversations" also
                // matches.
                if ( routeAction != null && routeAction.toLowerCase().equals("conversations")) {
                    String dataTitle = remoteMessage.getData().get("title");
                    String messageBody = remoteMessage.getData().get("message");

                    // For conversation pushes, the data "title" replaces any title set earlier,
                    // including one from the notification payload.
                    if ((dataTitle) != null) {
                        notification.setTitle(dataTitle);
                    }

                    String badgeString = remoteMessage.getData().get("badge");
                    if (badgeString != null) {
                        notification.setBadge(Integer.parseInt(badgeString));
                    }
                    // This stores the raw data title and message, not the notification fields that
                    // may have been filled by fallbacks. NotificationManager builds its inbox
                    // lines from Config's conversation notification list.
                    Config.getInstance().addConversationNotification(moduleId,dataTitle,messageBody);
                    sendConversationPushRecivedEvent(notification);
                }
            }
        }

        // A message that fails isAValidMessage is only logged as a failed push and is never shown.
        if (!notification.isAValidMessage()) {
            sendPushFailedEvent(notification);
            return;
        }

        // The app-name default is applied after validation, so validation sees the title exactly
        // as received.
        if ( notification.getTitle() == null ) {
            notification.setTitle(getResources().getString(R.string.app_name));
        }

        NotificationManager.sendNotification(this, notification, new SourceInfo(3, notification.getMrid()));
    }

    public void sendPushFailedEvent(MFNotification notification) {
        KinesisEventLog eventLog = new KinesisEventLog();
        eventLog.addHeaderParam("sourceTypeId", EventSourceType.PUSH_MESSAGE.getValue());
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PUSH_OPEN_FAILED.getValue());

        // these could be null....
        try {
            // A failure while reading or adding the id does not stop the event. The payload is
            // still added, and the event is saved and submitted.
            eventLog.addHeaderParam("sourceId", notification.getMrid());
        } catch (Exception ignored) { }

        // The whole notification is serialised with toJSON into the payload header.
        eventLog.addHeaderParam("payload", notification.toJSON());
        eventLog.save();
        eventLog.submit();
    }

    /**
     * Builds the same event shape as sendPushFailedEvent, with a different event type.
     */
    public void sendConversationPushRecivedEvent(MFNotification notification) {
        KinesisEventLog eventLog = new KinesisEventLog();
        eventLog.addHeaderParam("sourceTypeId", EventSourceType.PUSH_MESSAGE.getValue());
        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.PC_NOTIFICATION_RECEIVED.getValue());

        // these could be null....
        try {
            eventLog.addHeaderParam("sourceId", notification.getMrid());
        } catch (Exception ignored) { }

        eventLog.addHeaderParam("payload", notification.toJSON());
        eventLog.save();
        eventLog.submit();
    }

    private void sendRegistrationToServer(String token) {
        Context context = App.instance();
        // The token is written first so that the user update and the later awsSNSUpdate see the
        // new id.
        setPushRegistrationId(context, token);
        App.instance().updateUser();
    }

    private void subscribeTopics(String token) throws IOException {
        for (String topic : TOPICS) {
            // Subscribes once per TOPICS entry, with "/topics/" in front of each name, here
            // "/topics/global".
            FirebaseMessaging.getInstance().subscribeToTopic("/topics/" + topic);
        }
    }

    public void awsSNSUpdate(){
        String pushRegistrationId = getPushRegistrationId();
        // A null or empty id means there is no registration, so no endpoint task is started.
        if (pushRegistrationId == null || pushRegistrationId.length() <= 0)
            return;

        final AWSCreateEndpointTask awsCreateEndpointTask = new AWSCreateEndpointTask(this);
        // The id is passed to execute as its single argument, inside a one-element array.
        final String[] tokenList = new String[1];
        tokenList[0] = pushRegistrationId ;

        awsCreateEndpointTask.execute(tokenList);
    }

    /**
     * Store the current push notification registration ID. Variation that saves prefs.
     * @param context caller context
     * @param pushRegistrationId registration ID
     */
    public static void setPushRegistrationId(Context context, String pushRegistrationId) {
        // A first-time or changed id clears the stored SNS endpoint ARN, so no ARN tied to the old
        // token is kept. An unchanged id keeps the ARN.
        String currentPushRegistrationId = getPushRegistrationId();
        if (currentPushRegistrationId == null || !currentPushRegistrationId.equals(pushRegistrationId))
            Config.getInstance().setEndPointArnForSNS(null);

        SharedPreferences.Editor ed;
        ed = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        ed.putString(PREFS_PUSH_REG_ID, pushRegistrationId);
        // The retry time is reset to 0 and the registration time is stamped in milliseconds.
        // commit writes synchronously, so the id can be read as soon as this returns.
        ed.putLong(PREFS_PUSH_REG_NEXT_ATTEMPT, 0);
        ed.putLong(PREFS_PUSH_LAST_REG, System.currentTimeMillis());
        ed.commit();
    }

    /**
     * Writes the same three values as setPushRegistrationId but leaves the SNS endpoint ARN
     * untouched.
     */
    public static void setPushRegistrationForTesting(Context context, String pushRegistrationId) {
        SharedPreferences.Editor ed;
        ed = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        ed.putString(PREFS_PUSH_REG_ID, pushRegistrationId);
        ed.putLong(PREFS_PUSH_REG_NEXT_ATTEMPT, 0);
        ed.putLong(PREFS_PUSH_LAST_REG, System.currentTimeMillis());
        ed.commit();
    }

    static void clearPushRegistrationId() {
        SharedPreferences.Editor ed;
        ed = App.instance().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        // On Android preferences, putting null removes the key, so getPushRegistrationId returns
        // null afterwards.
        ed.putString(PREFS_PUSH_REG_ID, null);
        ed.commit();
    }

    /**
     * Get the current push notification registration ID. May be null.
     * @return push registration ID
     *
     */
    public static String getPushRegistrationId() {
        // Reads through App.instance() rather than a passed context, so static callers need no
        // context once the App instance exists.
        return App.instance().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getString(PREFS_PUSH_REG_ID, null);
    }

    static void setPushRegistrationRetryNotBefore(long offsetFromCurrentTime ) {
        SharedPreferences.Editor ed;
        ed = App.instance().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit();
        // Stores an absolute time. For example, a current time of 1,000,000 ms plus 60000 gives
        // 1,060,000.
        ed.putLong(PREFS_PUSH_REG_NEXT_ATTEMPT, System.currentTimeMillis() + offsetFromCurrentTime);
        ed.commit();
    }
}

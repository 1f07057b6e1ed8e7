/*
 * Builds and posts system notifications for the app. The string-based overloads all lead into the
 * seven-argument sendNotification, which opens ModuleLoaderActivity with the deep link and source
 * details when tapped. The MFNotification overload routes by the link's host. Conversation links
 * get a back stack from MFRouter, the personal channel, an inbox of recent messages and one fixed,
 * replaceable notification id. Other links open ModuleLoaderActivity on the default channel with a
 * new id each time. A shared atomic counter supplies both PendingIntent request codes and
 * notification ids.
 */
package com.albelix.fcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;

import com.albelix.config.Config;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.splash.ModuleLoaderActivity;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.LogManager;
import com.albelix.utils.MFRouter;
import com.albelix.utils.SourceInfo;
import com.shockwave.pdfium.R;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.parceler.Parcels;

public class NotificationManager {

    /**
     * The channel used for every notification that is not a conversation.
     */
    public static final String DEFAULT_CHANNEL_ID = "NEWS";

    /**
     * Each incrementAndGet returns a new value, even across threads, so request codes and ids do
     * not repeat while the process runs.
     */
    private static final AtomicInteger notificationId = new AtomicInteger(0);
    private final static String TAG = NotificationManager.class.getName();
    public static final String PERSONAL_COMM_CHANNEL_ID = "PERSONAL_COMM";

    /**
     * The shorter overloads pass null for the missing source id and metadata.
     */
    public static void sendNotification(String message, String title, String deeplinkUrl, EventSourceType sourceType) {
        sendNotification(message, title, deeplinkUrl, sourceType, null, null, null) ;
    }

    public static void sendNotification(String message, String title, String deeplinkUrl, EventSourceType sourceType, String sourceId) {
        sendNotification(message, title, deeplinkUrl, sourceType, sourceId, null, null) ;
    }

    public static void sendNotification(String message, String title, String deeplinkUrl, EventSourceType sourceType, String sourceId, String meta1, String meta2) {
        Log.d(TAG, "Going to display notification to device");
        Log.d(TAG, "Title: " + title);
        Log.d(TAG, "Message: " + message);
        Log.d(TAG, "URL: " + deeplinkUrl);

        Intent intent = new Intent(App.instance(), ModuleLoaderActivity.class);
        intent.putExtra("DEEP_LINK_PARCEL_KEY", deeplinkUrl);
        intent.putExtra(EventSourceType.PARCEL_KEY, Parcels.wrap(sourceType));

        if (sourceId != null) {
            intent.putExtra(LogManager.SOURCE_ID_PARCEL_KEY, sourceId);
        }
        if (meta1 != null) {
            intent.putExtra(LogManager.META1_PARCEL_KEY, meta1);
        }
        if (meta2 != null) {
            intent.putExtra(LogManager.META2_PARCEL_KEY, meta2);
        }

        SourceInfo sourceInfo = new SourceInfo();
        sourceInfo.setSourceId(sourceId);
        sourceInfo.setMeta1(meta1);
        sourceInfo.setMeta2(meta2);
        sourceInfo.setSourceType(sourceType.getValue());
        // Source details travel twice: as separate extras, and as one Parceler-wrapped SourceInfo.
        intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each call takes two counter values. For example, the first call uses request code 1 here
        // and notification id 2 below. FLAG_ONE_SHOT lets the intent fire once, and
        // FLAG_CANCEL_CURRENT replaces any existing intent with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(App.instance(), notificationId.incrementAndGet(), intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_CANCEL_CURRENT);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        Notification.Builder notificationBuilder = new Notification.Builder(App.instance())
                .setSmallIcon(com.albelix.factorgym.R.drawable.ic_chat_white_18dp)
                .setLargeIcon(BitmapFactory.decodeResource(
                        App.instance().getResources(), com.albelix.factorgym.R.drawable.icon))
                .setContentTitle(App.instance().getResources().getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);
        // The app name set above stays as the title only when the given title is empty.
        if (!title.isEmpty()) {
            notificationBuilder.setContentTitle(title);
        }

        // Notification channels exist only from API 26 (O), so older versions skip this step.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            notificationBuilder.setChannelId(NotificationManager.DEFAULT_CHANNEL_ID);
        }

        android.app.NotificationManager notificationManager = (android.app.NotificationManager) App.instance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId.incrementAndGet(), notificationBuilder.build());
    }

    public static void sendNotification(Context context, MFNotification notification, SourceInfo sourceInfo) {

        MFRouter.MFRouterAction  routeAction = null;

        if ( notification.getLink() != null ) {
            Uri parsedURI =  Uri.parse(notification.getLink());
            // The link's host becomes the router action. Without a link the action stays null, and
            // the default branch below is taken.
            routeAction = MFRouter.MFRouterAction.fromString(parsedURI.getHost());
        }

        TaskStackBuilder parentStackBuilder  = TaskStackBuilder.create(context);
        String channelId = DEFAULT_CHANNEL_ID;


        if ( routeAction != null && routeAction == MFRouter.MFRouterAction.Conversations ) {

            channelId = PERSONAL_COMM_CHANNEL_ID;

            DeepLinkInfo deepLinkInfo = new DeepLinkInfo(notification.getLink());
            Module module = new Module(Module.ModuleType.PERSONAL_COMM);
            // MFRouter supplies the intents for a PERSONAL_COMM module and this deep link. Each
            // intent is added, with its parents, to the stack that a tap opens.
            ArrayList<Intent> parentIntentList = MFRouter.getActivities(context, module, deepLinkInfo , null, true);

            for (Intent parentIntent : parentIntentList) {
                parentIntent.putExtra("SOURCE_TYPE", sourceInfo.getSourceType());
                parentIntent.putExtra("SOURCE_ID", sourceInfo.getSourceId());
                // Each intent keeps the source type and id added above but loses its deep link and
                // module parcels.
                parentIntent.removeExtra("DeepLinkInfo_PARCEL_KEY");
                parentIntent.removeExtra("Module_PARCEL_KEY");
                parentStackBuilder .addNextIntentWithParentStack(parentIntent);
            }
        } else {
            Intent intent = new Intent(context, ModuleLoaderActivity.class);
            intent.putExtra("DEEP_LINK_PARCEL_KEY", notification.getLink());
            if (sourceInfo != null) {
              intent.putExtra("SOURCE_TYPE", sourceInfo.getSourceType());
              intent.putExtra("SOURCE_ID", sourceInfo.getSourceId());
            }
            // CLEAR_TOP together with SINGLE_TOP reuses a running ModuleLoaderActivity at the top
            // of the stack instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
            parentStackBuilder.addNextIntentWithParentStack(intent);
        }


        // Conversations always use request code 0, so with FLAG_UPDATE_CURRENT the same
        // PendingIntent is refreshed with the newest extras. Other routes take a new counter value
        // and get their own intent.
        PendingIntent resultPendingIntent = parentStackBuilder.getPendingIntent(
                routeAction == MFRouter.MFRouterAction.Conversations ? 0 : notificationId.incrementAndGet(),
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

       NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(com.albelix.factorgym.R.drawable.ic_chat_white_18dp)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.albelix.factorgym.R.drawable.icon))
                .setContentTitle(App.instance().getResources().getString(R.string.app_name))
                .setSound(defaultSoundUri)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(resultPendingIntent);

        // From API 21 on, the notification also uses the default sound, vibration and lights.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        }

        // The same conversation test as above, made here through the enum name.
        if ( routeAction != null && routeAction.name().toLowerCase().equals("conversations")) {

            NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
            inbox.setBigContentTitle("");
            String totalMessageString = "";
            // The badge sets the summary text. 1 gives "1 unread message.", 3 gives "3 unread
            // messages.", and 0 or less leaves the text empty.
            if ( notification.getBadge() == 1 ) {
                totalMessageString = notification.getBadge() + " unread message.";
            } else if ( notification.getBadge() > 1){
                totalMessageString = notification.getBadge() + " unread messages.";
            }
            inbox.setSummaryText(totalMessageString);

                ArrayList<Spannable> messageList = Config.getInstance().getAllConversationNotificationList();

            // The loop walks from newest to oldest, and the newest entry also becomes the
            // collapsed content text. With 8 entries, indexes 7 down to 3 are added and the loop
            // breaks after index 3. With 3 entries, all are added.
            for(int i=messageList.size()-1;i>=0;i--) {

                //just display last 5 messages
                if(i==messageList.size()-1) {
                    notificationBuilder.setContentText(messageList.get(i));
                }
                inbox.addLine(messageList.get(i));
                if(i<=messageList.size()-5) {
                    break;
                }
            }

            // A single message shows as plain text; the inbox style is used only from two messages
            // up.
            if ( messageList.size() > 1 ) {
                notificationBuilder.setStyle(inbox);
            }


            notificationBuilder.setAutoCancel(true);
        } else {
            notificationBuilder.setContentText(notification.getBody());
        }

        // Replaces the app-name title set on the builder, in both branches.
        notificationBuilder.setContentTitle(notification.getTitle());

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ) {
            notificationBuilder.setChannelId(channelId);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // we will always replace the conversation notification
        if ( routeAction != null && routeAction.name().toLowerCase().equals("conversations")) {
            notificationManager.notify(237, notificationBuilder.build());
        }
        else{
            // Every other notification gets a new id, so it stays alongside earlier ones.
            notificationManager.notify(notificationId.incrementAndGet(), notificationBuilder.build());
        }

    }

}

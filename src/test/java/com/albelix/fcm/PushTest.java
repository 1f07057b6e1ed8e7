/*
 * Tests the FCM messaging service and the static notification helper. Each test starts the app,
 * creates a FirebaseApp only when none exists, and builds a new service. Posted notifications are
 * then read through the shadow of the notification manager, and the intents saved in each content
 * PendingIntent are checked. A conversation link must open the conversation list directly. Other
 * links, including beacon notifications, must go through ModuleLoaderActivity, which must then
 * start the conversation list for module 1001. A new token must end with the backend's endpoint
 * stored in Config.
 */
package com.albelix.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import backend.AppSyncApi;
import backend.Backend;

import com.albelix.config.Config;
import com.albelix.personalComm.ConversationsListActivity;
import com.albelix.splash.ModuleLoaderActivity;
import com.albelix.testing.AppRun;
import com.albelix.utils.EventSourceType;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * setUp builds it again for every test, so each test starts with a new service.
     */
    private MFFcmMessagingService service;

    @Before
    public void setUp() {
        AppRun.startApp();
        // what the google-services configuration gives a device build: the push service's project
        if (FirebaseApp.getApps(RuntimeEnvironment.getApplication()).isEmpty()) {
            FirebaseApp.initializeApp(RuntimeEnvironment.getApplication(), new FirebaseOptions.Builder()
                    .setApplicationId("1:1000:android:1").setApiKey("local").setProjectId("factorgym").setGcmSenderId("1000").build());
        }
        // setupService runs the service's onCreate, so it is ready for onNewToken and
        // onMessageReceived.
        service = Robolectric.setupService(MFFcmMessagingService.class);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static List<Intent> opens(Notification notification) {
        // A PendingIntent built from an intent stack saves several intents, and the last one is
        // the screen that ends up on top. If no array is saved, null is returned as is.
        return shadowOf(notification.contentIntent).getSavedIntents() == null ? null
                : java.util.Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
    }

    @Test
    public void aNewTokenRegistersItsEndpointWithTheAppInstallation() {
        AppSyncApi appSync = Backend.get().api(AppSyncApi.class);
        // The installation must already exist on the fake backend, so the token is recorded on an
        // existing record.
        assertNotNull(appSync.installations.get(Config.getSLAppInstallationId()));

        // Registration runs asynchronously. The wait ends when the endpoint in Config equals the
        // endPointArn the backend recorded for this installation.
        service.onNewToken("token-1");
        AppRun.waitUntil(() -> Config.getInstance().getEndPointArnForSNS() != null
                && Config.getInstance().getEndPointArnForSNS().equals(appSync.installations.get(Config.getSLAppInstallationId()).optString("endPointArn")));
        assertEquals("token-1", MFFcmMessagingService.getPushRegistrationId());
    }

    @Test
    public void aConversationMessageIsShownInTheInboxThatOpensTheConversations() {
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("link", "myfitapp://conversations/1001")
                .addData("title", "Club team").addData("message", "Sauna closed today").addData("badge", "1").build());

        // The conversation notification is looked up by its id, 237.
        Notification shown = notifications().getNotification(237);
        assertEquals("Club team", shown.extras.getString(Notification.EXTRA_TITLE));
        List<Intent> opens = opens(shown);
        // The last intent in the stack is the screen shown on top, so it must be the conversation
        // list.
        assertEquals(ConversationsListActivity.class.getName(), opens.get(opens.size() - 1).getComponent().getClassName());
    }

    @Test
    public void anotherLinkOpensThroughTheModuleLoader() {
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("link", "myfitapp://module/1001")
                .addData("message", "New messages").addData("mrid", "m-7").build());

        // Only one notification is posted in this test, so the first one is taken.
        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("New messages", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent open = opens(shown).get(0);
        // Launching the loader with the saved intent stands for a tap on the notification.
        ModuleLoaderActivity loader = Robolectric.buildActivity(ModuleLoaderActivity.class, open).setup().get();
        AppRun.waitUntil(() -> shadowOf(loader).peekNextStartedActivity() != null);
        AppRun.follow(loader, ConversationsListActivity.class);
    }

    @Test
    public void twoLinkNotificationsEachOpenTheirOwnLink() {
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("link", "myfitapp://module/1001").addData("message", "First").build());
        service.onMessageReceived(new RemoteMessage.Builder("app").addData("link", "myfitapp://module/2101").addData("message", "Second").build());

        // Both notifications must remain, so the second did not replace the first. Each one is
        // matched to its link by its text.
        assertEquals(2, notifications().size());
        for (Notification shown : notifications().getAllNotifications()) {
            String link = "First".equals(shown.extras.getString(Notification.EXTRA_TEXT)) ? "myfitapp://module/1001" : "myfitapp://module/2101";
            // The notification carries its link in the DEEP_LINK_PARCEL_KEY extra.
            assertEquals(link, opens(shown).get(0).getStringExtra("DEEP_LINK_PARCEL_KEY"));
        }
    }

    @Test
    public void aBeaconNotificationOpensItsLinkThroughTheModuleLoader() {
        // This posts through the static helper instead of the messaging service, yet it must reach
        // the same loader path.
        NotificationManager.sendNotification("Welcome to the club", "Factor Gym", "myfitapp://module/1001", EventSourceType.BEACON, "beacon-1");

        Notification shown = notifications().getAllNotifications().get(0);
        assertEquals("Welcome to the club", shown.extras.getString(Notification.EXTRA_TEXT));
        // Reads the single saved intent instead of the array.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals("myfitapp://module/1001", open.getStringExtra("DEEP_LINK_PARCEL_KEY"));
        ModuleLoaderActivity loader = Robolectric.buildActivity(ModuleLoaderActivity.class, open).setup().get();
        AppRun.waitUntil(() -> shadowOf(loader).peekNextStartedActivity() != null);
        AppRun.follow(loader, ConversationsListActivity.class);
    }
}

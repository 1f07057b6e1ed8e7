/*
 * Tests the member's conversation screens against the AppSync test API: the list, a message
 * thread, its settings and its image preview. setUp reads the current member id. The helpers open
 * module 1001 through the router, find rows by their title text, read a conversation's record on
 * the server and deliver texts into conv-club-news. Messages are stored on the server before the
 * list is opened so the screens load them. Some tests call createMissingConversations first so a
 * delivery has a conversation to land in, while the first test shows that opening the list creates
 * them.
 */
package com.albelix.personalComm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.AppSyncApi;
import backend.Backend;
import backend.HomeApi;

import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;
import com.bumptech.glide.Glide;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {
    private AppSyncApi appSync;
    private String member;

    @Before
    public void setUp() throws Exception {
        AppRun.startApp();
        appSync = Backend.get().api(AppSyncApi.class);
        member = AppUser.getMFUserForCurrentAccount().getMemberId();
    }

    /**
     * The expected row count is waited for and then the list settles, so the rows are bound before
     * row() scans the list's children.
     */
    static ConversationsListActivity openList(int rows) {
        Module module = Module.getModule(Backend.get().api(HomeApi.class).module(1001));
        ConversationsListActivity activity = Robolectric.buildActivity(ConversationsListActivity.class,
                MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0)).setup().get();
        AppRun.waitUntil(() -> list(activity).getAdapter().getItemCount() == rows);
        AppRun.settle(200);
        return activity;
    }

    static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    static View row(Activity activity, String name) {
        // Only laid-out children are scanned, so a row outside the laid-out area is not found and
        // raises the AssertionError.
        for (int i = 0; i < list(activity).getChildCount(); i++) {
            View row = list(activity).getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.mf_conversation_list_item_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    private JSONObject onServer(String conversationId) {
        try {
            // JSONException is wrapped in AssertionError so callers, including the lambdas passed
            // to waitUntil, do not have to handle the checked exception.
            return appSync.userConversation(conversationId, member);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private JSONObject clubSays(String text) throws Exception {
        return appSync.deliver("conv-club-news", member, new JSONArray().put(new JSONObject().put("type", "Text").put("text", text)));
    }

    @Test
    public void theListCreatesTheMissingConversationsAndShowsTheUnreadCount() throws Exception {
        // This first open creates the two conversations, so the delivery below has a club
        // conversation to land in.
        openList(2);
        clubSays("Sauna closed today");

        ConversationsListActivity again = openList(2);
        View news = row(again, "Club team");
        // One unread message shows as the count 1, with its text as the row's description.
        assertEquals("1", ((TextView) news.findViewById(R.id.mf_conversation_list_item_count)).getText().toString());
        assertEquals("Sauna closed today", ((TextView) news.findViewById(R.id.mf_conversation_list_item_Desc)).getText().toString());
        // Trainers has no unread messages, so its count view is invisible.
        assertEquals(View.INVISIBLE, row(again, "Trainers").findViewById(R.id.mf_conversation_list_item_outer_view).getVisibility());
    }

    @Test
    public void aConversationShowsItsMessagesMarksThemReadAndSendsOne() throws Exception {
        appSync.createMissingConversations(member, "7");
        clubSays("Sauna closed today");
        // a message stored unread with no read time
        clubSays("Pool open late").put("readTime", JSONObject.NULL);
        ConversationsListActivity activity = openList(2);

        row(activity, "Club team").findViewById(R.id.mf_conversation_list_item).performClick();
        MessageListActivity messages = AppRun.follow(activity, MessageListActivity.class);
        AppRun.waitUntil(() -> list(messages).getAdapter().getItemCount() == 2);
        // Opening the thread marks its messages read on the server, including the one stored
        // without a read time, which the unread count dropping to 0 shows.
        AppRun.waitUntil(() -> onServer("conv-club-news").optInt("unread") == 0);

        ((EditText) messages.findViewById(R.id.mf_message_list_text)).setText("Thanks!");
        messages.findViewById(R.id.mf_message_list_send).performClick();
        // The sent message appears as the third item and becomes the conversation's last message
        // text on the server.
        AppRun.waitUntil(() -> list(messages).getAdapter().getItemCount() == 3);
        assertEquals("Thanks!", onServer("conv-club-news").optString("lastMessageText"));
    }

    @Test
    public void aMessageOfAnAutumnMonthIsHeadedWithItsOwnDay() throws Exception {
        appSync.createMissingConversations(member, "7");
        // The created time is set at midday UTC, so the header day depends on the conversion to
        // the member's zone.
        clubSays("Sauna reopens").put("createdTime", "2025-10-15T12:00:00.000Z");
        ConversationsListActivity activity = openList(2);
        row(activity, "Club team").findViewById(R.id.mf_conversation_list_item).performClick();
        MessageListActivity messages = AppRun.follow(activity, MessageListActivity.class);
        AppRun.waitUntil(() -> list(messages).getChildCount() == 1);

        // The sticky header decoration is the first item decoration added to the message list.
        StickyRecyclerHeadersDecoration headers = (StickyRecyclerHeadersDecoration) list(messages).getItemDecorationAt(0);
        String day = ((TextView) headers.getHeaderView(list(messages), 0).findViewById(R.id.sectionTitle)).getText().toString();
        // the day before or of the 15th, as the member's zone lies west or east of UTC
        assertTrue(day, day.matches(".* 1[45] OCT"));
    }

    @Test
    public void theSettingsTurnTheConversationsNotificationsOff() throws Exception {
        ConversationsListActivity activity = openList(2);
        row(activity, "Trainers").findViewById(R.id.mf_conversation_list_item).performClick();
        MessageListActivity messages = AppRun.follow(activity, MessageListActivity.class);

        shadowOf(messages).clickMenuItem(R.id.mf_message_list_settings);
        ConversationInfoActivity info = AppRun.follow(messages, ConversationInfoActivity.class);
        ((Switch) info.findViewById(R.id.notificationSwitch)).setChecked(false);
        // optBoolean defaults to true, so a record without the flag does not end the wait early.
        AppRun.waitUntil(() -> !onServer("conv-trainers").optBoolean("notification", true));
    }

    @Test
    public void anImageOfAMessageOpensItsPreviewWhichSharesIt() throws Exception {
        appSync.createMissingConversations(member, "7");
        String url = Backend.get().base() + "/appsync/images/plan.png";
        // The test API serves these bytes under plan.png, which is the path the URL above points
        // at.
        appSync.images.put("plan.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        // The call is needed so that the images of this test are cached in this test's folder.
        Glide.tearDown(); // Glide outlives a test: without this it keeps the cache folder of the test that first used it
        appSync.deliver("conv-trainers", member, new JSONArray().put(new JSONObject().put("type", "Image").put("thumb", url).put("url", url)));
        ConversationsListActivity activity = openList(2);
        row(activity, "Trainers").findViewById(R.id.mf_conversation_list_item).performClick();
        MessageListActivity messages = AppRun.follow(activity, MessageListActivity.class);
        AppRun.waitUntil(() -> list(messages).getChildCount() == 1);

        ViewGroup content = list(messages).getChildAt(0).findViewById(R.id.mf_message_list_item_contentArea);
        // The image view's position among the content area's children is not fixed, so every
        // ImageView child is clicked.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ImageView) {
                content.getChildAt(i).performClick();
            }
        }
        ImagePreviewActivity preview = AppRun.follow(messages, ImagePreviewActivity.class);
        preview.findViewById(R.id.msg_img_view_share_button).performClick();
        AppRun.waitUntil(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        // The share intent is wrapped in a chooser, so it is taken from EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is exposed as a content URI through the app's file provider under its
        // images path.
        assertTrue(image.toString().startsWith("content://com.albelix.factorgym.fileprovider/images/"));
    }
}

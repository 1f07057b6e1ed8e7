/*
 * Tests the GS bookable-activity module, a tabbed screen with discovery, favourites and
 * my-bookings pages. Tests open the "Courts and activities" tile through GSRun, choose a page by
 * clicking its tab, and follow each screen that starts. The flows cover grouping, booking and
 * paying for a slot, favouriting, and cancelling a booking. Outcomes are checked both on screen
 * and in the fake GsApi that GSRun.start returns, through its bookings list and logs. A last test
 * checks how prices are parsed from strings with a decimal comma.
 */
package com.albelix.gsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.GsApi;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.GSSlot;
import com.albelix.gsActivity.views.GSMulitDaySlotPickerView;
import com.albelix.gsClass.GSActivityScheduleDetails;
import com.albelix.gsClass.GSRun;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.myfitapplib.gs.GSActivityPayment;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFFavourite;

import io.realm.Realm;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GSActivitiesTest {
    /**
     * The fake api from GSRun.start. Its bookings and logs show what the app sent to the backend.
     */
    private GsApi gs;

    @Before
    public void setUp() {
        gs = GSRun.start();
    }

    private static TabActivity openTabs() {
        return GSRun.openTile("Courts and activities", TabActivity.class);
    }

    /** The page fragment of the given class, after a tap on its tab. */
    private static <T extends Fragment> T page(TabActivity tabs, int index, Class<T> type) {
        // The tab layout's first child is the strip that holds one view per tab, so index picks
        // the tab by its position.
        ViewGroup strip = (ViewGroup) ((ViewGroup) tabs.findViewById(R.id.sliding_tabs)).getChildAt(0);
        strip.getChildAt(index).performClick();
        // Gives the pager time to attach the page before the fragments are searched.
        AppRun.settle(200);
        // Returns the first attached fragment of the wanted class, and fails with that class's
        // name if none is found.
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static ActivityListViewFragment discovery(TabActivity tabs) {
        ActivityListViewFragment list = page(tabs, 0, ActivityListViewFragment.class);
        // Groups load asynchronously, so the wait needs at least one group.
        AppRun.waitUntil(() -> list.listAdapter.getGroupCount() > 0);
        return list;
    }

    private static String text(View screen, int id) {
        TextView view = screen.findViewById(id);
        // A hidden text counts as empty, so tests compare with an empty string when a field is not
        // shown.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static GSActivityScheduleDetails openActivity(TabActivity tabs, ActivityListViewFragment list, int group, int child) {
        list.listView.expandGroup(group);
        AppRun.settle(100);
        // The group is expanded first so its children get flat positions. The child's flat
        // position minus the first visible row then gives its index among the views on screen.
        int flat = list.listView.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.listView.performItemClick(list.listView.getChildAt(flat - list.listView.getFirstVisiblePosition()), flat, 0);
        return AppRun.follow(tabs, GSActivityScheduleDetails.class);
    }

    @Test
    public void discoveryGroupsTheActivitiesBySiteOrByType() {
        TabActivity tabs = openTabs();
        ActivityListViewFragment list = discovery(tabs);
        assertEquals(2, list.listAdapter.getGroupCount());
        // The default grouping is by site.
        assertEquals("City Centre", ((com.albelix.gsActivity.entity.ActivitySection) list.listAdapter.getGroup(0)).getName());
        assertEquals("Badminton", ((com.albelix.gsClass.modal.GSScheduleItem) list.listAdapter.getChild(0, 0)).getTitle());

        ((com.google.android.material.tabs.TabLayout) tabs.findViewById(R.id.section_types)).getTabAt(1).select();
        assertEquals("Racket sports", ((com.albelix.gsActivity.entity.ActivitySection) list.listAdapter.getGroup(0)).getName());
        assertEquals(2, list.listAdapter.getChildrenCount(0));
    }

    @Test
    public void aCourtIsBookedForAPickedSlotAndPaid() throws Exception {
        TabActivity tabs = openTabs();
        GSActivityScheduleDetails details = openActivity(tabs, discovery(tabs), 0, 0);
        details.findViewById(R.id.bookable_item_button).performClick();
        GSRun.logIn(details, "sam@example.com", "secret");

        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        // After login a dialog lists three bookable items. Position 1 is picked, and the slot
        // screen shows it as Court 1.
        assertEquals(3, items.getAdapter().getCount());
        items.performItemClick(null, 1, 1);
        SlotPickerActivity slots = AppRun.follow(details, SlotPickerActivity.class);
        assertEquals("Court 1", slots.getTitle().toString());
        GSMulitDaySlotPickerView grid = slots.findViewById(R.id.slot_picker);
        // The slot height is set once the grid is measured. The log entry shows that the
        // availability call has succeeded.
        AppRun.waitUntil(() -> grid.mSlotHeight > 0 && gs.logs.toString().contains("ACTIVITY_AVAILABILITY_SUCCESS"));
        // The tap point assumes a header 2.5 times the slot text size. For example, with a header
        // of 40 and a slot height of 40, y = 40 + 20 = 60, the middle of the first slot row, one
        // eighth of the way across.
        float header = slots.getResources().getDimension(R.dimen.slot_text_size) * 2.5f;
        tapAt(grid, grid.getWidth() / 8f, header + grid.mSlotHeight / 2f);
        AppRun.waitUntil(slots::isFinishing);
        // The slot picker's result is passed back to the details screen by hand.
        GSRun.returnResult(slots, details);

        AppRun.waitUntil(() -> details.findViewById(R.id.book_button).getVisibility() == View.VISIBLE);
        assertEquals("Court 1", text(details.getWindow().getDecorView(), R.id.slot_view));
        details.findViewById(R.id.book_button).performClick();
        AppRun.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        GSActivityPayment payment = AppRun.follow(details, GSActivityPayment.class);
        // The booking the fake backend recorded must name item c1.
        assertEquals("c1", gs.bookings.get(0).getString("bookableItemId"));
        GSRun.payOnPage(payment, "pay");
        GSRun.returnResult(payment, details);
        // The status is compared with the string resource, so the check does not depend on the
        // displayed wording.
        AppRun.waitUntil(() -> text(details.getWindow().getDecorView(), R.id.status_view)
                .equals(details.getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID)));
        assertEquals("BookedPaid", gs.bookings.get(0).getString("status"));
    }

    @Test
    public void aFavouriteActivityIsListedAndOpensFromTheFavouritesTab() throws Exception {
        TabActivity tabs = openTabs();
        GSActivityScheduleDetails details = openActivity(tabs, discovery(tabs), 0, 0);
        shadowOf(details).clickMenuItem(R.id.favourite);
        // Favourites are stored in Realm, and this activity's favourite must be saved with type 3.
        assertEquals(1, Realm.getDefaultInstance().where(MFFavourite.class).equalTo("type", 3).findAll().size());

        // A new tab screen is opened so the favourites page reads the stored favourite afresh.
        TabActivity again = openTabs();
        FavouritesListFragment favourites = page(again, 1, FavouritesListFragment.class);
        ListView list = favourites.getView().findViewById(R.id.list_view);
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        GSActivityScheduleDetails fromFavourite = AppRun.follow(again, GSActivityScheduleDetails.class);
        AppRun.waitUntil(() -> "Badminton".equals(text(fromFavourite.getWindow().getDecorView(), R.id.title_view)));
    }

    @Test
    public void myBookingsAsksForTheLoginThenListsTheBookingWhichCancelsThere() throws Exception {
        TabActivity guest = openTabs();
        MyBookingsListFragment guestBookings = page(guest, 2, MyBookingsListFragment.class);
        // For a guest, the bookings page must show its flash message with the login title instead
        // of a list.
        AppRun.waitUntil(() -> guest.getString(R.string.gs_activity_login_title)
                .equals(text(guestBookings.getView().findViewById(R.id.flash_message), R.id.re_try_text)));

        GSRun.logInFrom(GSRun.home, "sam@example.com", "secret");
        // The start is 06:00 UTC tomorrow, in epoch seconds. For example, a day start of 86400
        // gives 86400 + 21600 = 108000.
        long start = LocalDate.now(ZoneOffset.UTC).plusDays(1).atStartOfDay().toEpochSecond(ZoneOffset.UTC) + 6 * 3600;
        Map<String, String> headers = new HashMap<>();
        headers.put("AuthenticationKey", "gs-api-key");
        headers.put("user", "sam@example.com");
        headers.put("pw", "secret");
        // The booking is posted straight to the fake backend over HTTP, so the bookings page finds
        // one booking without using the booking screens.
        GSRun.http(Backend.get().url("gs") + "/api/activity/book", headers, new JSONObject().put("activityId", "a-lane")
                .put("bookableItemId", "l1").put("startTimeUTC", start).toString());

        TabActivity tabs = openTabs();
        MyBookingsListFragment bookings = page(tabs, 2, MyBookingsListFragment.class);
        RecyclerView list = bookings.getView().findViewById(R.id.recycler_view);
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        AppRun.settle(200);
        GSRun.tap(list, 0);
        GSActivityScheduleDetails details = AppRun.follow(tabs, GSActivityScheduleDetails.class);
        assertEquals("Lane swim", text(details.getWindow().getDecorView(), R.id.title_view));
        details.findViewById(R.id.cancel_button).performClick();
        // In this dialog the negative button starts the cancel, as the wait for an empty bookings
        // list shows. The positive button afterwards closes the next dialog, and the screen
        // finishes.
        press(DialogInterface.BUTTON_NEGATIVE);
        AppRun.waitUntil(() -> gs.bookings.isEmpty());
        AppRun.settle(200);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
    }

    @Test
    public void aPriceWithASpaceBeforeItsCurrencyKeepsItsDecimalComma() {
        GSSlot slot = new GSSlot();
        // The space before the currency sign must not stop the comma from being read as the
        // decimal point.
        slot.setPriceFromString("12,50 €");
        assertEquals(12.5f, slot.getPrice(), 0.001f);
        assertEquals("12,50 €", slot.getPriceToDisplay());

        GSScheduleItem session = new GSScheduleItem();
        session.setSlot(new GSSlot());
        // The dot is dropped as a thousands mark and the comma is read as the decimal point, so
        // 1.012,50 gives 1012.5. The slot is set first because the price is read back from it.
        session.setPriceFromString("1.012,50 €");
        assertEquals(1012.5f, session.getSlot().getPrice(), 0.001f);
    }

    private static void press(int button) {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppRun.settle(100);
    }

    private static void tapAt(View view, float x, float y) {
        // Both events share one down time, and the up event follows 50 ms later, so the view sees
        // a short tap.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}

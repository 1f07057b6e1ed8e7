/*
 * Drives the Legend timetable, session details and my-bookings screens under Robolectric against
 * the in-process LegendApi backend, and checks both the screens and the reservations the backend
 * stores. Each test opens its screen through LegendRun (28 is the timetable, 29 my bookings, 30
 * favourites), signs the member in where a private call is needed, and moves forward with
 * AppRun.follow. Clicks are followed by AppRun.waitUntil or settle because the screens load and
 * answer asynchronously, so an assertion made straight after a click would still see the old
 * state.
 */
package com.albelix.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;

import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendItemStatus;
import com.albelix.testing.AppRun;
import com.albelix.utils.LicenceCheckManager;

import backend.LegendApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Timetable, details (book, waiting list, cancel), my bookings. */
@RunWith(RobolectricTestRunner.class)
public class LegendBookingTest {
    /**
     * Backend handle through which tests seed reservations and module filters and read back what
     * the app wrote; tests that restart the app reassign it afterwards.
     */
    private LegendApi legend;

    @Before
    public void setUp() {
        legend = LegendRun.backend();
    }

    /**
     * Returns the details screen for the timetable row at position once its first action button is
     * visible, the point at which the session's booking state has loaded. The list is awaited
     * first because the tap needs a laid-out row; the tests rely on row 0 being the free Morning
     * Yoga session and row 1 a full one offering a waiting list.
     */
    private LegendActivityScheduleDetails openSession(int position) throws Exception {
        LegendActivityScheduleList list = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        LegendRun.tap(list.recyclerView, position);
        LegendActivityScheduleDetails details = AppRun.follow(list, LegendActivityScheduleDetails.class);
        AppRun.waitUntil(() -> details.findViewById(R.id.action_button_1).getVisibility() == View.VISIBLE);
        return details;
    }

    /**
     * The 100 ms settle lets the click's dialog or request start before the caller asserts or
     * answers a dialog.
     */
    private static void press(LegendActivityScheduleDetails details, int button) {
        details.findViewById(button).performClick();
        AppRun.settle(100);
    }

    /**
     * Clicks a button such as DialogInterface.BUTTON_POSITIVE on the most recently shown alert
     * dialog, so it must follow a press that opened one.
     */
    private static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppRun.settle(100);
    }

    @Test
    public void timetableListsTheComingSessions() throws Exception {
        LegendActivityScheduleList list = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        // The seed timetable yields five coming sessions, with Morning Yoga first in the list's
        // order.
        assertEquals(5, list.adapter.getItemCount());
        assertEquals("Morning Yoga", list.adapter.getItem(0).getTitle());
    }

    @Test
    public void bookingAFreeClassTakesAPlace() throws Exception {
        // The stored member has a password but no token, so the booking call is what signs in.
        LegendRun.signIn("legend-pass");
        LegendActivityScheduleDetails details = openSession(0);
        press(details, R.id.action_button_1);
        // Booking a free class asks for confirmation before any request is sent.
        answer(DialogInterface.BUTTON_POSITIVE);
        // the licence server refuses; the test goes on where a grant goes on
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(null);
        // showCancel turning on is the sign that the booking result reached the details screen.
        AppRun.waitUntil(() -> details.scheduleItem.showCancel);
        assertEquals(LegendItemStatus.BOOKED, details.scheduleItem.getBookingStatus());
        // The reservation is checked in the backend's stored JSON as well, so a screen that
        // changes without a server write fails here.
        assertTrue(legend.reservations.toString().contains("\"target\":\"SE1\",\"reservationStatus\":\"Booked\""));
    }

    @Test
    public void waitingListIsJoinedAndLeft() throws Exception {
        LegendRun.signIn("legend-pass");
        LegendActivityScheduleDetails details = openSession(1);
        // Session 1 is full, so the first button offers the waiting list instead of booking.
        assertTrue(details.scheduleItem.showAddToWaitingList);
        // Joining the waiting list has no confirmation dialog, so no answer call follows this
        // press.
        press(details, R.id.action_button_1);
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(null);
        AppRun.waitUntil(() -> details.scheduleItem.showRemoveFromWaitList);
        assertEquals(LegendItemStatus.ON_WAITING, details.scheduleItem.getBookingStatus());

        // The same button now leaves the waiting list; the backend keeps the reservation and marks
        // it Cancelled.
        press(details, R.id.action_button_1);
        AppRun.waitUntil(() -> details.scheduleItem.showAddToWaitingList);
        assertTrue(legend.reservations.toString().contains("\"target\":\"SE2\",\"reservationStatus\":\"Cancelled\""));
    }

    @Test
    public void myBookingsOpenTheBookingWhichIsCancelled() throws Exception {
        LegendRun.signIn("legend-pass");
        // Seeds a booked reservation R9 for session SE5 straight into the backend, giving my
        // bookings exactly one row without going through the booking flow.
        legend.reservations.put("R9", new JSONObject().put("identifier", "R9").put("contact", "C100")
                .put("type", "ReservationForSession").put("target", "SE5").put("reservationStatus", "Booked"));
        MyBookingsListViewActivity bookings = LegendRun.open(legend, 29, MyBookingsListViewActivity.class);
        AppRun.waitUntil(() -> bookings.adapter.getItemCount() > 0);
        assertEquals(1, bookings.adapter.getItemCount());
        LegendRun.tap(bookings.recyclerView, 0);
        LegendActivityScheduleDetails details = AppRun.follow(bookings, LegendActivityScheduleDetails.class);
        AppRun.waitUntil(() -> details.findViewById(R.id.action_button_1).getVisibility() == View.VISIBLE);

        press(details, R.id.action_button_1);
        // Cancelling asks for confirmation; the wait covers a dialog that appears later than the
        // 100 ms settle in press.
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The backend status is awaited before the screen, and showBook confirms the details
        // screen offers booking again after the cancel.
        AppRun.waitUntil(() -> "Cancelled".equals(legend.reservations.get("R9").optString("reservationStatus")));
        AppRun.waitUntil(() -> details.scheduleItem.showBook);
    }

    @Test
    public void timetableShowsOnlyAvailableClassesAndMatchesTheSearch() throws Exception {
        LegendActivityScheduleList list = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        // The toggle hides sessions that cannot be booked or waited for.
        list.findViewById(R.id.floating_action_button_toggle).performClick();
        assertEquals(4, list.adapter.getItemCount()); // the full Spin without waiting list goes
        // A second click restores all five rows, so the button toggles the filter rather than only
        // setting it.
        list.findViewById(R.id.floating_action_button_toggle).performClick();
        assertEquals(5, list.adapter.getItemCount());
        // The search runs on the restored full list, so the count of 2 covers every match, not
        // only the available sessions.
        searchFor(list, "spin");
        assertEquals(2, list.adapter.getItemCount());
    }

    private static void searchFor(LegendActivityScheduleList list, String text) {
        // The SearchView is reached through the shadow's options menu; passing true to setQuery
        // submits the query as well as setting the text.
        androidx.appcompat.widget.SearchView search = (androidx.appcompat.widget.SearchView)
                shadowOf(list).getOptionsMenu().findItem(R.id.search).getActionView();
        search.setQuery(text, true);
    }

    @Test
    public void emptyPeriodAndUnreachableServerAreShownInTheList() throws Exception {
        // Restricting the module's filter to location S9 leaves the period empty, which the list
        // reports with the flash message titled "Nothing found".
        legend.module(28).getJSONObject("filters").put("locationIds", new org.json.JSONArray().put("S9"));
        LegendActivityScheduleList empty = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> flash(empty).getVisibility() == View.VISIBLE);
        assertEquals("Nothing found", ((android.widget.TextView) flash(empty).findViewById(R.id.title)).getText().toString());

        // With the backend down the list shows the flash message and no rows; only the row count
        // is checked, not the title.
        backend.Backend.get().setDown(true);
        LegendActivityScheduleList down = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> flash(down).getVisibility() == View.VISIBLE);
        assertEquals(0, down.adapter.getItemCount());
    }

    /**
     * The flash_message view both lists use for empty, failed and signed-out states.
     */
    private static View flash(android.app.Activity screen) {
        return screen.findViewById(R.id.flash_message);
    }

    @Test
    public void myBookingsAskToLogInWhenSignedOut() throws Exception {
        // No member is signed in here, so my bookings shows the flash message and its re_try
        // button leads to the login screen.
        MyBookingsListViewActivity bookings = LegendRun.open(legend, 29, MyBookingsListViewActivity.class);
        AppRun.waitUntil(() -> flash(bookings).getVisibility() == View.VISIBLE);
        flash(bookings).findViewById(R.id.re_try).performClick();
        // A longer settle than elsewhere, giving the retry time to start the login screen before
        // follow looks for it.
        AppRun.settle(700);
        AppRun.follow(bookings, LegendLoginActivity.class);
    }

    @Test
    public void favouriteClassIsListedAndOpensItsTimetable() throws Exception {
        LegendActivityScheduleDetails details = openSession(0);
        // No sign-in happens before marking the favourite, so favourites work without a member.
        details.findViewById(R.id.favourites_button).performClick();
        LegendFavouritesListActivity favourites = LegendRun.open(legend, 30, LegendFavouritesListActivity.class);
        androidx.recyclerview.widget.RecyclerView rows = favourites.findViewById(R.id.recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The settle lets the rows lay out so findViewHolderForAdapterPosition returns a holder.
        AppRun.settle(100);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_container).performClick();
        LegendActivityScheduleList yoga = AppRun.follow(favourites, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> yoga.adapter.getItemCount() > 0);
        assertEquals(2, yoga.adapter.getItemCount()); // Morning Yoga at Riverside, tomorrow and in four days
    }

    @Test
    public void shareAndCalendarCarryTheLinkOfTheClass() throws Exception {
        LegendActivityScheduleDetails details = openSession(0);
        details.findViewById(R.id.share_button).performClick();
        AppRun.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        // The share click starts a chooser whose EXTRA_INTENT carries the share intent holding the
        // class link.
        android.content.Intent share = shadowOf(details).getNextStartedActivity().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(android.content.Intent.EXTRA_TEXT).endsWith("/link/2801/SE1"));

        details.findViewById(R.id.add_to_calendar_button).performClick();
        AppRun.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        // The calendar intent carries the class title, and its description ends with the same link
        // as the share text.
        android.content.Intent event = shadowOf(details).getNextStartedActivity();
        assertEquals("Morning Yoga", event.getStringExtra(android.provider.CalendarContract.Events.TITLE));
        assertTrue(event.getStringExtra(android.provider.CalendarContract.Events.DESCRIPTION).endsWith("/link/2801/SE1"));
    }

    @Test
    public void strikesFromThePartnerProfileOpenTheStrikeSheet() throws Exception {
        // This test restarts the app and takes the backend handle from Backend.get() before
        // signing in, so the strike data it reads comes from that backend.
        AppRun.startApp();
        legend = backend.Backend.get().api(LegendApi.class);
        LegendRun.signIn("legend-pass");
        LegendActivityScheduleDetails details = openSession(0);
        AppRun.waitUntil(() -> details.findViewById(R.id.strike_banner).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.strike_banner).performClick();
        AppRun.settle(200);
        // The strike sheet is expected to be the details screen's only fragment, hence index 0.
        LegendStrikeBottomSheetDialogFragment sheet = (LegendStrikeBottomSheetDialogFragment)
                details.getSupportFragmentManager().getFragments().get(0);
        assertEquals("Active strikes: 1", sheet.activeStrikeLabel.getText().toString());
        assertEquals(1, sheet.adapter.getItemCount());

        // A second details screen built from the same intent; its strike sheet is opened and the
        // screen recreated, and the sheet is expected not to come back afterwards.
        ActivityController<LegendActivityScheduleDetails> turned = Robolectric.buildActivity(LegendActivityScheduleDetails.class, details.getIntent()).setup();
        AppRun.waitUntil(() -> turned.get().findViewById(R.id.strike_banner).getVisibility() == View.VISIBLE);
        turned.get().findViewById(R.id.strike_banner).performClick();
        AppRun.settle(200);
        turned.recreate();
        AppRun.settle(300);
        assertTrue(turned.get().getSupportFragmentManager().getFragments().isEmpty());
    }
}

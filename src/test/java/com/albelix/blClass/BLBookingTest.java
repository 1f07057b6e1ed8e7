/*
 * Exercises class booking through the app's activities. Each test opens the class list and may
 * sign in through its menu. It then opens a row's detail and confirms actions in the popup, and
 * checks the dialogs, button labels and the stored AppUser. setUp calls AppRun.backend() before
 * every test, and some tests change its BlApi state (bookings, tokenSeconds) to create waiting
 * lists and expiring sign-ins. The helpers need an order: classes() must have loaded rows before
 * signIn or detail use the list, and confirm() works on a detail whose status is already visible.
 */
package com.albelix.blClass;

import static com.albelix.mfClass.BookingRun.open;
import static com.albelix.mfClass.BookingRun.tap;
import static com.albelix.mfClass.BookingRun.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.mfClass.BookingRun;
import com.albelix.mfClass.MFFavouritesListActivity;
import com.albelix.modal.AppUser;
import com.albelix.testing.AppRun;
import com.google.android.material.tabs.TabLayout;

import backend.Backend;
import backend.BlApi;
import backend.Tokens;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BLBookingTest {

    @Before
    public void setUp() {
        AppRun.backend();
    }

    /**
     * Opens the class list through BookingRun.open and returns only once the adapter holds rows,
     * so callers can touch rows straight away.
     */
    private static BLActivityScheduleList classes() throws Exception {
        BLActivityScheduleList list = open(2201, BLActivityScheduleList.class, null);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        return list;
    }

    /** Signs in from the class list's login item, as a member does; the login screen once it has answered. */
    private static BLLoginActivity signIn(BLActivityScheduleList list, String email, String password) {
        // The login is a menu item, so it is clicked through the activity's shadow rather than a
        // view; follow then picks up the login activity that click started.
        shadowOf(list).clickMenuItem(R.id.login);
        BLLoginActivity login = AppRun.follow(list, BLLoginActivity.class);
        ((EditText) login.findViewById(R.id.gs_login_username)).setText(email);
        ((EditText) login.findViewById(R.id.gs_login_password)).setText(password);
        login.findViewById(R.id.gs_login_btn_login).performClick();
        // Waits for either outcome, a finished login or an alert dialog; the caller decides which
        // one it expected.
        AppRun.waitUntil(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null);
        return login;
    }

    private static AppUser member() {
        // Looks up the member stored under provider id "22"; null while no sign-in has stored one,
        // as the wrong-password test asserts.
        return AppUser.getUserByProviderId("22");
    }

    /** The detail of a row of the class list (0: Body Pump tomorrow, 1: Aqua Fit, full), once loaded. */
    private static BLActivityScheduleDetails detail(BLActivityScheduleList list, int row) {
        touch(list.recyclerView, row);
        BLActivityScheduleDetails detail = AppRun.follow(list, BLActivityScheduleDetails.class);
        // The status view turning visible is taken as the sign that the detail has loaded, so
        // buttons are read only after this wait.
        AppRun.waitUntil(() -> detail.findViewById(R.id.status).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(BLActivityScheduleDetails detail, int id) {
        return BookingRun.text(detail.getWindow().getDecorView(), id);
    }

    /** Taps the main button and confirms in the popup; the message of the dialog the answer brings. */
    private static String confirm(BLActivityScheduleDetails detail) {
        // The dialog shown before the tap is remembered so the wait below can tell the new answer
        // dialog from one left by an earlier confirm.
        Dialog before = ShadowDialog.getLatestDialog();
        // The main button opens the popup fragment tagged blPopup, and its first button is the
        // confirmation.
        detail.findViewById(R.id.main_action_button).performClick();
        ((BLPopupDialogue) detail.getFragmentManager().findFragmentByTag("blPopup")).button1.performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dismissing the dialog before reading its message leaves no open dialog for the next
        // confirm on the same detail.
        dialog.dismiss();
        return String.valueOf(((TextView) dialog.findViewById(android.R.id.message)).getText());
    }

    @Test
    public void classListShowsTheUpcomingClasses() throws Exception {
        BLActivityScheduleList list = classes();
        // The row order matters to detail(): row 0 is Body Pump, row 1 the full Aqua Fit, and row
        // 2 the class that the waiting-list test adds a booking to.
        assertEquals(4, list.adapter.getItemCount());
        assertEquals("Body Pump", list.adapter.getItem(0).getTitle());
    }

    @Test
    public void signInKeepsTheMemberOnlyWithTheRightPassword() throws Exception {
        BLActivityScheduleList list = classes();
        BLLoginActivity wrong = signIn(list, "sam@example.com", "nope");
        assertEquals("The username or password is wrong.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // A rejected sign-in must store no member.
        assertNull(member());

        // Clears the wrong-password alert; otherwise the next signIn's wait would end at once on
        // that old dialog.
        ShadowAlertDialog.reset();
        BLLoginActivity right = signIn(list, "sam@example.com", "secret1");
        // Success is read from the login activity's result code; the stored member then carries a
        // token and the profile's last name.
        assertEquals(BLLoginActivity.LOGIN_RESULT_SUCCESS, shadowOf(right).getResultCode());
        assertNotNull(member().getToken());
        assertEquals("Carter", member().getLastName());
    }

    @Test
    public void detailBooksAndCancelsAfterConfirming() throws Exception {
        BLActivityScheduleList list = classes();
        signIn(list, "sam@example.com", "secret1");
        BLActivityScheduleDetails detail = detail(list, 0);
        assertEquals("Book", text(detail, R.id.main_action_button));

        assertEquals("You are booked on Body Pump.", confirm(detail));
        AppRun.waitUntil(() -> text(detail, R.id.main_action_button).equals("Cancel booking"));
        // After booking, the detail sets result code 24 for whoever started it.
        assertEquals(24, shadowOf(detail).getResultCode());

        // The same detail now offers cancellation, so a second confirm cancels and the label
        // returns to Book.
        assertEquals("Your booking for Body Pump is cancelled.", confirm(detail));
        AppRun.waitUntil(() -> text(detail, R.id.main_action_button).equals("Book"));
    }

    @Test
    public void fullClassAndMemberWithoutAccessCannotBook() throws Exception {
        BLActivityScheduleList list = classes();
        signIn(list, "sam@example.com", "secret1");
        assertEquals("There are no places left on this class.", confirm(detail(list, 1)));

        // Drops the first member's stored account before a second member signs in from the same
        // list.
        AppUser.removeUserByProvider("22");
        signIn(list, "kim@example.com", "secret2");
        BLActivityScheduleDetails banned = detail(list, 0);
        // A member at 3 of 3 strikes gets the reason in the status text, and the main action
        // button is gone rather than disabled.
        AppRun.waitUntil(() -> text(banned, R.id.status).startsWith("You have 3 of 3 strikes"));
        assertEquals(View.GONE, banned.findViewById(R.id.main_action_button).getVisibility());
    }

    @Test
    public void aClassCountsItsWaitingList() throws Exception {
        // Adds another member's waiting-list booking for class 7003 before the list loads, so the
        // detail of row 2 counts one person waiting.
        Backend.get().api(BlApi.class).bookings.add(new JSONObject().put("id", "b-other").put("classId", "7003")
                .put("member", "other").put("status", "BookedOnWaitingList"));
        BLActivityScheduleDetails detail = detail(classes(), 2);
        AppRun.waitUntil(() -> text(detail, R.id.availability).equals("1 on the waiting list"));
    }

    @Test
    public void aBookingMetByAnExpiredSignInGoesOnOnceItIsRenewed() throws Exception {
        BLActivityScheduleList list = classes();
        signIn(list, "sam@example.com", "secret1");
        BLActivityScheduleDetails detail = detail(list, 0);
        // A token issued with -10 is already expired; it is written inside a Realm transaction
        // because managed Realm objects can only change inside one.
        String expired = Tokens.issue(new JSONObject().put("userId", "501"), -10);
        Realm.getDefaultInstance().executeTransaction(realm -> member().setToken(expired));
        assertEquals("You are booked on Body Pump.", confirm(detail));
        // The booking went through and the stored token changed, so the expired sign-in was
        // renewed and the booking carried on instead of failing.
        assertNotEquals(expired, member().getToken());
    }

    @Test
    public void myBookingsAskToSignInThenShowUpcomingAndHistory() throws Exception {
        BLMyBookingsViewActivity signedOut = open(2301, BLMyBookingsViewActivity.class, null);
        // A fixed settle, since a signed-out screen gives no other signal to wait for; it shows
        // the flash message instead of a list.
        AppRun.settle(500);
        assertEquals("Log in to see your bookings.", BookingRun.text(signedOut.flashMessage, R.id.title));

        BLActivityScheduleList list = classes();
        signIn(list, "sam@example.com", "secret1");
        confirm(detail(list, 0));
        BLMyBookingsViewActivity bookings = open(2301, BLMyBookingsViewActivity.class, null);
        // After one confirmed booking, the upcoming tab lists exactly that class.
        AppRun.waitUntil(() -> bookings.adapter.getItemCount() == 1);
        assertEquals("Body Pump", bookings.adapter.getItem(0).getTitle());

        ((TabLayout) bookings.findViewById(R.id.group_by)).getTabAt(1).select();
        // Tab 1 lists past bookings; the new booking is upcoming, so this tab is empty and the
        // flash message says so.
        AppRun.waitUntil(() -> bookings.adapter.getItemCount() == 0 && bookings.flashMessage.getVisibility() == View.VISIBLE);
        assertEquals("No bookings", BookingRun.text(bookings.flashMessage, R.id.title));
    }

    @Test
    public void expiredSignInIsRenewedWithTheStoredPassword() throws Exception {
        // Tokens last one second for this sign-in only; putting 3600 back before the wait means
        // the renewed token stays valid for the rest of the test.
        Backend.get().api(BlApi.class).tokenSeconds = 1;
        signIn(classes(), "sam@example.com", "secret1");
        String expired = member().getToken();
        Backend.get().api(BlApi.class).tokenSeconds = 3600;
        // Sleeps past the one-second lifetime with a margin, so the stored token has expired when
        // the bookings screen opens.
        Thread.sleep(2100);

        BLMyBookingsViewActivity bookings = open(2301, BLMyBookingsViewActivity.class, null);
        // Opening bookings must first renew the token with the stored password and then load; this
        // member has no bookings, hence the empty message.
        AppRun.waitUntil(() -> !expired.equals(member().getToken()) && bookings.flashMessage.getVisibility() == View.VISIBLE);
        assertNotEquals(expired, member().getToken());
        assertEquals("No bookings", BookingRun.text(bookings.flashMessage, R.id.title));
    }

    @Test
    public void favouriteActivityOpensItsOwnClassList() throws Exception {
        // Marks the first class's activity as a favourite from its detail screen.
        detail(classes(), 0).findViewById(R.id.favourites_button).performClick();

        MFFavouritesListActivity favourites = open(2401, MFFavouritesListActivity.class, null);
        RecyclerView rows = favourites.findViewById(R.id.recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        tap(rows, 0);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_container).performClick();
        // The row click started the next activity; it is built here from the captured intent,
        // since Robolectric does not start it by itself.
        Intent next = shadowOf(favourites).getNextStartedActivity();
        BLActivityScheduleList list = Robolectric.buildActivity(BLActivityScheduleList.class, next).setup().get();
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        // The favourite opens a class list narrowed to that one activity, with the site the test
        // expects.
        assertEquals(1, list.adapter.getItemCount());
        assertEquals("Body Pump", list.adapter.getItem(0).getTitle());
        assertEquals("Factor Gym North", list.adapter.getItem(0).getSite().getName());
    }
}

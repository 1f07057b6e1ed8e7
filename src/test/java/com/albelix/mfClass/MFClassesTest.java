/*
 * Drives the class booking screens (schedule list, class detail, my bookings and favourites) under
 * Robolectric against the seeded test backend. Screens are opened through BookingRun.open, which
 * routes the seeded module by its id. showDay switches the schedule to a day offset and waits for
 * the fragment in R.id.container to report that day as loaded, and detail builds on it by opening
 * tomorrow's list and tapping a row. Some tests rely on booking state they created earlier in the
 * same test, such as book before the bookings list or the check-in. Backend.setDown is switched on
 * and off to reach the error and retry paths.
 */
package com.albelix.mfClass;

import static com.albelix.mfClass.BookingRun.open;
import static com.albelix.mfClass.BookingRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.home.HomeTestSupport;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.testing.AppRun;
import com.albelix.trainer.TrainerLoginActivity;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.MFStyle;
import com.google.android.material.tabs.TabLayout;

import backend.Backend;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MFClassesTest {

    @Before
    public void setUp() {
        AppRun.startApp();
    }

    /**
     * The fragment is looked up again on each call, because the waits below need whichever
     * fragment the last day change installed.
     */
    private static MFScheduleListFragment day(MFActivityScheduleList list) {
        return (MFScheduleListFragment) list.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The class list on the given day (days from today), once loaded. */
    private static MFActivityScheduleList showDay(MFActivityScheduleList list, int dayIndex) {
        list.onClickCell(dayIndex);
        // All three checks are needed: between switches the fragment can be null, can still be the
        // previous day's fragment, or can be on the right day before its data has arrived.
        AppRun.waitUntil(() -> day(list) != null && day(list).index == dayIndex && day(list).isLoaded);
        return list;
    }

    /** The detail of a class of tomorrow's list (0: Yoga Flow at 07:30, 1: Spin Express at 18:00), once loaded. */
    private static MFActivityScheduleDetail detail(int row) throws Exception {
        MFActivityScheduleList list = showDay(open(2501, MFActivityScheduleList.class, null), 1);
        tap(day(list).recyclerView, row);
        MFActivityScheduleDetail detail = AppRun.follow(list, MFActivityScheduleDetail.class);
        // The visible main action button is taken as the sign that the class has loaded.
        AppRun.waitUntil(() -> detail.findViewById(R.id.main_action_button).getVisibility() == View.VISIBLE);
        return detail;
    }

    private static String text(MFActivityScheduleDetail detail, int id) {
        // Texts are read from the window's decor view, so a view anywhere in the window is found.
        return BookingRun.text(detail.getWindow().getDecorView(), id);
    }

    private static void book(MFActivityScheduleDetail detail) {
        detail.findViewById(R.id.main_action_button).performClick();
        // The button label changing to "Cancel booking" is the signal that the booking request has
        // finished.
        AppRun.waitUntil(() -> text(detail, R.id.main_action_button).equals("Cancel booking"));
    }

    @Test
    public void scheduleShowsTheClassesOfTheChosenDayAndOffersTheStaffLogin() throws Exception {
        MFActivityScheduleList list = showDay(open(2501, MFActivityScheduleList.class, null), 1);
        // Day index 1 is tomorrow, and the seed holds two classes on it in this order.
        assertEquals(2, day(list).scheduleListAdapter.getItemCount());
        assertEquals("Yoga Flow", day(list).scheduleListAdapter.getItem(0).getTitle());
        assertEquals("Spin Express", day(list).scheduleListAdapter.getItem(1).getTitle());

        // The staff login item is polled because it may not be visible as soon as the screen is
        // set up.
        AppRun.waitUntil(() -> ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.login).isVisible());
        shadowOf(list).clickMenuItem(R.id.login);
        AppRun.follow(list, TrainerLoginActivity.class);
    }

    @Test
    public void emptyDayAndUnreachableServerShowTheirMessages() throws Exception {
        // Day 4 has no classes in the seed, so the fragment shows its empty-state sub title.
        MFActivityScheduleList list = showDay(open(2501, MFActivityScheduleList.class, null), 4);
        assertEquals("There are no classes for this selection.", BookingRun.text(day(list).getView(), R.id.sub_title));

        Backend.get().setDown(true);
        list.onClickCell(2);
        // The index is checked first, so the flash message is read on day 2's fragment and not on
        // the day 4 fragment that may still be in place.
        AppRun.waitUntil(() -> day(list).index == 2 && day(list).getView() != null
                && day(list).getView().findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);
        Backend.get().setDown(false);
        day(list).getView().findViewById(R.id.re_try).performClick();
        // After the retry, day 2 holds exactly one class, which shows that its data was loaded
        // again.
        AppRun.waitUntil(() -> day(list).scheduleListAdapter.getItemCount() == 1);
        assertEquals("Spin Express", day(list).scheduleListAdapter.getItem(0).getTitle());
    }

    @Test
    public void theChosenDayStaysChosenWhenTheScreenIsRecreated() throws Exception {
        // A controller is built from the routed intent so that the activity can be recreated, as
        // on a configuration change.
        ActivityController<MFActivityScheduleList> turned = Robolectric.buildActivity(MFActivityScheduleList.class,
                open(2501, MFActivityScheduleList.class, null).getIntent()).setup();
        showDay(turned.get(), 2);
        turned.recreate();
        RecyclerView strip = turned.get().findViewById(R.id.monthScrollView);
        // The date strip has to be measured and laid out before its view holders exist and can be
        // inspected.
        strip.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        strip.layout(0, 0, 1080, 200);
        TextView chosen = strip.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.dateLabel);
        // The chosen day is marked by the theme contrast colour on its date label; position 2 is
        // the day chosen before recreation.
        assertEquals(MFStyle.getInstance().getThemeContrastColor(), ((ColorDrawable) chosen.getBackground()).getColor());
        // index is an Integer, so the expected value is boxed and assertEquals compares the two as
        // objects.
        assertEquals(Integer.valueOf(2), day(turned.get()).index);
    }

    @Test
    public void detailBooksAndCancelsTheClass() throws Exception {
        MFActivityScheduleDetail detail = detail(1);
        assertEquals("Spin Express", text(detail, R.id.title));
        assertEquals("Forty-five minutes of indoor cycling to music.", text(detail, R.id.description));
        // Spin Express starts with one place left, and the same count must come back after the
        // cancel below.
        assertEquals("1 place left", text(detail, R.id.availability));

        book(detail);
        assertEquals("Booked", text(detail, R.id.status));
        // After booking, the detail sets result code 24 for the activity that opened it.
        assertEquals(24, shadowOf(detail).getResultCode());

        detail.findViewById(R.id.main_action_button).performClick();
        AppRun.waitUntil(() -> text(detail, R.id.main_action_button).equals("Book"));
        assertEquals("1 place left", text(detail, R.id.availability));
    }

    /** Taps the class's server-defined button and confirms; the texts of the dialog that the answer brings. */
    private static List<String> pressAndConfirm(MFActivityScheduleDetail detail) {
        // The server-defined buttons are added to button_group, and the first child is expected to
        // be the check-in button.
        Button button = (Button) ((LinearLayout) detail.findViewById(R.id.button_group)).getChildAt(0);
        assertEquals("Check in", button.getText().toString());
        button.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait ends when a dialog other than the confirmation appears or when the detail
        // finishes; as the test below shows, a successful check-in ends by finishing the detail.
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != confirm || detail.isFinishing());
        return HomeTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    @Test
    public void serverDefinedButtonRunsItsRequestAfterConfirmingAndShowsItsErrors() throws Exception {
        MFActivityScheduleDetail detail = detail(0);
        // Without a booking, the server answers with a "Not booked" dialog.
        assertEquals(List.of("Not booked", "You have no booking for this class.", "OK"), pressAndConfirm(detail));
        Backend.get().setDown(true);
        // With the backend down, the generic error dialog appears instead.
        assertEquals(List.of("Error", "Something went wrong. Please try again later.", "OK"), pressAndConfirm(detail));
        Backend.get().setDown(false);

        book(detail);
        // Once the class is booked the check-in succeeds, and its dialog texts are not checked.
        pressAndConfirm(detail);
        AppRun.waitUntil(detail::isFinishing);
        // A fresh detail of the same class shows "Attended" as its availability.
        assertEquals("Attended", text(detail(0), R.id.availability));
    }

    @Test
    public void myBookingsShowUpcomingAndHistoryAndRecordAttendanceFromALink() throws Exception {
        MFBookingsListViewActivity none = open(2601, MFBookingsListViewActivity.class, null);
        // Before any booking, module 2601 shows its empty flash message.
        AppRun.waitUntil(() -> none.flashMessage.getVisibility() == View.VISIBLE);
        assertEquals("No bookings", BookingRun.text(none.flashMessage, R.id.title));

        book(detail(0));
        // The app link carries function=attendance and eventId=ev2, which the bookings screen
        // turns into an attendance bottom sheet.
        String link = "mfa://module/2601?function=attendance&eventId=ev2";
        MFBookingsListViewActivity bookings = open(2601, MFBookingsListViewActivity.class, link);
        AppRun.waitUntil(() -> bookings.adapter.getItemCount() == 1);
        assertEquals("Yoga Flow", bookings.adapter.getItem(0).getTitle());
        AppRun.waitUntil(() -> sheet(bookings) != null && sheet(bookings).getView() != null
                && BookingRun.text(sheet(bookings).getView(), R.id.popup_title).equals("Your attendance has been recorded"));

        // Opening the same link a second time finds the attendance already recorded, and the sheet
        // shows its info message instead.
        MFBookingsListViewActivity twice = open(2601, MFBookingsListViewActivity.class, link);
        AppRun.waitUntil(() -> sheet(twice) != null && sheet(twice).getView() != null
                && sheet(twice).getView().findViewById(R.id.info_message).getVisibility() == View.VISIBLE);
        assertEquals("Your attendance for this class is already recorded.", BookingRun.text(sheet(twice).getView(), R.id.info_message));
        // A second controller on the same intent lets the sheet be checked across a recreation.
        ActivityController<MFBookingsListViewActivity> turned = Robolectric.buildActivity(MFBookingsListViewActivity.class, twice.getIntent()).setup();
        AppRun.waitUntil(() -> sheet(turned.get()) != null);
        turned.recreate();
        AppRun.settle(1000);
        // The sheet's eventId has to survive the recreation, so it still reads ev2 after the
        // activity is rebuilt.
        assertEquals("ev2", sheet(turned.get()).eventId);

        ((TabLayout) bookings.findViewById(R.id.group_by)).getTabAt(1).select();
        // The second tab lists no bookings, because the only booking made in this test is an
        // upcoming one.
        AppRun.waitUntil(() -> bookings.adapter.getItemCount() == 0 && bookings.flashMessage.getVisibility() == View.VISIBLE);
        assertEquals("No bookings", BookingRun.text(bookings.flashMessage, R.id.title));
    }

    /**
     * Returns the first MFBottomSheetFragment among the activity's fragments, or null while none
     * is attached, which is the state the waits above poll.
     */
    private static MFBottomSheetFragment sheet(MFBookingsListViewActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MFBottomSheetFragment) {
                return (MFBottomSheetFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void favouriteClassTypeOpensItsOwnSchedule() throws Exception {
        // Marking this class as a favourite is what gives module 2701 its single row.
        detail(0).findViewById(R.id.favourites_button).performClick();

        MFFavouritesListActivity favourites = open(2701, MFFavouritesListActivity.class, null);
        RecyclerView rows = favourites.findViewById(R.id.recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());
        // tap lays the list out so that the view holder exists; the click that opens the schedule
        // goes to the row's item_container.
        tap(rows, 0);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_container).performClick();
        Intent next = shadowOf(favourites).getNextStartedActivity();
        assertEquals(MFActivityScheduleList.class.getName(), next.getComponent().getClassName());

        MFActivityScheduleList list = showDay(Robolectric.buildActivity(MFActivityScheduleList.class, next).setup().get(), 1);
        // The favourite's schedule holds only its own class type, so tomorrow shows Yoga Flow
        // alone out of the two classes.
        assertEquals(1, day(list).scheduleListAdapter.getItemCount());
        assertEquals("Yoga Flow", day(list).scheduleListAdapter.getItem(0).getTitle());
    }

    @Test
    public void scheduleBehindTheLicenceOpensItsGrantPage() throws Exception {
        // Module 2502 is behind a licence, so opening it starts the grant page instead of loading
        // classes.
        MFActivityScheduleList list = open(2502, MFActivityScheduleList.class, null);
        AppRun.waitUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
        Intent paywall = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), paywall.getComponent().getClassName());
        // The licence-check flag on the intent marks the web view as a grant page.
        assertTrue(paywall.getBooleanExtra(LicenceCheckManager.LICENCE_CHECK_ACTION, false));
        WebModule page = Parcels.unwrap(paywall.getParcelableExtra("Module_PARCEL_KEY"));
        assertEquals(Backend.get().url("host") + "/web/paywall", page.getWebViewUrl());
    }
}

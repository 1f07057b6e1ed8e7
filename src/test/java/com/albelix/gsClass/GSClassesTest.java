/*
 * Tests the GS class module. The Classes tile opens a list of three sessions, and a tap on a row
 * opens that session's details. The flows cover booking and cancelling, joining a waiting list,
 * paying on the payment page with and without cashless credit, and limiting credit to the price.
 * They also cover a retry after the backend is down and the message for an empty scope. Login
 * happens when booking asks for it, or from the home screen beforehand, and results are checked in
 * the fake GsApi's bookings and members.
 */
package com.albelix.gsClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.GsApi;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.home.HomeTestSupport;
import com.albelix.module.Module;
import com.albelix.myfitapplib.gs.GSActivityPayment;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GSClassesTest {
    private GsApi gs;

    @Before
    public void setUp() {
        gs = GSRun.start();
    }

    /**
     * Opens a new list on each call, waits for rows, taps the given position and returns the
     * details screen this starts.
     */
    private GSActivityScheduleDetails openClass(int position) {
        GSActivityScheduleList list = GSRun.openTile("Classes", GSActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        GSRun.tap(list.recyclerView, position);
        return AppRun.follow(list, GSActivityScheduleDetails.class);
    }

    private static String text(View screen, int id) {
        TextView view = screen.findViewById(id);
        // A hidden view counts as empty text.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppRun.settle(100);
    }

    @Test
    public void classListShowsTheSessionsOfTheModulesScope() {
        GSActivityScheduleList list = GSRun.openTile("Classes", GSActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        // The module's scope holds exactly three sessions, in this order.
        assertEquals(3, list.adapter.getItemCount());
        assertEquals("Spin", list.adapter.getItem(0).getTitle());
        assertEquals("Boxing fitness", list.adapter.getItem(2).getTitle());
    }

    @Test
    public void bookingAsksForTheLoginThenBooksAndCancels() throws Exception {
        GSActivityScheduleDetails details = openClass(0);
        View screen = details.getWindow().getDecorView();
        details.findViewById(R.id.book_button).performClick();
        GSRun.logIn(details, "sam@example.com", "secret");

        // The booking goes ahead only after the asynchronous login, so the test waits for the paid
        // status text.
        AppRun.waitUntil(() -> text(screen, R.id.status_view).equals(details.getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID)));
        assertEquals("gs-101", gs.bookings.get(0).getString("sessionId"));
        // After booking, the screen must set result code 24 and flag the bookings list on GSBus
        // for a refresh.
        assertEquals(24, shadowOf(details).getResultCode());
        assertTrue(GSBus.getInstance().isNeedToUpdateBookingsList());
        press(DialogInterface.BUTTON_POSITIVE);

        details.findViewById(R.id.cancel_button).performClick();
        // The negative button starts the cancel. The positive press after the wait closes the next
        // dialog and finishes the screen.
        press(DialogInterface.BUTTON_NEGATIVE);
        AppRun.waitUntil(() -> gs.bookings.isEmpty());
        AppRun.settle(200);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
    }

    @Test
    public void aFullClassBooksOnTheWaitingList() throws Exception {
        GSActivityScheduleDetails details = openClass(1);
        // The session at position 1 is full, so its book button must offer the waiting list
        // instead.
        assertEquals(details.getString(R.string.gs_join_waiting_list), text(details.getWindow().getDecorView(), R.id.book_button));
        details.findViewById(R.id.book_button).performClick();
        GSRun.logIn(details, "sam@example.com", "secret");
        AppRun.waitUntil(() -> !gs.bookings.isEmpty());
        assertEquals("BookedWaitingList", gs.bookings.get(0).getString("status"));
        // The status must end with the waiting-list position, here 1.
        AppRun.waitUntil(() -> text(details.getWindow().getDecorView(), R.id.status_view).endsWith(" 1"));
    }

    @Test
    public void aPaidClassWithAnAddOnIsPaidOnThePaymentPageWithCredit() throws Exception {
        GSActivityScheduleDetails details = openClass(2);
        RecyclerView addOns = details.findViewById(R.id.addon_list);
        // Adds one unit of the second add-on, and the recorded total must then be 10.5.
        addOns.getLayoutManager().findViewByPosition(1).findViewById(R.id.addon_plus).performClick();
        details.findViewById(R.id.book_button).performClick();
        GSRun.logIn(details, "sam@example.com", "secret");

        AppRun.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        GSActivityPayment payment = AppRun.follow(details, GSActivityPayment.class);
        assertEquals(10.5, gs.bookings.get(0).getDouble("total"), 0.001);
        // Cancelling on the payment page must leave the booking unpaid and show the pay button.
        GSRun.payOnPage(payment, "cancel");
        GSRun.returnResult(payment, details);
        AppRun.waitUntil(() -> details.findViewById(R.id.pay_button).getVisibility() == View.VISIBLE);
        assertEquals("BookedUnpaid", gs.bookings.get(0).getString("status"));

        ((CompoundButton) details.findViewById(R.id.cashless_switch)).setChecked(true);
        // With cashless credit on, the second payment must succeed and leave the member's cashless
        // balance at 9.5.
        details.findViewById(R.id.pay_button).performClick();
        AppRun.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        GSRun.payOnPage(AppRun.follow(details, GSActivityPayment.class), "pay");
        assertEquals("BookedPaid", gs.bookings.get(0).getString("status"));
        assertEquals(9.5, gs.members.get("sam@example.com").getDouble("cashless"), 0.001);
    }

    @Test
    public void creditPaysNoMoreThanThePriceOfTheClass() throws Exception {
        // Logs in first so that the credit switch is shown when the details screen opens.
        GSRun.logInFrom(GSRun.home, "sam@example.com", "secret");
        GSActivityScheduleDetails details = openClass(2);
        AppRun.waitUntil(() -> details.findViewById(R.id.cashless_switch).getVisibility() == View.VISIBLE);
        ((CompoundButton) details.findViewById(R.id.cashless_switch)).setChecked(true);
        // With credit on, the amount left to pay must be £0.00, so credit covers the price and
        // takes no more than it.
        assertTrue(HomeTestSupport.texts(details.findViewById(R.id.price_list)).contains("To pay: £0.00"));
    }

    @Test
    public void anUnreachableServerOffersARetryAndAnEmptyScopeSaysSo() throws Exception {
        // setDown makes the fake backend unreachable. The list must then show retry and fade its
        // flash message in, which is why the wait checks for an alpha above 0.
        Backend.get().setDown(true);
        GSActivityScheduleList list = GSRun.openTile("Classes", GSActivityScheduleList.class);
        View retry = list.findViewById(R.id.re_try);
        AppRun.waitUntil(() -> retry.getVisibility() == View.VISIBLE && list.findViewById(R.id.flash_message).getAlpha() > 0);
        Backend.get().setDown(false);
        retry.performClick();
        // Once the backend is back, one retry must load all three sessions.
        AppRun.waitUntil(() -> list.adapter.getItemCount() == 3);

        Module module = GSRun.module(701);
        // Setting param1 to club-9 must give a scope with no sessions, so the list shows its
        // empty-list title.
        module.setParam1("club-9");
        Intent intent = MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0);
        GSActivityScheduleList empty = Robolectric.buildActivity(GSActivityScheduleList.class, intent).setup().get();
        AppRun.waitUntil(() -> text(empty.findViewById(R.id.flash_message), R.id.title).equals(empty.getString(R.string.GS_LIST_MSGTITLE_EMPTY)));
    }
}

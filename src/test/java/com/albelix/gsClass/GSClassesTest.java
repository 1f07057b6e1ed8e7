package com.albelix.gsClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import backend.GsApi;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.testing.AppRun;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GSClassesTest {
    private GsApi gs;

    @Before
    public void setUp() {
        gs = GSRun.start();
    }

    private GSActivityScheduleDetails openClass(int position) {
        GSActivityScheduleList list = GSRun.openTile("Classes", GSActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        GSRun.tap(list.recyclerView, position);
        return AppRun.follow(list, GSActivityScheduleDetails.class);
    }

    private static String text(View screen, int id) {
        TextView view = screen.findViewById(id);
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

        AppRun.waitUntil(() -> text(screen, R.id.status_view).equals(details.getString(R.string.GS_STATUS_DISPLAYNAME_BOOKED_PAID)));
        assertEquals("gs-101", gs.bookings.get(0).getString("sessionId"));
        assertEquals(24, shadowOf(details).getResultCode());
        assertTrue(GSBus.getInstance().isNeedToUpdateBookingsList());
        press(DialogInterface.BUTTON_POSITIVE);

        details.findViewById(R.id.cancel_button).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);
        AppRun.waitUntil(() -> gs.bookings.isEmpty());
        AppRun.settle(200);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(details.isFinishing());
    }
}

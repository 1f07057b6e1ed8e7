/*
 * Tests the event-type module 3601 through its screens. The list loads three types, a tap on a row
 * opens that type's detail, and the detail's schedule button leads to a class list that holds only
 * that type. The layout switch must be saved per module in Config. A deep link that names a type
 * must build intents that open its detail directly. The helpers chain together: each detail call
 * first opens a new list through types.
 */
package com.albelix.eventTypeList;

import static com.albelix.mfClass.BookingRun.module;
import static com.albelix.mfClass.BookingRun.open;
import static com.albelix.mfClass.BookingRun.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.mfClass.BookingRun;
import com.albelix.mfClass.MFActivityScheduleList;
import com.albelix.mfClass.adapter.MFScheduleListAdapter;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventTypeTest {

    @Before
    public void setUp() {
        AppRun.startApp();
    }

    private static EventTypeListActivity types() throws Exception {
        EventTypeListActivity list = open(3601, EventTypeListActivity.class, null);
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The rows arrive asynchronously, and waiting for exactly three also pins how many types
        // the fake data serves.
        AppRun.waitUntil(() -> rows.getAdapter().getItemCount() == 3);
        return list;
    }

    private static EventTypeDetailActivity detail(int row) throws Exception {
        EventTypeListActivity list = types();
        // tap from BookingRun clicks the given adapter position, and follow then takes the detail
        // screen this started.
        tap(list.findViewById(R.id.recycler_view), row);
        return AppRun.follow(list, EventTypeDetailActivity.class);
    }

    @Test
    public void listShowsTheTypesAndKeepsTheChosenLayout() throws Exception {
        EventTypeListActivity list = types();
        assertEquals("Yoga Flow", BookingRun.text(((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0), R.id.title));

        // The menu item news_switch toggles the layout. The settle gives the change time to be
        // stored before Config is read.
        shadowOf(list).clickMenuItem(R.id.news_switch);
        AppRun.settle(500);
        // The saved layout is looked up by the module id as a long.
        assertEquals("GRID_VIEW", Config.getInstance().getActiveModuleLayout(3601L));
    }

    @Test
    public void detailOpensTheClassesOfItsTypeOnly() throws Exception {
        EventTypeDetailActivity yoga = detail(0);
        assertEquals("Yoga Flow", BookingRun.text(yoga.getWindow().getDecorView(), R.id.title));
        Button times = yoga.findViewById(R.id.seeScheduleButton);
        assertEquals(View.VISIBLE, times.getVisibility());
        times.performClick();
        MFActivityScheduleList classes = AppRun.follow(yoga, MFActivityScheduleList.class);
        // The schedule view may not exist yet when the screen starts, so the wait checks for it
        // before it reads its adapter.
        AppRun.waitUntil(() -> classes.findViewById(R.id.recycle_view_schedule) != null
                && ((RecyclerView) classes.findViewById(R.id.recycle_view_schedule)).getAdapter().getItemCount() > 0);
        MFScheduleListAdapter adapter = (MFScheduleListAdapter) ((RecyclerView) classes.findViewById(R.id.recycle_view_schedule)).getAdapter();
        // At least two classes must show and every one must carry the Yoga Flow title, which shows
        // the list is filtered to the chosen type.
        assertTrue(adapter.getItemCount() >= 2);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            assertEquals("Yoga Flow", adapter.getItem(i).getTitle());
        }

        // The third row's detail must hide the schedule button with GONE, so the button takes no
        // space.
        EventTypeDetailActivity open = detail(2);
        assertEquals(View.GONE, open.findViewById(R.id.seeScheduleButton).getVisibility());
    }

    @Test
    public void linkToATypeLoadsItsDetail() throws Exception {
        // The link's last path segment names the type. Intent index 1 is launched as the detail
        // screen.
        List<Intent> intents = MFRouter.getActivities(RuntimeEnvironment.getApplication(), module(3601),
                new DeepLinkInfo("mfa://module/3601/spin"), null, false);
        EventTypeDetailActivity spin = Robolectric.buildActivity(EventTypeDetailActivity.class, intents.get(1)).setup().get();
        // The title is filled after a load, so the test waits for the text rather than reading it
        // once.
        AppRun.waitUntil(() -> BookingRun.text(spin.getWindow().getDecorView(), R.id.title).equals("Spin Express"));
        assertEquals(View.VISIBLE, spin.findViewById(R.id.seeScheduleButton).getVisibility());
    }
}

/*
 * Walks the Legend catalogue to one slot's details, using the backend that LegendRun sets up
 * before each test. shownDay and slotDetails are static and package-visible. slotDetails leads
 * from catalogue module 38 through the slot picker to the details screen, and the single test
 * checks what that screen holds.
 */
package com.albelix.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.albelix.factorgym.R;
import com.albelix.testing.AppRun;

import backend.LegendApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The activity catalogue, its slot picker and a slot's details. */
@RunWith(RobolectricTestRunner.class)
public class LegendActivityTest {
    /**
     * The Legend backend from LegendRun.backend, passed on to slotDetails.
     */
    private LegendApi legend;

    @Before
    public void setUp() {
        legend = LegendRun.backend();
    }

    /** The day page of the slot picker that shows, once its slots have loaded. */
    static LegendSlotsListFragment shownDay(LegendSlotPickerActivity picker) {
        // Several day fragments can be attached at once, so only the one whose section index
        // equals the pager's current item counts, and only once its adapter has rows.
        AppRun.waitUntil(() -> {
            for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof LegendSlotsListFragment && ((LegendSlotsListFragment) fragment).section.index == picker.slotsListViewPager.getCurrentItem()
                        && ((LegendSlotsListFragment) fragment).scheduleListAdapter.getItemCount() > 0) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment fragment : picker.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LegendSlotsListFragment && ((LegendSlotsListFragment) fragment).section.index == picker.slotsListViewPager.getCurrentItem()) {
                return (LegendSlotsListFragment) fragment;
            }
        }
        // Reached only if that page is gone between the wait and this search.
        return null;
    }

    /** Catalogue, Badminton at Riverside, its first free slot. */
    static LegendActivityScheduleDetails slotDetails(LegendApi legend) throws Exception {
        LegendActivityListActivity catalogue = LegendRun.open(legend, 38, LegendActivityListActivity.class);
        AppRun.waitUntil(() -> catalogue.listAdapter.getGroupCount() > 0);
        assertEquals(2, catalogue.listAdapter.getGroupCount());
        catalogue.listView.expandGroup(1); // sites by name: Park Road Pool, Riverside Leisure Centre
        AppRun.settle(100);
        // With only group 1 expanded, the rows are Park Road Pool, Riverside Leisure Centre, then
        // Riverside's first activity, so position 2 is that activity.
        catalogue.listView.performItemClick(catalogue.listView.getChildAt(2), 2, 0);
        LegendSlotPickerActivity picker = AppRun.follow(catalogue, LegendSlotPickerActivity.class);
        LegendSlotsListFragment day = shownDay(picker);
        // Position 0 is the first slot of the day that shows.
        day.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        LegendActivityScheduleDetails details = AppRun.follow(picker, LegendActivityScheduleDetails.class);
        AppRun.waitUntil(() -> details.findViewById(R.id.action_button_1).getVisibility() == View.VISIBLE);
        // The picker finishes once it has opened the details.
        assertTrue(picker.isFinishing());
        return details;
    }

    @Test
    public void catalogueOpensTheSlotsOfAnActivityAndASlotOpensItsDetails() throws Exception {
        LegendActivityScheduleDetails details = slotDetails(legend);
        assertEquals("Badminton", details.scheduleItem.getTitle());
        // The Badminton slot offers three facilities.
        assertEquals(3, details.scheduleItem.getAvailableFacilities().size());
    }
}

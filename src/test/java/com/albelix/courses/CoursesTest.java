/*
 * Checks the weekly course timetable. CoursesListActivity fills courseLists with one list per day,
 * shown on ViewPager pages, and a course opens ActivityCourseDetails, whose menu builds a calendar
 * insert intent. monday() waits for the first day's list and moves the pager to page 0;
 * mondayList() then finds that page's ListView among the fragments by its first course. The
 * adapter test builds AdapterCourseList directly with a course that has no times.
 */
package com.albelix.courses;

import static com.albelix.mfClass.BookingRun.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.albelix.factorgym.R;
import com.albelix.mfClass.BookingRun;
import com.albelix.testing.AppRun;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoursesTest {

    @Before
    public void setUp() {
        AppRun.startApp();
    }

    /** The course list on its Monday page, once loaded. */
    private static CoursesListActivity monday() throws Exception {
        CoursesListActivity courses = open(2101, CoursesListActivity.class, null);
        // A set courseLists[0] marks the load as done; index 0 is Monday, and the test reads index
        // 2 and index 6 as other days.
        AppRun.waitUntil(() -> courses.courseLists[0] != null);
        ((ViewPager) courses.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Gives the pager time to create the page fragment before mondayList() looks for it.
        AppRun.settle(300);
        return courses;
    }

    private static ListView mondayList(CoursesListActivity courses) {
        for (Fragment fragment : courses.getSupportFragmentManager().getFragments()) {
            // Fragments with no view yet are skipped; the Monday page is recognised by HIIT as its
            // first course, and the test fails if no page matches.
            ListView list = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.list_view);
            if (list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0
                    && ((CourseItem) list.getAdapter().getItem(0)).getName().equals("HIIT")) {
                return list;
            }
        }
        throw new AssertionError("no Monday page");
    }

    @Test
    public void weekShowsEachDaysCoursesWithTheDaysBanner() throws Exception {
        CoursesListActivity courses = monday();
        assertEquals(1, courses.courseLists[0].size());
        assertEquals("Zumba", courses.courseLists[2].get(0).getName());
        assertEquals("Family Swim", courses.courseLists[6].get(0).getName());
        assertEquals("New: Monday morning HIIT", BookingRun.text(courses.getWindow().getDecorView(), R.id.banner_text));
        assertEquals(1, mondayList(courses).getAdapter().getCount());
    }

    @Test
    public void aCourseWithoutTimesIsListedWithoutADuration() throws Exception {
        CoursesListActivity courses = open(2101, CoursesListActivity.class, null);
        CourseItem openGym = new CourseItem(new JSONObject().put("name", "Open gym"));
        View row = new AdapterCourseList(courses, R.layout.course_list_item, List.of(openGym)).getView(0, null, null);
        // A course with no times gets an empty duration rather than a placeholder.
        assertEquals("", BookingRun.text(row, R.id.duration));
    }

    @Test
    public void courseDetailAddsAWeeklyCalendarEntry() throws Exception {
        CoursesListActivity courses = monday();
        ListView list = mondayList(courses);
        // performItemClick needs a row view, so one is made from the adapter for position 0.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ActivityCourseDetails detail = AppRun.follow(courses, ActivityCourseDetails.class);
        assertEquals("HIIT", BookingRun.text(detail.getWindow().getDecorView(), R.id.title_view));
        assertEquals("Invite a guest", BookingRun.text(detail.getWindow().getDecorView(), R.id.email_gust));

        shadowOf(detail).clickMenuItem(R.id.add_to_calender);
        Intent entry = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, entry.getAction());
        assertEquals("HIIT", entry.getStringExtra(CalendarContract.Events.TITLE));
        // The entry repeats weekly for 10 occurrences; its start falls on a Monday at 7, read in
        // the default time zone.
        assertEquals("FREQ=WEEKLY;COUNT=10;", entry.getStringExtra(CalendarContract.Events.RRULE));
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(entry.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(Calendar.MONDAY, start.get(Calendar.DAY_OF_WEEK));
        assertEquals(7, start.get(Calendar.HOUR_OF_DAY));
    }
}

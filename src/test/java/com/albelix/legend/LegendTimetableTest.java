package com.albelix.legend;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.Backend;
import backend.LegendApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LegendTimetableTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
        com.albelix.utils.MFStyle.getInstance().setThemeColor("#1565C0"); // TEMP until strings.xml has colours
        com.albelix.utils.MFStyle.getInstance().setThemeContrastColor("#FFFFFF");
    }

    private <T> T open(int type, Class<T> screen) throws Exception {
        Module module = Module.getModule(backend.api(LegendApi.class).module(type));
        Intent intent = MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0);
        return screen.cast(Robolectric.buildActivity((Class) screen, intent).setup().get());
    }

    @Test
    public void timetableListsTheComingSessions() throws Exception {
        LegendActivityScheduleList list = open(28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        assertEquals(5, list.adapter.getItemCount());
        assertEquals("Morning Yoga", list.adapter.getItem(0).getTitle());
    }
}

package com.albelix.mfClass;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.Backend;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MFClassesTest {
    private Backend backend;

    @Before
    public void setUp() {
        AppRun.startApp();
        backend = Backend.get();
    }

    private Module module(int id) throws Exception {
        JSONArray modules = backend.seed("booking_modules").getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            if (modules.getJSONObject(i).getInt("id") == id) {
                return Module.getModule(modules.getJSONObject(i));
            }
        }
        throw new AssertionError("no module " + id);
    }

    private <T> T open(Module module, Class<T> type) {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = MFRouter.getActivities(context, module, null, null, false).get(0);
        return type.cast(Robolectric.buildActivity((Class) type, intent).setup().get());
    }

    private MFScheduleListFragment day(MFActivityScheduleList list) {
        return (MFScheduleListFragment) list.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void scheduleShowsTheClassesOfTheChosenDay() throws Exception {
        MFActivityScheduleList list = open(module(2501), MFActivityScheduleList.class);
        list.onClickCell(1);
        AppRun.waitUntil(() -> day(list) != null && day(list).index == 1 && day(list).scheduleListAdapter != null
                && day(list).scheduleListAdapter.getItemCount() > 0);
        assertEquals(2, day(list).scheduleListAdapter.getItemCount());
        assertEquals("Yoga Flow", day(list).scheduleListAdapter.getItem(0).getTitle());
        assertEquals("Spin Express", day(list).scheduleListAdapter.getItem(1).getTitle());
    }
}

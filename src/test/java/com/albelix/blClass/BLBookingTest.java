package com.albelix.blClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BLBookingTest {
    private Backend backend;

    @Before
    public void setUp() {
        backend = AppRun.backend();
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

    @Test
    public void classListShowsTheUpcomingClasses() throws Exception {
        BLActivityScheduleList list = open(module(2201), BLActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        assertEquals(4, list.adapter.getItemCount());
        assertEquals("Body Pump", list.adapter.getItem(0).getTitle());
    }
}

package com.albelix.shopFront;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.Backend;
import backend.SlShopApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShopFrontTest {
    private Backend backend;

    @Before
    public void setUp() {
        AppRun.startApp();
        backend = Backend.get();
    }

    private ShopFrontTabActivity open() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Module module = Module.getModule(backend.api(SlShopApi.class).module());
        Intent intent = MFRouter.getActivities(context, module, null, null, false).get(0);
        return Robolectric.buildActivity(ShopFrontTabActivity.class, intent).setup().get();
    }

    @Test
    public void shopFrontShowsItsWidgets() throws Exception {
        ShopFrontTabActivity activity = open();
        RecyclerView list = activity.findViewById(com.albelix.factorgym.R.id.recycler_view);
        AppRun.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        AppRun.settle(300);
        System.out.println("items " + list.getAdapter().getItemCount());
        assertTrue(list.getAdapter().getItemCount() > 3);
    }
}

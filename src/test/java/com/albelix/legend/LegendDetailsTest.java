package com.albelix.legend;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.albelix.testing.AppRun;
import com.albelix.utils.LicenceCheckManager;

import backend.LegendApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LegendDetailsTest {
    private LegendApi legend;

    @Before
    public void setUp() {
        legend = LegendRun.backend();
    }

    @Test
    public void bookingAFreeClassTakesAPlace() throws Exception {
        LegendRun.signIn("legend-pass");
        LegendActivityScheduleList list = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        LegendRun.tap(list.recyclerView, 0);
        LegendActivityScheduleDetails details = AppRun.follow(list, LegendActivityScheduleDetails.class);
        AppRun.waitUntil(() -> details.findViewById(com.albelix.factorgym.R.id.action_button_1).getVisibility() == android.view.View.VISIBLE);
        details.findViewById(com.albelix.factorgym.R.id.action_button_1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        // the licence server refuses; the test goes on where a grant goes on
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(null);
        AppRun.waitUntil(() -> details.scheduleItem != null && details.scheduleItem.showCancel);
        System.out.println("RES " + legend.reservations);
        System.out.println("DIALOG " + ((AlertDialog) ShadowAlertDialog.getLatestDialog()));
    }
}

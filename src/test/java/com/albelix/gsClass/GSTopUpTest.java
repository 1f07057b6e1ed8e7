/*
 * Follows a credit top-up from start to finish: sign in, open Classes, tap the third row, press
 * top up on its details, pick the first option and pay on the payment page. The test then checks
 * that the balance goes from £20.00 to £30.00, both on screen and in the member's cashless amount
 * on the GS backend.
 */
package com.albelix.gsClass;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.GsApi;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.gs.GSActivityPayment;
import com.albelix.testing.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GSTopUpTest {

    @Test
    public void aTopUpIsPaidOnThePaymentPageAndRaisesTheBalance() throws Exception {
        GsApi gs = GSRun.start();
        GSRun.logInFrom(GSRun.home, "sam@example.com", "secret");
        GSActivityScheduleList list = GSRun.openTile("Classes", GSActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        // Row 2 is the third row; its details screen carries the top-up button.
        GSRun.tap(list.recyclerView, 2);
        GSActivityScheduleDetails details = AppRun.follow(list, GSActivityScheduleDetails.class);
        details.findViewById(R.id.top_up_button).performClick();

        GSTopUpCreditsActivity topUp = AppRun.follow(details, GSTopUpCreditsActivity.class);
        TextView balance = topUp.findViewById(R.id.current_balance);
        RecyclerView options = topUp.findViewById(R.id.recycler_view);
        // Two top-up options load, and the first one is priced at £10.00.
        AppRun.waitUntil(() -> options.getAdapter().getItemCount() == 2);
        assertEquals("£20.00", balance.getText().toString());
        View firstOption = options.getLayoutManager().findViewByPosition(0).findViewById(R.id.price_view);
        assertEquals("Add £10.00", ((TextView) firstOption).getText().toString());
        firstOption.performClick();

        GSActivityPayment payment = AppRun.follow(topUp, GSActivityPayment.class);
        GSRun.payOnPage(payment, "pay");
        // GSRun.returnResult hands the payment screen's result to the top-up screen, which then
        // asks for confirmation in an alert dialog that is accepted.
        GSRun.returnResult(payment, topUp);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // £20.00 plus the £10.00 option gives £30.00, checked on screen and as 30.0 on the GS
        // backend with a tolerance of 0.001.
        AppRun.waitUntil(() -> "£30.00".equals(balance.getText().toString()));
        assertEquals(30.0, gs.members.get("sam@example.com").getDouble("cashless"), 0.001);
    }
}

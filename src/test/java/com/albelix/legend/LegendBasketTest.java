/*
 * Exercises the Legend basket against the backend LegendRun sets up, with the member signed in
 * through legend-pass before each test. basketWithEveningYoga adds the third class of module 28 to
 * the basket and opens it. press, answer and pressInRow each click and then let the app settle for
 * 100 ms. The tests check prices, credit and order state both on screen and in the backend's
 * orders, reservations and contacts.
 */
package com.albelix.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.home.HomeTestSupport;
import com.albelix.testing.AppRun;
import com.albelix.utils.LicenceCheckManager;

import backend.LegendApi;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The basket with vouchers and credit, its free checkout, and the debts that go into it. */
@RunWith(RobolectricTestRunner.class)
public class LegendBasketTest {
    /**
     * The Legend backend, whose orders, reservations and contacts the tests read.
     */
    private LegendApi legend;

    @Before
    public void setUp() {
        legend = LegendRun.backend();
        LegendRun.signIn("legend-pass");
    }

    /** "Add to basket" on a paid class (behind the licence check), then "Checkout". */
    static LegendCartListActivity basketWithEveningYoga(LegendApi legend) throws Exception {
        LegendActivityScheduleList list = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        // Row 2 is the paid class; the first action button on its details screen adds it to the
        // basket.
        LegendRun.tap(list.recyclerView, 2);
        LegendActivityScheduleDetails details = AppRun.follow(list, LegendActivityScheduleDetails.class);
        AppRun.waitUntil(() -> details.findViewById(R.id.action_button_1).getVisibility() == View.VISIBLE);
        press(details, R.id.action_button_1);
        // Answers the licence check as granted by calling the manager's grant listener directly,
        // which lets the add go on.
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(null);
        // Once showCheckout is set, the same button is the checkout, so the second press opens the
        // basket.
        AppRun.waitUntil(() -> details.scheduleItem.showCheckout);
        press(details, R.id.action_button_1);
        LegendCartListActivity cart = AppRun.follow(details, LegendCartListActivity.class);
        AppRun.waitUntil(() -> cart.adapter.getItemCount() > 0);
        return cart;
    }

    /**
     * Clicks, then settles for 100 ms so the app's follow-up work has run before the next step.
     */
    static void press(Activity screen, int button) {
        screen.findViewById(button).performClick();
        AppRun.settle(100);
    }

    /**
     * Presses a button of the newest alert dialog; which is a DialogInterface button constant.
     */
    static void answer(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        AppRun.settle(100);
    }

    private static void pressInRow(RecyclerView list, int row, int button) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(button).performClick();
        AppRun.settle(100);
    }

    private JSONObject order() {
        // Takes the first order in the backend's map, as the order each test works on.
        return legend.orders.values().iterator().next();
    }

    @Test
    public void basketTakesAVoucherAndCreditAndLetsAnItemGo() throws Exception {
        LegendCartListActivity cart = basketWithEveningYoga(legend);
        // £8.00 before any voucher.
        assertEquals("£8.00", cart.adapter.getItem(0).getPriceToDisplay());

        pressInRow(cart.recyclerView, 0, R.id.apply_voucher);
        // The voucher dialog lists vouchers in a recycler view; the first one is picked and
        // applied with the main action button.
        View voucherList = cart.addVoucherDialog.findViewById(R.id.trans_view);
        AppRun.settle(200);
        pressInRow(voucherList.findViewById(R.id.recycler_view), 0, R.id.voucher_wrapper);
        press(cart.addVoucherDialog.getWindow().getDecorView().findViewById(R.id.main_action_button));
        // The voucher takes £0.80 off, so the row shows £7.20.
        AppRun.waitUntil(() -> "£7.20".equals(cart.adapter.getItem(0).getPriceToDisplay()));

        press(cart, R.id.credit_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Accepting the credit prompt marks the backend order creditApplied, and the cart then
        // shows £5.00 of credit.
        AppRun.waitUntil(() -> order().optBoolean("creditApplied"));
        AppRun.waitUntil(() -> ((TextView) cart.findViewById(R.id.credit_text)).getText().toString().contains("£5.00"));
        // The button still reads Pay here; in the debt test it turns into Confirm order once
        // credit is applied.
        assertEquals("Pay", ((Button) cart.findViewById(R.id.pay_button)).getText().toString());

        // Removing the only row empties the basket and the backend order, and the place held on
        // SE3 is cancelled.
        pressInRow(cart.recyclerView, 0, R.id.remove);
        AppRun.waitUntil(() -> cart.adapter.getItemCount() == 0);
        assertEquals(0, order().getJSONArray("items").length());
        assertTrue(legend.reservations.toString().contains("\"target\":\"SE3\",\"reservationStatus\":\"Cancelled\""));
    }

    @Test
    public void buyNowHoldsThePlaceAndOpensTheBasket() throws Exception {
        LegendActivityScheduleList list = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        LegendRun.tap(list.recyclerView, 2);
        LegendActivityScheduleDetails details = AppRun.follow(list, LegendActivityScheduleDetails.class);
        AppRun.waitUntil(() -> details.findViewById(R.id.action_button_2).getVisibility() == View.VISIBLE);
        // The second action button buys at once: a confirm dialog, then the licence grant, after
        // which the basket opens on its own.
        press(details, R.id.action_button_2);
        answer(DialogInterface.BUTTON_POSITIVE);
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(null);
        AppRun.waitUntil(() -> shadowOf(details).peekNextStartedActivity() != null);
        LegendCartListActivity cart = AppRun.follow(details, LegendCartListActivity.class);
        AppRun.waitUntil(() -> cart.adapter.getItemCount() > 0);
        assertEquals("Evening Yoga", cart.adapter.getItem(0).getName());
        // The place on SE3 is now held as Reserved in the backend.
        assertTrue(legend.reservations.toString().contains("\"target\":\"SE3\",\"reservationStatus\":\"Reserved\""));
    }

    @Test
    public void debtIsPaidFromTheBannerWithCreditAndNoCard() throws Exception {
        LegendActivityScheduleList list = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() > 0);
        LegendRun.tap(list.recyclerView, 0);
        LegendActivityScheduleDetails details = AppRun.follow(list, LegendActivityScheduleDetails.class);
        // Row 0's details show a debt banner; pressing it opens the debt sheet, taken as the first
        // fragment on the details screen.
        AppRun.waitUntil(() -> details.findViewById(R.id.debt_banner).getVisibility() == View.VISIBLE);
        press(details, R.id.debt_banner);
        LegendDebtBottomSheetDialogFragment sheet = (LegendDebtBottomSheetDialogFragment)
                details.getSupportFragmentManager().getFragments().get(0);
        assertTrue(HomeTestSupport.texts(sheet.getView()).toString(), HomeTestSupport.texts(sheet.getView()).contains("£4.00"));
        press(sheet.getView().findViewById(R.id.pay_button));
        LegendCartListActivity cart = AppRun.follow(details, LegendCartListActivity.class);
        AppRun.waitUntil(() -> cart.adapter.getItemCount() > 0);
        // Paying the debt from the sheet puts a BillingDebt item in the basket.
        assertEquals("BillingDebt", cart.adapter.getItem(0).getItemType());

        press(cart, R.id.credit_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Once credit covers the order the button reads Confirm order; a credit-applied dialog has
        // to be answered before paying.
        AppRun.waitUntil(() -> "Confirm order".equals(((Button) cart.findViewById(R.id.pay_button)).getText().toString()));
        answer(DialogInterface.BUTTON_POSITIVE); // "credit applied"
        press(cart, R.id.pay_button);
        // Paying completes the order; the last dialog is accepted and the basket finishes.
        AppRun.waitUntil(() -> "Completed".equals(order().optString("orderStatus")));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cart.isFinishing());
        JSONObject contact = legend.contacts.get("C100");
        assertTrue(contact.getJSONArray("debts").getJSONObject(0).getBoolean("paid"));
        // The debt is marked paid, and 1.0 of credit is left after the £4.00 debt.
        assertEquals(1.0, contact.getDouble("credit"), 0.001);
    }

    /**
     * Same click and settle as press(Activity, int), for buttons inside dialogs and sheets.
     */
    private static void press(View button) {
        button.performClick();
        AppRun.settle(100);
    }
}

/*
 * Exercises the Legend basket payment: paying with a stored card once the security code is
 * accepted, paying an amount with pence under a comma decimal locale, adding a card through the
 * capture web page and removing it, and finishing a 3-D Secure payment through the in-app web
 * view. Every test runs with the member signed in, reaches the payment screen through a basket
 * built by LegendBasketTest or LegendActivityTest, and checks the order and reservations the
 * backend stores. Web pages are not rendered; openWebPage fetches the page URL the app opened and
 * returns the redirect it answers with, which the test then feeds back to the app.
 */
package com.albelix.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.testing.AppRun;
import com.albelix.utils.LicenceCheckManager;

import backend.LegendApi;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Paying the basket with a stored card, adding and removing a card, the 3-D Secure web payment. */
@RunWith(RobolectricTestRunner.class)
public class LegendPaymentTest {
    private LegendApi legend;

    @Before
    public void setUp() {
        // The member is signed in before every test, since paying needs a private call.
        legend = LegendRun.backend();
        LegendRun.signIn("legend-pass");
    }

    private static LegendPaymentActivity pay(LegendCartListActivity cart) {
        LegendBasketTest.press(cart, R.id.pay_button);
        LegendPaymentActivity payment = AppRun.follow(cart, LegendPaymentActivity.class);
        // More than one row means the stored card at position 0 and the add-card row at position 1
        // have both loaded.
        AppRun.waitUntil(() -> payment.adapter.getItemCount() > 1);
        return payment;
    }

    private static void typeCvv(LegendPaymentActivity payment, String cvv) {
        ((TextView) payment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cvv_code)).setText(cvv);
    }

    private JSONObject order() {
        // Takes the first stored order; each test creates a single one.
        return legend.orders.values().iterator().next();
    }

    /** The page the app opened in its web view, answered as a browser would: the redirect's target. */
    private static String openWebPage(Activity from, String form) throws Exception {
        // The module sent to the web view is read from the started intent without consuming it.
        Intent web = shadowOf(from).peekNextStartedActivity();
        WebModule module = Parcels.unwrap(web.getParcelableExtra("Module_PARCEL_KEY"));
        HttpURLConnection page = (HttpURLConnection) new URL(module.getWebViewUrl()).openConnection();
        // Redirects are not followed, so the Location header gives the redirect target as the
        // answer.
        page.setInstanceFollowRedirects(false);
        // With a form the request becomes a POST carrying it, as the card capture page expects;
        // with null it is a plain GET.
        if (form != null) {
            page.setDoOutput(true);
            try (OutputStream out = page.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return page.getHeaderField("Location");
    }

    @Test
    public void storedCardPaysTheBasketOnceTheSecurityCodeIsRight() throws Exception {
        LegendPaymentActivity payment = pay(LegendBasketTest.basketWithEveningYoga(legend));
        // The stored card is selected by default, so the pay button uses it.
        assertTrue(payment.list.get(0).isSelected);

        // A two-digit code is declined, the order stays Draft, and the same screen is used for the
        // retry.
        typeCvv(payment, "12");
        LegendBasketTest.press(payment, R.id.pay_button);
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Payment declined".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertEquals("Draft", order().getString("orderStatus"));

        typeCvv(payment, "123");
        LegendBasketTest.press(payment, R.id.pay_button);
        AppRun.waitUntil(() -> "Completed".equals(order().optString("orderStatus")));
        assertTrue(legend.reservations.toString().contains("\"target\":\"SE3\",\"reservationStatus\":\"Booked\""));
        // The booking for SE3 and the completion dialog follow the order becoming Completed.
        AppRun.waitUntil(() -> "Payment complete".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    @Test
    public void aBasketWithPenceIsPaidWhereTheDecimalSeparatorIsAComma() throws Exception {
        // A price of 8.5 gives the amount a fractional part, and the German default locale writes
        // it with a comma; the finally block restores the locale for later tests.
        legend.sessions.get("SE3").put("price", 8.5);
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            LegendPaymentActivity payment = pay(LegendBasketTest.basketWithEveningYoga(legend));
            typeCvv(payment, "123");
            LegendBasketTest.press(payment, R.id.pay_button);
            AppRun.waitUntil(() -> "Completed".equals(order().optString("orderStatus")));
            AppRun.waitUntil(() -> "Payment complete".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void cardIsAddedOnTheCapturePageAndRemoved() throws Exception {
        LegendPaymentActivity payment = pay(LegendBasketTest.basketWithEveningYoga(legend));
        // Position 1 is the add-card row; its click starts the web view with the card capture
        // page.
        payment.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.wrapper_view).performClick();
        AppRun.waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);
        assertEquals("mfa://closeview", openWebPage(payment, "name=Mastercard&number=5555+4444+3333+1111"));
        // The web view result is delivered as cancelled, yet the screen is expected to reload
        // cards and show the new one.
        shadowOf(payment).receiveResult(shadowOf(payment).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        AppRun.waitUntil(() -> payment.adapter.getItemCount() == 3);
        // The new card appears at position 1 with the last four digits as its account number.
        assertEquals("1111", payment.list.get(1).getAccountNumber());

        payment.recyclerView.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.trash).performClick();
        AppRun.waitUntil(() -> payment.adapter.getItemCount() == 2);
        // After removing it the backend contact C100 keeps one payment method, matching the two
        // rows left.
        assertEquals(1, legend.contacts.get("C100").getJSONArray("paymentMethods").length());
    }

    @Test
    public void threeDSecurePageReturnsToTheAppAndThePaymentEnds() throws Exception {
        LegendActivityScheduleDetails details = LegendActivityTest.slotDetails(legend);
        LegendBasketTest.press(details, R.id.action_button_1);
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(null);
        // After booking the slot, showCheckout means it went into the basket and the button now
        // leads to the cart.
        AppRun.waitUntil(() -> details.scheduleItem.showCheckout);
        LegendBasketTest.press(details, R.id.action_button_1);
        LegendCartListActivity cart = AppRun.follow(details, LegendCartListActivity.class);
        AppRun.waitUntil(() -> cart.adapter.getItemCount() > 0);
        LegendPaymentActivity payment = pay(cart);
        typeCvv(payment, "321");
        LegendBasketTest.press(payment, R.id.pay_button);
        AppRun.waitUntil(() -> shadowOf(payment).peekNextStartedActivity() != null);

        // A GET of the 3-D Secure page redirects to the app's payment return address with status
        // Success.
        String back = openWebPage(payment, null);
        assertTrue(back.startsWith("mfa://payment/" + Config.getInstance().getPaymentReturnUUID() + "?status=Success"));
        ActivityWebView web = AppRun.follow(payment, ActivityWebView.class);
        WebView view = web.findViewById(R.id.webview);
        // The redirect is handed to the web view's client as if the page had navigated to it,
        // which is expected to show a dialog whose confirm ends the web view with RESULT_OK.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, back);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.settle(100);
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
        // That result is passed back to the payment screen, which then finishes with the order
        // Completed.
        shadowOf(payment).receiveResult(new Intent(payment, ActivityWebView.class), Activity.RESULT_OK, null);
        assertTrue(payment.isFinishing());
        assertEquals("Completed", order().getString("orderStatus"));
    }
}

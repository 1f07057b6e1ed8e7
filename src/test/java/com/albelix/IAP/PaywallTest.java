/*
 * Robolectric tests of the in-app purchase flow, run against a fake backend. The first test opens
 * the paywall web view at the backend's paywall URL and selects a product through the JavaScript
 * bridge. It then checks that a subscription is created with the chosen method and the current
 * member, that it stays CREATED, that no pending subscription is left and that the paywall stays
 * open. The second test saves a bought but unreported subscription locally and checks that
 * updatePendingTransactions reports it, which turns it ACTIVE and records the store order id.
 */
package com.albelix.IAP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.testing.AppRun;

import backend.Backend;
import backend.SlIapApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    @Test
    public void choosingAProductCreatesItsSubscriptionButTheStoreSellsNothing() throws Exception {
        AppRun.startApp();
        String url = Backend.get().url("host") + "/web/paywall";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IapWebviewController.class).putExtra("url", url);
        IapWebviewController paywall = Robolectric.buildActivity(IapWebviewController.class, intent).setup().get();
        assertEquals(url, shadowOf((WebView) paywall.findViewById(R.id.webview)).getLastLoadedUrl());

        // The bridge receives the same JSON string the web page would pass; its productId is the
        // key used below to look up the local subscription.
        paywall.jsBridge.selectProduct("{\"productId\":\"club.monthly\",\"methodId\":\"m-1\"}");
        SlIapApi iap = Backend.get().api(SlIapApi.class);
        AppRun.waitUntil(() -> IAPSubscription.getSubscription("club.monthly") != null);
        JSONObject created = iap.subscriptions.get(IAPSubscription.getSubscription("club.monthly").getId());
        assertEquals("m-1", created.getString("methodId"));
        assertEquals(AppUser.getMFUserForCurrentAccount().getMemberId(), created.getString("userId"));

        // Gives background work time to run, so the status and pending checks see what is left
        // afterwards rather than a state caught midway.
        AppRun.settle(500);
        assertEquals("CREATED", created.getString("status"));
        assertNull(new IAPSubscription().getPendingSubscription());
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void aStorePurchaseNotYetReportedIsReportedAtTheNextStart() throws Exception {
        AppRun.startApp();
        SlIapApi iap = Backend.get().api(SlIapApi.class);
        iap.subscriptions.put("sub-9", new JSONObject().put("id", "sub-9").put("productId", "club.monthly").put("status", "CREATED"));
        IAPSubscription bought = new IAPSubscription(iap.subscriptions.get("sub-9"));
        bought.realmSet$purchaseToken("store-token-1");
        bought.realmSet$orderId("order-1");
        // isUpdated false marks the purchase as not yet reported, which is the state
        // updatePendingTransactions is expected to act on.
        bought.realmSet$isUpdated(false);
        bought.save();

        InAppHelper.updatePendingTransactions();
        AppRun.waitUntil(() -> "ACTIVE".equals(iap.subscriptions.get("sub-9").optString("status")));
        assertEquals("order-1", iap.subscriptions.get("sub-9").getJSONObject("transaction").getJSONObject("providerDetails").getString("orderId"));
        AppRun.waitUntil(() -> new IAPSubscription().getPendingSubscription() == null);
    }
}

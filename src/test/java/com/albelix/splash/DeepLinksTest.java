/*
 * Tests the module loader, which resolves a link given in the DEEP_LINK_PARCEL_KEY extra. A host
 * link naming a module opens that module's screen, and a shop front link passes its id and query
 * parameter on. An unknown link, or an unsupported shop front path, shows a "Link not available"
 * dialog. A link behind a licence records one licence check and starts nothing.
 */
package com.albelix.splash;

import static com.albelix.home.HomeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.albelix.screen.ScreenActivity;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.testing.AppRun;
import com.albelix.utils.BaseActivity;

import backend.Backend;
import backend.SlApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DeepLinksTest {

    /**
     * The link goes in as an extra and setup runs the loader through resume, where it starts
     * resolving.
     */
    private static ModuleLoaderActivity open(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModuleLoaderActivity.class).putExtra("DEEP_LINK_PARCEL_KEY", link);
        return Robolectric.buildActivity(ModuleLoaderActivity.class, intent).setup().get();
    }

    @Test
    public void aNotificationLinkOpensTheModuleItNames() {
        AppRun.startApp();
        // This host link is resolved asynchronously, so the test waits for a started activity; the
        // shop front link below is checked at once.
        ModuleLoaderActivity loader = open(Backend.get().url("host") + "/l/more");
        AppRun.waitUntil(() -> shadowOf(loader).peekNextStartedActivity() != null);
        AppRun.follow(loader, ScreenActivity.class);

        ModuleLoaderActivity shop = open("https://club.example/shopfront/sf-1?utm=push");
        Intent shopFront = shadowOf(shop).getNextStartedActivity();
        assertEquals(ShopFrontTabActivity.class.getName(), shopFront.getComponent().getClassName());
        // The id comes from the path segment after shopfront, and the utm query parameter is
        // copied as an extra of the same name.
        assertEquals("sf-1", shopFront.getStringExtra(BaseActivity.ARTICLE_ID));
        assertEquals("push", shopFront.getStringExtra("utm"));
    }

    @Test
    public void unknownLinksAndLinksBehindALicenceAreRefused() throws Exception {
        AppRun.startApp();
        // The latest dialog is kept by reference, so the wait can tell when a new one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        open(Backend.get().url("host") + "/l/nothing");
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Link not available"));
        Dialog unknown = ShadowDialog.getLatestDialog();
        // This refusal is asserted without waiting, so the second dialog must appear during setup.
        open("https://club.example/shopfront-with-discover/sf-1");
        assertTrue(ShadowDialog.getLatestDialog() != unknown);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Link not available"));

        SlApi sl = Backend.get().api(SlApi.class);
        // The count taken before the open is the index of the entry that this link's check adds.
        int checks = sl.licenceChecks.length();
        ModuleLoaderActivity members = open(Backend.get().url("host") + "/l/members");
        AppRun.waitUntil(() -> sl.licenceChecks.length() > checks);
        assertEquals("deeplink.open", sl.licenceChecks.getJSONObject(checks).getString("licence"));
        // The settle gives any late start time to happen before the check that the loader started
        // nothing.
        AppRun.settle(300);
        assertEquals(null, shadowOf(members).peekNextStartedActivity());
    }
}

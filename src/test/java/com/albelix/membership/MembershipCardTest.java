/*
 * Drives the membership card screen under Robolectric against the in-process test backend. Before
 * each test the member logs in through the ESLoginActivity of module 1601. openCard then builds
 * the card activity from the router's first intent for module 4401. It waits for
 * LicenceCheckManager to register its grant listener and fires a grant success by hand, so the
 * card loads only after that call. The tests read the card's text views, count the card fetches
 * recorded by PortalApi, advance the main looper to reach a refresh, and switch the backend down
 * to reach the retry path.
 */
package com.albelix.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import backend.Backend;
import backend.HomeApi;
import backend.PortalApi;

import com.albelix.esWeb.ESLoginActivity;
import com.albelix.factorgym.R;
import com.albelix.module.ESWebModule;
import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.MFRouter;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MembershipCardTest {
    /**
     * Handle on the backend's PortalApi; its cardFetches map counts how often the card was
     * fetched, read here under the key "16".
     */
    private PortalApi portal;

    /** The member logs in at the card's provider (the portal login), as the card's licence grant asks. */
    @Before
    public void setUp() {
        AppRun.startApp();
        portal = Backend.get().api(PortalApi.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ESLoginActivity.class);
        // The login screen needs the module parcelled as an ESWebModule under the same extra key
        // the router uses, otherwise it has no module to log in to.
        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(ESWebModule.class, Module.getModule(Backend.get().api(HomeApi.class).module(1601))));
        ESLoginActivity login = Robolectric.buildActivity(ESLoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.gs_login_username)).setText("anna@example.org");
        ((EditText) login.findViewById(R.id.gs_login_password)).setText("secret");
        login.findViewById(R.id.gs_login_btn_login).performClick();
        // Waiting until the login screen finishes holds every test back until the login click has
        // been handled.
        AppRun.waitUntil(login::isFinishing);
    }

    private static MFMembershipActivity openCard() {
        Module module = Module.getModule(Backend.get().api(HomeApi.class).module(4401));
        MFMembershipActivity card = Robolectric.buildActivity(MFMembershipActivity.class,
                MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0)).setup().get();
        // The grant listener is set only once the card has started its licence check, so the test
        // waits for it before it can deliver a grant.
        AppRun.waitUntil(() -> LicenceCheckManager.getInstance().grantActionListner != null);
        AppRun.settle(300);
        // The grant success is delivered by hand with a null argument; without this call the card
        // never loads its profile.
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(null);
        return card;
    }

    private static String text(MFMembershipActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void behindItsLicenceTheCardShowsTheProfileWithItsCodeAndRefreshes() {
        MFMembershipActivity card = openCard();
        // The username is filled only after the profile has loaded, so its first non-empty value
        // marks the load as done.
        AppRun.waitUntil(() -> text(card, R.id.legend_membership_username).length() > 0);
        assertEquals("Anna Berg", text(card, R.id.legend_membership_username));
        assertEquals("No: es-2001", text(card, R.id.legend_membership_number));
        assertEquals("Premium", text(card, R.id.legend_membership_type));
        assertEquals("Status: Active", text(card, R.id.legend_membership_status));
        assertNotNull(((BitmapDrawable) ((ImageView) card.findViewById(R.id.legend_barcode)).getDrawable()).getBitmap());
        // Exactly one fetch has happened so far, which is the baseline for the refresh check
        // below.
        assertEquals(1, (int) portal.cardFetches.get("16"));

        // Advancing the main looper by 61 seconds passes the card's refresh interval; the wait
        // below expects the fetch count to reach 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        AppRun.waitUntil(() -> portal.cardFetches.get("16") == 2);
    }

    @Test
    public void anUnreachableServerOffersARetryThatLoadsTheCard() {
        Backend.get().setDown(true);
        MFMembershipActivity card = openCard();
        AppRun.waitUntil(() -> card.findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);

        Backend.get().setDown(false);
        // The licence-check count is taken before the retry, so the wait below sees only the
        // checks that the retry itself caused.
        int checks = Backend.get().api(backend.SlApi.class).licenceChecks.length();
        card.findViewById(R.id.flash_message).findViewById(R.id.re_try).performClick();
        AppRun.waitUntil(() -> Backend.get().api(backend.SlApi.class).licenceChecks.length() > checks);
        AppRun.settle(300);
        // The retry runs the licence check again, so the grant has to be delivered a second time
        // before the card loads.
        LicenceCheckManager.getInstance().grantActionListner.onGrantActionSuccess(null);
        AppRun.waitUntil(() -> "Anna Berg".equals(text(card, R.id.legend_membership_username)));
    }
}

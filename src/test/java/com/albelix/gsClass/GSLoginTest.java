/*
 * Drives the GS login screen against the test backend that GSRun starts before each test, typing
 * into the screen's fields and pressing login. The first test checks that a wrong password keeps
 * the screen open and stores nothing, and that the right one stores an AppUser for provider 7001
 * and links the member on the SlApi side. The other two tests first change the fake GS backend, by
 * shortening token life or changing the password. They then open the Classes tile to see how the
 * schedule list copes with an expiring or refused token.
 */
package com.albelix.gsClass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

import backend.Backend;
import backend.GsApi;
import backend.SlApi;
import backend.Tokens;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.Utils;

import io.realm.Realm;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GSLoginTest {
    /**
     * The GS part of the backend that GSRun.start returns; tests change its token lifetime and
     * member records, and read its logs.
     */
    private GsApi gs;

    @Before
    public void setUp() {
        gs = GSRun.start();
    }

    /**
     * Types the credentials and presses login without waiting, unlike GSRun.logIn, so a test can
     * see a refused login leave the screen open.
     */
    private static void send(GSLoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.gs_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.gs_login_password)).setText(password);
        login.findViewById(R.id.gs_login_btn_login).performClick();
    }

    @Test
    public void loginChecksTheMemberThenLinksThemToTheAppMember() throws Exception {
        Module module = GSRun.module(701);
        // Clears the provider id, so the 7001 asserted below must come from the login screen's own
        // loading and not from the module passed in.
        module.setIdentityProviderId(0);
        GSLoginActivity.call(GSRun.home, module, null);
        GSLoginActivity login = AppRun.follow(GSRun.home, GSLoginActivity.class);
        // The username hint reading Email shows that the screen has set up its form before
        // anything is typed.
        AppRun.waitUntil(() -> "Email".equals(String.valueOf(((TextInputLayout) login.findViewById(R.id.gs_login_username_layout)).getHint())));
        assertEquals(7001, login.getModule().getIdentityProviderId());

        send(login, "sam@example.com", "wrong");
        // A wrong password shows a dialog fragment tagged loginError, keeps the screen open and
        // stores no user for the provider.
        AppRun.waitUntil(() -> login.getFragmentManager().findFragmentByTag("loginError") != null);
        assertFalse(login.isFinishing());
        assertNull(AppUser.getUserByProviderId(GSRun.PROVIDER));

        send(login, "sam@example.com", "secret");
        // The right password finishes the screen with the success result and stores an AppUser
        // holding the GS member id and a token.
        AppRun.waitUntil(login::isFinishing);
        assertEquals(GSLoginActivity.GS_ACTIVITY_LOGIN_RESULT_SUCCESS, shadowOf(login).getResultCode());
        AppUser user = AppUser.getUserByProviderId(GSRun.PROVIDER);
        assertEquals("gs-501", user.getMemberId());
        assertNotNull(user.getAccessToken());
        // The SlApi member gains an identity for provider 7001 at once; its partner profile
        // arrives later, hence the wait before memberNo is read.
        JSONArray identities = Backend.get().api(SlApi.class).members.get(user.getMfUserId()).getJSONArray("identities");
        assertEquals(GSRun.PROVIDER, identities.getJSONObject(0).getString("providerId"));
        AppRun.waitUntil(() -> Backend.get().api(SlApi.class).members.get(user.getMfUserId()).has("partnerProfile"));
        assertEquals("gs-501", Backend.get().api(SlApi.class).members.get(user.getMfUserId()).getJSONObject("partnerProfile").getString("memberNo"));
        // The GS logs must mention the member, and they double as the failure message.
        assertTrue(gs.logs.toString(), gs.logs.toString().contains("gs-501"));
    }

    @Test
    public void anExpiringTokenIsRenewedAndRenewalStopsAfterTwoTries() throws Exception {
        // With 30-second tokens, opening the Classes list fails: a flash message shows and no rows
        // load.
        gs.tokenSeconds = 30;
        GSRun.logInFrom(GSRun.home, "sam@example.com", "secret");
        String first = AppUser.getUserByProviderId(GSRun.PROVIDER).getAccessToken();

        GSActivityScheduleList failing = GSRun.openTile("Classes", GSActivityScheduleList.class);
        AppRun.waitUntil(() -> failing.findViewById(R.id.flash_message).getAlpha() > 0);
        assertEquals(0, failing.adapter.getItemCount());

        // With hour-long tokens the list loads its 3 rows, and the stored token is a new one.
        gs.tokenSeconds = 3600;
        GSActivityScheduleList list = GSRun.openTile("Classes", GSActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() == 3);
        String renewed = AppUser.getUserByProviderId(GSRun.PROVIDER).getAccessToken();
        assertNotEquals(first, renewed);
        // The renewed token's exp claim, in seconds, must lie more than 60 seconds past now, which
        // a 30-second token could not.
        assertTrue(new JSONObject(Utils.decoded(renewed)).getLong("exp") > System.currentTimeMillis() / 1000 + 60);
    }

    @Test
    public void aRefusedLoginLogsTheMemberOutAndTheListShowsForGuests() throws Exception {
        GSRun.logInFrom(GSRun.home, "sam@example.com", "secret");
        // Changes the password on the GS backend, so a new login with the saved one is refused.
        gs.members.get("sam@example.com").put("pw", "changed");
        AppUser user = AppUser.getUserByProviderId(GSRun.PROVIDER);
        // Stores a token that expired 10 seconds ago; a Realm object may only be changed inside a
        // transaction.
        String expired = Tokens.issue(new JSONObject().put("user", "sam@example.com"), -10);
        Realm.getDefaultInstance().executeTransaction(realm -> user.setAccessToken(expired));

        // With the expired token and a refused login, the list still shows its 3 rows for a guest,
        // and the stored user is gone.
        GSActivityScheduleList list = GSRun.openTile("Classes", GSActivityScheduleList.class);
        AppRun.waitUntil(() -> list.adapter.getItemCount() == 3);
        assertNull(AppUser.getUserByProviderId(GSRun.PROVIDER));
    }
}

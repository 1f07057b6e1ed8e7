/*
 * Covers the Legend password login started from the timetable's login menu item and the renewal of
 * an expired login. A right password finishes the login screen with result code 5 and stores the
 * member id and password; a wrong one shows the "loginError" fragment and stores no user. A stored
 * user with an expired token gets a new valid token from the stored password, and a stored user
 * without a password is removed and sent to the login screen with a message.
 */
package com.albelix.legend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.testing.AppRun;

import backend.LegendApi;
import backend.Tokens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Legend login (password grant) and the renewal of an expired login. */
@RunWith(RobolectricTestRunner.class)
public class LegendLoginTest {
    private LegendApi legend;

    @Before
    public void setUp() {
        legend = LegendRun.backend();
    }

    /**
     * Fills in and submits the login form, returning the login screen without waiting for the
     * answer.
     */
    private LegendLoginActivity submit(String password) throws Exception {
        LegendActivityScheduleList list = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        shadowOf(list).clickMenuItem(R.id.login);
        LegendLoginActivity login = AppRun.follow(list, LegendLoginActivity.class);
        ((EditText) login.findViewById(R.id.gs_login_username)).setText("sam.taylor@example.com");
        ((EditText) login.findViewById(R.id.gs_login_password)).setText(password);
        login.findViewById(R.id.gs_login_btn_login).performClick();
        return login;
    }

    @Test
    public void loginStoresTheMemberAndReturnsToTheList() throws Exception {
        LegendLoginActivity login = submit("legend-pass");
        AppRun.waitUntil(login::isFinishing);
        // Result code 5 is the value the test expects the login screen to finish with on success.
        assertEquals(5, shadowOf(login).getResultCode());
        AppUser user = AppUser.getUserByProviderId(LegendRun.PROVIDER);
        assertEquals("C100", user.getMemberId());
        assertEquals("legend-pass", user.getPassword());
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsStored() throws Exception {
        LegendLoginActivity login = submit("not-the-password");
        // The error is looked up through getFragmentManager, the framework manager, under the tag
        // "loginError".
        AppRun.waitUntil(() -> login.getFragmentManager().findFragmentByTag("loginError") != null);
        assertNull(AppUser.getUserByProviderId(LegendRun.PROVIDER));
    }

    @Test
    public void anExpiredTokenIsRenewedWithTheStoredPassword() throws Exception {
        LegendRun.signIn("legend-pass");
        // A token the test issues for member C100 as already expired, then stores on the signed-in
        // user.
        String expired = Tokens.issue(new JSONObject().put("scope", "api").put("ContactIdentifier", "C100"), -60);
        AppUser user = AppUser.getUserByProviderId(LegendRun.PROVIDER);
        user.setToken(expired);
        user.save();
        MyBookingsListViewActivity bookings = LegendRun.open(legend, 29, MyBookingsListViewActivity.class);
        // Loading my bookings makes a private call, which is expected to renew the token before
        // isLoading turns false.
        AppRun.waitUntil(() -> !bookings.isLoading);
        String renewed = AppUser.getUserByProviderId(LegendRun.PROVIDER).getToken();
        assertNotEquals(expired, renewed);
        // The renewed token must differ from the expired one and pass Tokens.check.
        assertTrue(Tokens.check(renewed) != null);
    }

    @Test
    public void aLoginOfTheOldKindIsDroppedAndAskedForAgain() throws Exception {
        AppRun.startApp();
        legend = backend.Backend.get().api(LegendApi.class);
        // A stored user without a password, which the timetable is expected to remove before
        // asking for a new login.
        LegendRun.signIn(null);
        LegendActivityScheduleList list = LegendRun.open(legend, 28, LegendActivityScheduleList.class);
        LegendLoginActivity login = AppRun.follow(list, LegendLoginActivity.class);
        assertNull(AppUser.getUserByProviderId(LegendRun.PROVIDER));
        assertTrue(login.getIntent().getStringExtra("msg").contains("log in again"));
    }
}

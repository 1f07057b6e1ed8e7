/*
 * Tests the ES web portal screen under Robolectric. Each test opens the portal through the router,
 * follows the login screen the portal starts, and then checks which URL the portal's web view
 * loaded last. A good login must store a user with a member id and token, and that token must
 * appear in the portal URL, both on the returning screen and on a new one. A wrong password must
 * keep the login open and store no user, and the register link must still open its own page.
 */
package com.albelix.esWeb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import backend.Backend;
import backend.HomeApi;

import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ESPortalTest {

    @Before
    public void setUp() {
        // The wrong-password test asserts that no user is stored for provider 16, so each test
        // depends on starting from this fresh app run.
        AppRun.startApp();
    }

    private static ESWebViewActivity openPortal() {
        // The module comes from the fake backend's home api, and the first intent the router
        // builds for it is launched, so the portal must be that module's first screen.
        Module module = Module.getModule(Backend.get().api(HomeApi.class).module(1601));
        return Robolectric.buildActivity(ESWebViewActivity.class,
                MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0)).setup().get();
    }

    private static String loaded(ActivityWebView web) {
        // Reads through the Robolectric shadow of the webview view, so the result is the URL of
        // the last load call and not any page content.
        return shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    private static ESLoginActivity logIn(ESWebViewActivity portal, String password) {
        ESLoginActivity login = AppRun.follow(portal, ESLoginActivity.class);
        ((EditText) login.findViewById(R.id.gs_login_username)).setText("anna@example.org");
        ((EditText) login.findViewById(R.id.gs_login_password)).setText(password);
        // The click only starts the login request, so callers wait on its outcome before they
        // assert anything.
        login.findViewById(R.id.gs_login_btn_login).performClick();
        return login;
    }

    @Test
    public void theLoginIsKeptAndItsMemberTokenOpensThePortal() {
        ESWebViewActivity portal = openPortal();
        ESLoginActivity login = logIn(portal, "secret");
        AppRun.waitUntil(login::isFinishing);
        // The login must finish with result code 4. That result and its intent are then passed
        // back to the portal by hand, because Robolectric does not route it between activities
        // built on their own.
        assertEquals(4, shadowOf(login).getResultCode());
        shadowOf(portal).receiveResult(new Intent(portal, ESLoginActivity.class), 4, shadowOf(login).getResultIntent());

        // The login stores its user under provider id 16, with the member id and token from the
        // fake backend's reply.
        AppUser user = AppUser.getUserByProviderId("16");
        assertEquals("es-2001", user.getMemberId());
        assertEquals(Backend.get().url("es") + "/portal?token=" + user.getToken(), loaded(portal));

        // A second portal, opened fresh, must load the saved token without another login.
        assertEquals(Backend.get().url("es") + "/portal?token=" + user.getToken(), loaded(openPortal()));
    }

    @Test
    public void aWrongPasswordKeepsTheLoginOpenAndTheRegisterLinkOpensItsPage() {
        ESLoginActivity login = logIn(openPortal(), "wrong");
        // The error is found by its fragment tag, so the wait ends only once the failure is on
        // screen.
        AppRun.waitUntil(() -> login.getFragmentManager().findFragmentByTag("loginError") != null);
        assertFalse(login.isFinishing());
        assertNull(AppUser.getUserByProviderId("16"));

        login.findViewById(R.id.register_btn).performClick();
        // The register screen starts after the click, so the start request is awaited before it is
        // followed.
        AppRun.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        ActivityWebView register = AppRun.follow(login, ActivityWebView.class);
        assertNotNull(register);
        assertEquals(Backend.get().url("es") + "/portal/register", loaded(register));
    }
}

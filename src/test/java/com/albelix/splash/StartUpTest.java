/*
 * Checks the splash start-up against the local backend. A normal start must register the
 * installation with its app version and create a member for account 7. It must then send an
 * app.open licence check for that member and stop on the refused-licence screen. An unreachable
 * backend must show a retry button, and after the backend is back, clicking it must carry the
 * start-up on until a licence check arrives.
 */
package com.albelix.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import backend.Backend;
import backend.SlApi;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.testing.AppRun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void startUpRegistersTheDeviceAndMemberThenStopsAtTheRefusedLicence() throws Exception {
        SplashActivity splash = AppRun.startApp();
        SlApi sl = Backend.get().api(SlApi.class);

        // AppRun.startApp has already waited for the first licence check, so the installation and
        // member records are expected to be in place here.
        assertNotNull(Config.getInstance().getSlApiUrl());
        assertTrue(sl.installations.containsKey(Config.getSLAppInstallationId()));
        JSONObject appVersion = sl.installations.get(Config.getSLAppInstallationId()).getJSONObject("appVersion");
        assertEquals("1.0", appVersion.getString("version"));
        assertEquals("1", appVersion.getString("build"));
        AppUser member = AppUser.getMFUserForCurrentAccount();
        assertEquals("7", member.getAccountId());
        assertTrue(sl.members.containsKey(member.getMemberId()));

        JSONObject check = sl.licenceChecks.getJSONObject(0);
        assertEquals("app.open", check.getString("licence"));
        assertEquals(member.getMemberId(), check.getJSONObject("identity").getString("userId"));
        assertEquals("Membership needed", text(splash, R.id.title));
        // While the licence is refused, no activity may be started, so the queue of started
        // intents must be empty.
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void anUnreachableServerOffersARetryThatCarriesOn() {
        Backend backend = AppRun.backend();
        backend.setDown(true);
        // The activity is built directly because AppRun.startApp would wait for a licence check,
        // which cannot arrive while the backend is down.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppRun.waitUntil(() -> splash.findViewById(R.id.re_try).getVisibility() == View.VISIBLE);
        // The sub-title text is passed as the failure message, so a failing run shows what the
        // screen said below its title.
        assertEquals(text(splash, R.id.sub_title), splash.getString(R.string.default_error_title_not_reachable), text(splash, R.id.title));
        // Zero shows that the failed start recorded no sync.
        assertEquals(0, Config.getInstance().getLastSync());

        backend.setDown(false);
        splash.findViewById(R.id.re_try).performClick();
        AppRun.waitUntil(() -> backend.api(SlApi.class).licenceChecks.length() > 0);
    }

    private static String text(SplashActivity splash, int id) {
        return ((TextView) splash.findViewById(id)).getText().toString();
    }
}

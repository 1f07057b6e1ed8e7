/*
 * Tests the developer settings reached from the home screen's options menu. The test checks that
 * the installation id and member id appear as preference summaries, and that the admin console
 * preference opens a web page on the active host. It then writes a custom server into the
 * settings' shared preferences and checks that the active host, the stored server URL and the
 * installation id all follow that single write.
 */
package com.albelix.preference;

import static com.albelix.home.HomeTestSupport.startedHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.MainActivity;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.Preferences;
import com.albelix.modal.AppUser;
import com.albelix.testing.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class DeveloperSettingsTest {

    @Test
    public void developerSettingsShowTheIdsOpenTheConsoleAndSwitchTheServer() {
        MainActivity home = startedHome();
        // The menu item is selected as a tap would; the settle call gives the shown settings
        // fragment time to reach the container before findFragmentById reads it.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_developer));
        AppRun.settle(100);
        PreferencesDeveloper settings = (PreferencesDeveloper) home.getFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals(Config.getSLAppInstallationId(), settings.findPreference("app_installation_id").getSummary());
        assertEquals(AppUser.getMFUserForCurrentAccount().getMemberId(), settings.findPreference("user_id").getSummary());

        Preference console = settings.findPreference("admin_console");
        // The click listener is called directly, not through a tap on the list; AppRun.follow then
        // returns the started activity typed as ActivityWebView.
        console.getOnPreferenceClickListener().onPreferenceClick(console);
        ActivityWebView page = AppRun.follow(home, ActivityWebView.class);
        // Only the prefix is compared: active host, the dev settings path, club id 101 and the app
        // id parameter name, so the app id value itself may be anything.
        assertTrue(page.getModule().getWebViewUrl().startsWith(Preferences.getActiveHost(home) + "/appPub/showDevSettings?clubid=101&appid="));

        String otherServer = "http://127.0.0.1:1/host";
        // Only custom_url is written, with commit; the three asserts below show that this one
        // write switches the active host, copies it into settings_server_url and clears the
        // installation id.
        settings.getPreferenceManager().getSharedPreferences().edit().putString("custom_url", otherServer).commit();
        assertEquals(otherServer, Preferences.getActiveHost(home));
        assertEquals(otherServer, settings.getPreferenceManager().getSharedPreferences().getString("settings_server_url", null));
        assertNull(Config.getSLAppInstallationId());
    }
}

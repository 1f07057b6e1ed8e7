/*
 * Checks the push scope setting reached from the home screen menu. It lists the two scopes and
 * stores the chosen one in Preferences as defaultClubOnly. It then waits until the host API's
 * installation record for this app installation carries the same pushScope.
 */
package com.albelix.notifications;

import static com.albelix.home.HomeTestSupport.startedHome;
import static com.albelix.home.HomeTestSupport.texts;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.MainActivity;
import com.albelix.myfitapplib.Preferences;
import com.albelix.testing.AppRun;

import backend.Backend;
import backend.HostApi;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PushScopeTest {

    @Test
    public void theChosenPushScopeIsStoredAndSentToTheServer() {
        MainActivity home = startedHome();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_notifications));
        AppRun.waitUntil(() -> home.findViewById(R.id.list) != null);
        ListView list = home.findViewById(R.id.list);
        assertEquals(List.of("News from all my clubs", "News from my current club only"), texts(list));

        // Row 1 is the current-club-only option, passed as both the position and the id.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("defaultClubOnly", Preferences.getPushScope(home));
        HostApi host = Backend.get().api(HostApi.class);
        AppRun.waitUntil(() -> "defaultClubOnly".equals(host.installation(Config.getInstance().getAppInstallationId()).optString("pushScope")));
    }
}

/*
 * Robolectric tests of the home screen's linked-accounts list. The first test saves a user from a
 * second provider, queues its pending login and runs the pending tasks until none are left. It
 * then opens the accounts list, checks that both accounts appear and logs out. After logout it
 * checks that the backend member has no identities, that the local user is gone and that, once the
 * dialog is dismissed, the list shows the empty message. The second test opens and leaves the list
 * twice, once with the backend up and once with it down, and passes if nothing throws.
 */
package com.albelix.accounts;

import static com.albelix.home.HomeTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.testing.AppRun;
import com.albelix.utils.PendingTasksManager;

import backend.Backend;
import backend.SlApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    @Test
    public void aLinkedAccountIsListedAndLoggedOut() throws Exception {
        AppRun.startApp();
        String member = AppUser.getMFUserForCurrentAccount().getMemberId();
        AppUser gsUser = new AppUser();
        gsUser.setProviderId("7001");
        gsUser.setProviderType(AppUser.APP_USER_PROVIDER_TYPE_GS);
        gsUser.setAccountId("7");
        gsUser.setMemberId("gs-anna");
        gsUser.setUserName("anna");
        gsUser.save();
        Config.getInstance().addPendingSLUserLogin("7001");
        // Running the pending tasks links the queued user; waiting until no pending login remains
        // ensures linking has finished before the list is opened.
        PendingTasksManager.getInstance().run(RuntimeEnvironment.getApplication());
        AppRun.waitUntil(() -> !Config.getInstance().hasAnyPendingSLUserLogin());

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_accounts));
        // The logout view is looked up again on every check because it exists only after the list
        // has loaded.
        AppRun.waitUntil(() -> home.findViewById(R.id.logout) != null && home.findViewById(R.id.logout).getVisibility() == View.VISIBLE);
        View logout = home.findViewById(R.id.logout);
        assertTrue(texts(home.findViewById(R.id.recycler_view)).containsAll(java.util.List.of("Club classes", "anna")));

        logout.performClick();
        AppRun.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // These checks run before the dialog is dismissed, so the backend identity and the local
        // user must already be removed by the time the confirmation appears.
        assertEquals(0, Backend.get().api(SlApi.class).members.get(member).getJSONArray("identities").length());
        assertEquals(null, AppUser.getUserByProviderId("7001"));
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.waitUntil(() -> texts(home.findViewById(R.id.recycler_view)).contains("No accounts are linked yet."));
    }

    @Test
    public void leavingTheListBeforeTheProfileAnswersOrFailsIsHarmless() {
        AppRun.startApp();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first pass runs with the backend answering and the second with it down; each pass
        // leaves the list before the profile request can finish.
        for (boolean down : new boolean[]{false, true}) {
            Backend.get().setDown(down);
            home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_accounts));
            // Applies each fragment switch at once, so the next menu selection acts on the new
            // screen.
            home.getFragmentManager().executePendingTransactions();
            home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_home));
            home.getFragmentManager().executePendingTransactions();
            AppRun.settle(1000);
        }
    }
}

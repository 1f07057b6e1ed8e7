/*
 * Drives the trainer cockpit web page through its staff login. Each test starts the app and opens
 * CockpitWebViewActivity from a hand-built web module. It then follows the TrainerLoginActivity
 * the cockpit starts and submits the username coach. An accepted password must store the trainer,
 * return the result to the cockpit, lead to a second staff login at the portal, and let the close
 * item end the cockpit with RESULT_OK. A refused password must store nothing and leave the login
 * screen open.
 */
package com.albelix.trainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import android.widget.EditText;

import backend.Backend;
import backend.PortalApi;

import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.testing.AppRun;
import com.albelix.trainer.model.Trainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CockpitTest {

    @Before
    public void setUp() {
        // startApp resets the backend first, so each test begins with empty portal records such as
        // the staffLogins list counted below.
        AppRun.startApp();
    }

    /** The cockpit page as a web module (nothing in the app opens it yet: it is started with its module). */
    private static CockpitWebViewActivity openCockpit() {
        WebModule module = new WebModule(Module.ModuleType.WEB_VIEW);
        module.setWebViewUrl(Backend.get().url("cockpit") + "/page");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CockpitWebViewActivity.class)
                .putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class, module));
        return Robolectric.buildActivity(CockpitWebViewActivity.class, intent).setup().get();
    }

    private static TrainerLoginActivity logIn(CockpitWebViewActivity cockpit, String password) {
        // AppRun.follow fails unless the last activity the cockpit started is the login screen, so
        // this also checks that a cockpit without a kept login asks for one.
        TrainerLoginActivity login = AppRun.follow(cockpit, TrainerLoginActivity.class);
        ((EditText) login.findViewById(R.id.gs_login_username)).setText("coach");
        ((EditText) login.findViewById(R.id.gs_login_password)).setText(password);
        login.findViewById(R.id.gs_login_btn_login).performClick();
        return login;
    }

    @Test
    public void theStaffLoginIsKeptAndPostedToTheCockpitPage() {
        CockpitWebViewActivity cockpit = openCockpit();
        TrainerLoginActivity login = logIn(cockpit, "coachpw");
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The login screen is only expected to finish once the dialog's positive button has been
        // pressed.
        AppRun.waitUntil(login::isFinishing);
        assertEquals("coach", Trainer.getFromLocalStore().getUsername());
        // Robolectric does not deliver activity results by itself, so the login's result code and
        // intent are handed to the cockpit by hand.
        shadowOf(cockpit).receiveResult(new Intent(cockpit, TrainerLoginActivity.class), shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());

        // back on the cockpit, the kept login is checked again before the page gets it posted
        AppRun.waitUntil(() -> Backend.get().api(PortalApi.class).staffLogins.size() == 2);
        AppRun.settle(300);
        // No further login screen may be queued, which shows the second check of the kept login
        // succeeded.
        assertNull(shadowOf(cockpit).peekNextStartedActivity());

        shadowOf(cockpit).clickMenuItem(R.id.close);
        assertEquals(Activity.RESULT_OK, shadowOf(cockpit).getResultCode());
    }

    @Test
    public void aRefusedLoginIsNotKept() {
        TrainerLoginActivity login = logIn(openCockpit(), "wrong");
        AppRun.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
        assertNull(Trainer.getFromLocalStore());
        // After a refusal the user stays on the login screen to try again.
        assertEquals(false, login.isFinishing());
    }
}

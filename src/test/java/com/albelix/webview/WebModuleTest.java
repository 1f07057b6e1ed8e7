/*
 * Checks ActivityWebView as MFRouter opens it for a web module, and the home screen's language
 * page. The click helper asks the view's WebViewClient whether it takes over a URL, as a tap on a
 * link would. The tests cover loading a module page from the home API and following a myfitapp
 * module link, and the mfa setlanguage and closeview hooks. They also check that a --MEMBERTOKEN--
 * page either loads with a provider access token or asks for a provider login, and that the
 * language page restarts MainActivity.
 */
package com.albelix.webview;

import static com.albelix.home.HomeTestSupport.startedHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.home.MainActivity;
import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.screen.ScreenActivity;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.Backend;
import backend.HomeApi;
import backend.SlApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WebModuleTest {

    /**
     * Uses the first intent MFRouter builds for the module, with no deep link and no clearTop, and
     * builds an ActivityWebView from it.
     */
    private static ActivityWebView open(Module module) {
        Context context = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(ActivityWebView.class, MFRouter.getActivities(context, module, null, null, false).get(0)).setup().get();
    }

    /**
     * True means the client handled the URL itself instead of letting the WebView load it.
     */
    private static boolean click(WebView view, String url) {
        WebViewClient client = shadowOf(view).getWebViewClient();
        return client.shouldOverrideUrlLoading(view, url);
    }

    @Test
    public void aWebModuleShowsItsPageWhoseAppLinksOpenTheirModule() {
        AppRun.startApp();
        ActivityWebView web = open(Module.getModule(Backend.get().api(HomeApi.class).module(9001)));
        WebView view = web.findViewById(R.id.webview);
        assertEquals(Backend.get().url("host") + "/web/welcome", shadowOf(view).getLastLoadedUrl());

        assertTrue(click(view, "myfitapp://module/9003"));
        AppRun.waitUntil(() -> shadowOf(web).peekNextStartedActivity() != null);
        // follow fails unless the activity the link started is ScreenActivity.
        AppRun.follow(web, ScreenActivity.class);
    }

    @Test
    public void appHooksCloseThePageAndSetTheLanguage() throws Exception {
        AppRun.startApp();
        ActivityWebView web = open(Module.getModule(Backend.get().api(HomeApi.class).module(9001)));
        WebView view = web.findViewById(R.id.webview);

        assertTrue(click(view, "mfa://setlanguage/de"));
        SlApi sl = Backend.get().api(SlApi.class);
        // Both the server's installation record and the local Config must end up holding de.
        AppRun.waitUntil(() -> "de".equals(sl.installations.get(Config.getSLAppInstallationId()).optString("languagePreference")));
        AppRun.waitUntil(() -> "de".equals(Config.getInstance().getSelectedLanguage()));

        assertTrue(click(view, "mfa://closeview"));
        // Settling a little over three seconds gives the close hook time to finish the activity
        // before isFinishing is checked.
        AppRun.settle(3100);
        assertTrue(web.isFinishing());
    }

    @Test
    public void theMemberTokenPageLogsInAtTheProviderOrAsksForALogin() {
        startedHome();
        WebModule page = new WebModule(Module.ModuleType.WEB_VIEW);
        page.setWebViewUrl(Backend.get().url("gs") + "/account?token=--MEMBERTOKEN--");
        page.setIdentityProviderId(7001);
        // With no member stored for provider 7001, opening the page must start GSLoginActivity
        // instead of loading the URL.
        AppRun.follow(open(page), GSLoginActivity.class);

        AppUser member = new AppUser();
        member.setProviderId("7001");
        member.setProviderType(AppUser.APP_USER_PROVIDER_TYPE_GS);
        member.setAccountId("7");
        member.setUserName("sam@example.com");
        member.setPassword("secret");
        // Saving a member with credentials for provider 7001 lets the next opening of the page get
        // an access token for it.
        member.save();
        WebView view = open(page).findViewById(R.id.webview);
        AppRun.waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        String token = AppUser.getUserByProviderId("7001").getAccessToken();
        assertNotEquals(null, token);
        // The page must load with the placeholder replaced by the stored member's access token.
        assertEquals(Backend.get().url("gs") + "/account?token=" + token, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void theLanguagePageOfTheHomeScreenRestartsTheAppInTheChosenLanguage() {
        MainActivity home = startedHome();
        // The language item shows a web view inside the home screen, found by its id once it
        // exists.
        home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_language));
        AppRun.waitUntil(() -> home.findViewById(R.id.webview) != null);
        WebView view = home.findViewById(R.id.webview);
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(Backend.get().url("host") + "/appPub/languages?appid="));

        assertTrue(click(view, "mfa://setlanguage/de"));
        AppRun.waitUntil(() -> "de".equals(Config.getInstance().getSelectedLanguage()));
        // The restart is queued on the application context, so it is read from the application's
        // shadow rather than the activity's.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
    }
}

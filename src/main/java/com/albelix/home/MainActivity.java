/*
 * Hosts a single fragment container and swaps its content in response to options-menu choices,
 * replacing the current fragment each time. Start-up checks for a configured default club and,
 * when none is set, hands off to club search and closes itself. The home view comes from
 * goBackToHome, which also sets the toolbar title from the active club. Activity results are
 * relayed to whichever fragment currently sits in the container.
 */
package com.albelix.home;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.albelix.accounts.AccountsListFragment;
import com.albelix.clubs.ClubListFragment;
import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.notifications.NotificationsListFragment;
import com.albelix.preference.PreferencesDeveloper;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.MFStyle;
import com.albelix.views.MFToolbar;
import com.albelix.webview.WebviewFragment;

import org.parceler.Parcels;

/**
 * The home screen. Its menu switches the content between the home tiles, the club list, the
 * linked accounts, the push-scope setting, the language page and the developer settings. Without a
 * chosen club it opens the club search instead.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A default club id of 0 means none has been chosen; the activity finishes and returns
        // right away, so no layout is inflated.
        if (Config.getInstance().getDefaultClubId() == 0) {
            startActivity(new Intent(this, ClubSearchActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.main_activity);
        ActionBarUtils.setActionBar(this, false);
        ((MFToolbar) findViewById(R.id.toolbar)).setItemColor(MFStyle.getInstance().getThemeContrastColor());
        // On recreation the fragment manager restores the previous fragment itself, so home is
        // shown only on the first creation; adding it again would replace the restored content.
        if (savedInstanceState == null) {
            goBackToHome();
        }
    }

    public void goBackToHome() {
        // Reads the active club's name from Config, so a club must be active when this runs.
        getActiveActionBar().setTitle(Config.getInstance().getActiveClub().getName());
        showFragment(new HomeFragment());
    }

    private void showFragment(Fragment fragment) {
        // Replace removes whatever fragment is in the container, and no transaction is added to
        // the back stack.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        updateMenuColor(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_home) {
            goBackToHome();
        } else if (id == R.id.menu_clubs) {
            showFragment(new ClubListFragment());
        } else if (id == R.id.menu_accounts) {
            showFragment(new AccountsListFragment());
        } else if (id == R.id.menu_notifications) {
            showFragment(new NotificationsListFragment());
        } else if (id == R.id.menu_language) {
            // The language page is a web-view module built on the fly: its URL joins the active
            // host, a fixed path and the app id, and it reaches WebviewFragment as a
            // Parceler-wrapped WebModule under Module.PARCEL_KEY.
            WebModule language = new WebModule(Module.ModuleType.WEB_VIEW);
            language.setName(getString(R.string.menu_language));
            language.setWebViewUrl(Preferences.getActiveHost(App.instance()) + "/appPub/languages?appid=" + Config.getAppId());
            Fragment fragment = new WebviewFragment();
            Bundle args = new Bundle();
            args.putParcelable(Module.PARCEL_KEY, Parcels.wrap(WebModule.class, language));
            fragment.setArguments(args);
            showFragment(fragment);
        } else if (id == R.id.menu_developer) {
            showFragment(new PreferencesDeveloper());
        } else {
            // Unhandled items fall through to the base class, whose answer is returned; every
            // handled branch reports true.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results delivered to this activity on to the fragment in the container; an empty
        // container skips the call.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}

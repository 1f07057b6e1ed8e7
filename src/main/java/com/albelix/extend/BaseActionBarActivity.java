/*
 * Base activity that lazily reads a Module from its launch intent, sets up and caches the support
 * action bar, and applies shared colors to refresh spinners and menu icons. Subclasses call
 * getActiveActionBar, directly or through updateActionBar, so that ActionBarUtils installs the bar
 * before it is used.
 */
package com.albelix.extend;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.MFStyle;

import org.parceler.Parcels;

public class BaseActionBarActivity extends AppCompatActivity {

    /**
     * Filled lazily by getModule from the intent extra, and stays null when the intent has no such
     * extra.
     */
    protected Module module;
    private ActionBar actionBar = null;

    @Override
    protected  void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public Module getModule() {
        if (module == null && getIntent().hasExtra(Module.PARCEL_KEY)) {
            // The module is unwrapped only once; later calls return the cached instance.
            module = Parcels.unwrap(getIntent().getParcelableExtra(Module.PARCEL_KEY));
        }
        return module;
    }

    public void updateRefreshColor(SwipeRefreshLayout refreshLayout) {
        refreshLayout.setColorSchemeResources(R.color.android_violet_dark, R.color.android_red, R.color.android_green_dark);
    }

    public void updateMenuColor(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                // Wrapping gives a drawable that DrawableCompat can tint on every API level. The
                // wrapped copy is set back on the item so that the tint shows.
                icon = DrawableCompat.wrap(icon);
                DrawableCompat.setTint(icon, MFStyle.getInstance().getThemeContrastColor());
                menu.getItem(i).setIcon(icon);
            }
        }
    }

    public void updateActionBar() {
        getActiveActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public ActionBar getActiveActionBar() {
        // The first call installs the bar through ActionBarUtils before reading it, so
        // getSupportActionBar returns that bar. Later calls reuse the cached value.
        if (actionBar == null) {
            ActionBarUtils.setActionBar(this, false);
            actionBar = getSupportActionBar();
        }
        return actionBar;
    }

    public Spinner getActionBarSpinner() {
       return (Spinner) findViewById(R.id.spinner_nav);
    }

    /**
     * Both the spinner and its wrapper are changed, so the layout must contain both ids.
     */
    public void setActionBarSpinnerVisibility(int visibility) {
        ((Spinner) findViewById(R.id.spinner_nav)).setVisibility(visibility);
        ((RelativeLayout) findViewById(R.id.spinner_wrapper)).setVisibility(visibility);
    }
}

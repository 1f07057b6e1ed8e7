/*
 * Installs the layout's toolbar as the activity's support action bar and, when homeAsUp is set,
 * shows a tinted up indicator. The icon is a back arrow, a forward arrow when the selected
 * language is "ar", or a close icon for a modal BaseActivity. Both the icon and the toolbar items
 * take the theme contrast color.
 */
package com.albelix.utils;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.views.MFToolbar;

public class ActionBarUtils {

    public static void setActionBar(AppCompatActivity activity, Boolean homeAsUp) {
        MFToolbar myToolbar = activity.findViewById(R.id.toolbar);
        // An activity with no toolbar view is left unchanged.
        if (myToolbar != null) {
            activity.setSupportActionBar(myToolbar);
            ActionBar actionBar = activity.getSupportActionBar();
        if (homeAsUp) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            int drawable = R.drawable.ic_arrow_back_white_24dp;
            String styleLanguage = Config.getInstance().getSelectedLanguage();
            // For the "ar" language, the forward arrow replaces the back arrow.
            if (styleLanguage != null && styleLanguage.equals("ar"))
                drawable = R.drawable.ic_arrow_forward_black_24dp;

            // This check runs after the language check, so a modal view shows the close icon
            // whatever the language.
            if (activity instanceof BaseActivity && ((BaseActivity) activity).isAModalView) {
                drawable = R.drawable.ic_close_white_24dp;
            }

            Drawable upArrow = ResourcesCompat.getDrawable(activity.getResources(), drawable, null);
            // SRC_IN keeps the icon's shape but paints it entirely in the contrast color.
            upArrow.setColorFilter(new PorterDuffColorFilter(MFStyle.getInstance().getThemeContrastColor(), PorterDuff.Mode.SRC_IN));
            actionBar.setHomeAsUpIndicator(upArrow);
            myToolbar.setItemColor(MFStyle.getInstance().getThemeContrastColor());
        }
        }
    }
}

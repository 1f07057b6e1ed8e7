/*
 * A Toolbar with one call that gives its title, subtitle, navigation icon and overflow icon a
 * single colour.
 */
package com.albelix.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/** The app's toolbar: its title, icons and overflow take one colour, the theme's contrast colour. */
public class MFToolbar extends Toolbar {

    public MFToolbar(Context context) {
        super(context);
    }

    public MFToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemColor(int color) {
        setTitleTextColor(color);
        setSubtitleTextColor(color);
        // SRC_IN keeps each icon's shape and transparency but replaces its colours with the given
        // one.
        PorterDuffColorFilter filter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);
        // Only these two icons are tinted, and a missing one is skipped; an icon set after this
        // call is not tinted.
        for (Drawable icon : new Drawable[]{getNavigationIcon(), getOverflowIcon()}) {
            if (icon != null) {
                icon.setColorFilter(filter);
            }
        }
    }
}

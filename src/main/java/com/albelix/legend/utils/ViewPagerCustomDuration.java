/*
 * Swaps the ViewPager's private scroller, by reflection, for a Scroller that multiplies every
 * scroll duration by a factor. It reuses the pager's own interpolator, so only the timing changes.
 * Both constructors install it right after the superclass is built.
 */
package com.albelix.legend.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

// A ViewPager whose page change animation lasts setScrollDurationFactor times as long.
public class ViewPagerCustomDuration extends ViewPager {
    private ScrollerCustomDuration scroller = null;

    public ViewPagerCustomDuration(Context context) {
        super(context);
        postInitViewPager();
    }

    public ViewPagerCustomDuration(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInitViewPager();
    }

    /**
     * mScroller and sInterpolator are private fields of ViewPager. If either lookup fails, the
     * exception is printed, scroller stays null, and the pager keeps its normal speed.
     */
    private void postInitViewPager() {
        try {
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorField.setAccessible(true);
            // sInterpolator is static, so get(null) reads it without an instance.
            scroller = new ScrollerCustomDuration(getContext(), (Interpolator) interpolatorField.get(null));
            scrollerField.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setScrollDurationFactor(double scrollFactor) {
        if (scroller != null) {
            scroller.scrollFactor = scrollFactor;
        }
    }

    static class ScrollerCustomDuration extends Scroller {
        double scrollFactor = 1;

        ScrollerCustomDuration(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // E.g. a 600 ms page change with factor 2.5 runs for 1500 ms; the product is truncated
            // to an int.
            super.startScroll(startX, startY, dx, dy, (int) (duration * scrollFactor));
        }
    }
}

/*
 * Turning paging off stops the pager from both intercepting and handling touches, so swipes reach
 * its children instead.
 */
package com.albelix.gsActivity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, so that pages change by their tabs only.
 */
public class GSViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public GSViewPager(Context context) {
        super(context);
    }

    public GSViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The short-circuit skips super entirely when disabled, so the pager's drag handling
        // receives no events.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}

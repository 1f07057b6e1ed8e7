/*
 * Builds a scrollable row of equal-width tabs from a ViewPager's adapter and keeps it in step with
 * the pager. setViewPager clears the strip and hooks a page-change listener that forwards every
 * event to the listener given by setOnPageChangeListener and calls selectTab when a page is
 * selected; it then adds one tab per page. selectTab writes the selected position into the strip,
 * flags each child as selected or not, scrolls to the chosen tab and asks the strip to redraw, and
 * onDraw paints the indicator under that child. setCustomTabView has to come before setViewPager,
 * because tabs are only built there.
 */
package com.albelix.gsActivity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs for a ViewPager: one tab per page, titled by the adapter's page title, a tap selects the page and
 * a line marks the selected tab. Its only child is the strip ({@code LinearLayout}) that holds the tab views.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * Holds the tab views and the selected position that selectTab and onDraw share; created once
     * in the constructor and never replaced.
     */
    private final TabStrip tabStrip;
    /**
     * Zero means no custom layout, so setViewPager makes a plain TextView for each tab.
     */
    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private ViewPager viewPager;
    /**
     * Read on every pager event, so it can be set before or after setViewPager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the strip to the scroll view's width, so the weighted tabs share
        // that width evenly when they fit.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabView(int layoutResId, int textViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        tabStrip.colorizer = colorizer;
        // The strip reads the colorizer only in onDraw, so it must redraw before the new color
        // shows.
        tabStrip.invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        // The old tabs are removed first, so calling this again rebuilds the row; with null the
        // row stays empty.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        PagerAdapter adapter = viewPager.getAdapter();
        // A pager without an adapter gets no tabs; the count is read again on each pass.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View tabView;
            TextView titleView;
            if (tabViewLayoutId != 0) {
                tabView = LayoutInflater.from(getContext()).inflate(tabViewLayoutId, tabStrip, false);
                // With no text view id, the inflated root itself is used when it is a TextView;
                // otherwise the tab gets no title.
                titleView = tabViewTextViewId != 0 ? (TextView) tabView.findViewById(tabViewTextViewId)
                        : tabView instanceof TextView ? (TextView) tabView : null;
            } else {
                titleView = new TextView(getContext());
                tabView = titleView;
            }
            if (titleView != null) {
                titleView.setText(adapter.getPageTitle(i));
            }
            // Copied to a final local so that each click listener keeps its own page index rather
            // than the loop's last value.
            final int position = i;
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving the pager fires onPageSelected, and that is what marks the tab; this
                    // listener does not mark it.
                    SlidingTabLayout.this.viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 gives every tab the same share of the strip's width.
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Marks the tab for the pager's current page straight away, because no onPageSelected
        // fires for the page already shown.
        selectTab(viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        tabStrip.selectedPosition = position;
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
        // getChildAt gives null for a position outside the strip, as when there are no tabs; then
        // nothing scrolls and onDraw draws nothing.
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Scrolls so the tab's left edge meets the view's left edge, as far as the scroll
            // range allows.
            smoothScrollTo(selected.getLeft(), 0);
        }
        tabStrip.invalidate();
    }

    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final int indicatorHeight;
        private TabColorizer colorizer;
        private int selectedPosition;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default, so without this the indicator would never be
            // painted.
            setWillNotDraw(false);
            // Three density-independent pixels, truncated to an int: for example, 6 px at density
            // 2.0.
            indicatorHeight = (int) (3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View selected = getChildAt(selectedPosition);
            if (selected == null) {
                return;
            }
            // Uses the colorizer's color for the selected position, or a fixed default color when
            // there is no colorizer.
            indicatorPaint.setColor(colorizer != null ? colorizer.getIndicatorColor(selectedPosition) : 0xFF33B5E5);
            // Draws a bar as wide as the selected tab along the strip's bottom edge.
            canvas.drawRect(selected.getLeft(), getHeight() - indicatorHeight, selected.getRight(), getHeight(), indicatorPaint);
        }
    }
}

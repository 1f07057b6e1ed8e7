/*
 * Draws a divider across each visible row's bottom edge, between the list's left and right
 * padding. The colour is read from MFStyle on every draw, so a style change shows on the next
 * frame.
 */
package com.albelix.views;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.utils.MFStyle;

/** A thin line, in the theme's divider colour, under each row of a list. */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        paint.setColor(MFStyle.getInstance().getDividerColor());
        // density is the pixel count of 1dp, so the line is always 1dp thick; at density 3 it
        // covers child.getBottom() - 3 to child.getBottom().
        float height = parent.getResources().getDisplayMetrics().density;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Drawn in onDrawOver, so the line lies over the bottom of the row rather than in a
            // gap below it.
            canvas.drawRect(parent.getPaddingLeft(), child.getBottom() - height,
                    parent.getWidth() - parent.getPaddingRight(), child.getBottom(), paint);
        }
    }
}

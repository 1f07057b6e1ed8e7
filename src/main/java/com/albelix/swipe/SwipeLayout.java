package com.albelix.swipe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The swipe layout of the registry's swipe-layout library, under the name the app's layouts use.
 */
public class SwipeLayout extends com.daimajia.swipe.SwipeLayout {

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

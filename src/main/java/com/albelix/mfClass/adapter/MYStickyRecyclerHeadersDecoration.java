package com.albelix.mfClass.adapter;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

/**
 * Sticky month headers over the horizontal day strips of the class lists.
 */
public class MYStickyRecyclerHeadersDecoration extends StickyRecyclerHeadersDecoration {

    public MYStickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        super(adapter);
    }
}

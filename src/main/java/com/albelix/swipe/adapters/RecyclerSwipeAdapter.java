package com.albelix.swipe.adapters;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The swipe-aware RecyclerView adapter of the registry's swipe-layout library, under the app's name.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends com.daimajia.swipe.adapters.RecyclerSwipeAdapter<VH> {
}

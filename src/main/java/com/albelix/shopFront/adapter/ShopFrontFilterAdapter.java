/*
 * Renders filter tag groups as a vertical list with one cell per TagGroupSection: a title, a
 * ChipGroup of tag chips, and a view-all/view-less toggle when the section holds more items than
 * its rowLimit. Selection and expansion state live on the model objects in the shared rows list,
 * so every redraw rebuilds chips from those flags and getQueryData hands the same list back to the
 * caller. A chip tap flips its item's isSelected, redraws all cells, then calls the fragment to
 * update its go button, reload a count and apply the filter data, in that order.
 */
package com.albelix.shopFront.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.chip.ChipGroup;
import com.albelix.factorgym.R;
import com.albelix.shopFront.ShopfrontFilterFragment;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagStyle;

import java.util.ArrayList;
import java.util.Iterator;

public class ShopFrontFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<TagGroupSection> rows = new ArrayList<>();
    private Context context;
    private int screenWidth = 0;
    /**
     * Receives the callbacks after selections change; resetData and every chip tap call it, so it
     * must be non-null.
     */
    ShopfrontFilterFragment fragment;
    int margin =25;



    /**
     * Any failure, such as an out-of-range position or a null list, is swallowed and gives null,
     * which bindRow would then dereference.
     */
    public TagGroupSection getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {

        }
        return null;
    }

    public ShopFrontFilterAdapter(Context context, ArrayList<TagGroupSection> events, int screenWidth, ShopfrontFilterFragment fragment) {
        this.context = context;
        this.rows = events;
        this.screenWidth = screenWidth;
        this.fragment = fragment;

    }

    /**
     * Keeps the caller's list reference rather than a copy, so later isSelected and isOpen changes
     * are visible in that list.
     */
    public void setData(ArrayList<TagGroupSection> events) {
        this.rows = events;
        notifyDataSetChanged();
    }

    /**
     * With a null list this returns before notifying the fragment, so the go button state is not
     * refreshed in that case.
     */
    public void resetData() {
        if (rows == null)
            return;
        for (TagGroupSection section : rows) {
            for (TagGroupListItem item : section.items) {
                item.isSelected = false;
            }
        }
        notifyDataSetChanged();
        fragment.goButtonSetVisibilty();
    }


    /**
     * Returns the live list the chips mutate, so a caller reads the current isSelected flags
     * straight from the items.
     */
    public ArrayList<TagGroupSection> getQueryData() {
        return this.rows;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one cell layout, so the type is always 0; the getItem result is discarded.
        getItem(position);
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.shopfront_filter_header_cell, parent, false);
        return new ViewHolder(v1);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        TagGroupSection row = getItem(position);
        getItemViewType(position);

        ((ViewHolder) holder).bindRow(row);


    }

    /**
     * Throws on a position outside the list; only the removed slot is animated, not a full
     * refresh.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of crashing the RecyclerView.
        try {
            return rows.size();
        } catch (NullPointerException e) {
        }
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ChipGroup filterGroup;
        TextView viewAll;
        LinearLayout container;
        private TagGroupSection row;

        ViewHolder(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.container);
            filterGroup = (ChipGroup) view.findViewById(R.id.chipGroup);
            title = (TextView) view.findViewById(R.id.title);
            viewAll = (TextView) view.findViewById(R.id.view_all);
        }

        public void bindRow(TagGroupSection row) {
            this.row = row;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, not density-scaled.
            params.setMargins(35, 35, 35, 35);
            container.setLayoutParams(params);
            // The toggle appears only for a positive rowLimit that the item count exceeds, e.g.
            // rowLimit 4 with 6 items shows it, while rowLimit 0 never does.
            if (row.items.size() > row.rowLimit && row.rowLimit > 0) {
                viewAll.setVisibility(View.VISIBLE);
                viewAll.setText(row.isOpen ? context.getResources().getString(R.string.shopfront_view_less) : context.getResources().getString(R.string.shopfront_view_all));
            } else {
                viewAll.setVisibility(View.GONE);
            }

            viewAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag lives on the section model, so the expanded state survives view
                    // recycling and is read again by the skip test below on redraw.
                    row.isOpen = !row.isOpen;

                    notifyDataSetChanged();

                }
            });

            int count = 0;
            try {
                title.setText((row.title.trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Holders are recycled, so old chips must be cleared or each bind would append another
            // full set.
            filterGroup.removeAllViews();
            for (TagGroupListItem item : row.items) {

                count++;

                // count is 1-based and incremented before this test, so with rowLimit 3 a
                // collapsed section shows items 1 to 3 and skips item 4 onward.
                if (!row.isOpen && row.rowLimit > 0 && row.rowLimit < count) {
                    continue;
                }

                View chipButton = LayoutInflater.from(filterGroup.getContext()).inflate(R.layout.item_filter_chip, null, false);
                LinearLayout container = (LinearLayout) chipButton.findViewById(R.id.item_container);
                TextView title = (TextView) chipButton.findViewById(R.id.title);
                ImageView image = (ImageView) chipButton.findViewById(R.id.tag_image);
                // Chip width uses the Activity's display width, not the screenWidth field, and the
                // cast fails unless the adapter's context is an Activity.
                float factor = context.getResources().getDisplayMetrics().density;
                DisplayMetrics displaymetrics = new DisplayMetrics();
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int width = displaymetrics.widthPixels;

                // A positive ratio fixes the chip width: width 1080, density 3 and ratio 3 give
                // (1080 - (2 * 39 + 70)) / 3 = 310 px, with height 36 * 3 = 108 px. The chip is
                // inflated without a parent, so its own params are normally null and fresh ones
                // are created, then applied to the inner container.
                if (row.style.ratio > 0) {
                    ViewGroup.LayoutParams layoutParams = chipButton.getLayoutParams();
                    if (layoutParams == null) {
                        layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }

                    // split the screen width into "ratio" columns, minus the gaps between chips and the outer padding
                    layoutParams.width = (int) (((width - (((row.style.ratio - 1) * (13 * factor)) + 70)) / row.style.ratio));
                    layoutParams.height = (int) (36 * factor);
                    container.setLayoutParams(layoutParams);
                }

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(item.bgColor());
                // A radius of 18dp is half the 36dp fixed height, giving a pill shape; the 3 px
                // stroke is not scaled.
                shape.setCornerRadius(18 * factor);
                shape.setStroke(3, item.borderColor());
                // setBackground exists only from API 16, so older devices take the deprecated
                // setter.
                if (Build.VERSION.SDK_INT < 16) {
                    container.setBackgroundDrawable(shape);
                } else {
                    container.setBackground(shape);
                }
                title.setText(item.titleText());
                title.setTextColor(item.textColor());

                if (row.style.type == TagStyle.IMAGE) {
                    image.setVisibility(View.VISIBLE);
                    title.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    try {
                        // A null item.image makes Uri.parse throw the caught NullPointerException,
                        // leaving that chip without a picture.
                        Uri imageUri = Uri.parse(item.image);
                        Glide.with(context).load(imageUri).placeholder(R.drawable.circle)
                                .apply(RequestOptions.circleCropTransform()).into(image);
                    } catch (NullPointerException e) {
                    }
                } else {
                    image.setVisibility(View.GONE);
                }

                chipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle is written to the model first so the full redraw and the
                        // fragment's count and filter calls all see the new selection.
                        item.isSelected = !item.isSelected;
                        notifyDataSetChanged();
                        fragment.goButtonSetVisibilty();
                        fragment.loadCount();
                        fragment.applyFilterData();

                    }
                });

                filterGroup.addView(chipButton);
            }


        }


    }


    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift for later rows after remove.
        return position;
    }


}

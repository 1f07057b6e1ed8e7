/*
 * Turns the items of a section's first row into a RecyclerView strip of cells. The section's style
 * chooses the cell kind in two places: getItemViewType and onCreateViewHolder pick the layout and
 * holder class, and onBindViewHolder casts to the matching holder, so both checks must stay in
 * step. Each holder sizes its container from the section: the first cell gets the section margin
 * on the left, and the last cell gets it on the right. Each holder then fills text and loads the
 * image through Glide. A tap resolves the item's url through UniversalLinkRouter and starts the
 * resulting intents with the tab activity's shop-front module attached, so the adapter's context
 * must be a ShopFrontTabActivity.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.shopFront.modal.PlayListCaptionType;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.PlayListLayoutAdapterType;
import com.albelix.shopFront.modal.PlayListLayoutSize;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * One adapter for four cell kinds: a large or medium image, a small image, a text tag and a round
 * trainer image. Every cell in one adapter has the same kind, because the kind comes from the
 * section and not from the item.
 */
public class PlayListCollectionCellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the section's own item list by reference, not a copy, so remove() also changes the
     * section's data.
     */
    private ArrayList<PlayListItem> rows = new ArrayList<>();
    private Context context;
    /**
     * Starts true and is cleared in the constructor if any item has a non-empty subtitle. The
     * inline caption branch reads it for every cell, so it covers the whole strip, and setData
     * does not recompute it.
     */
    private boolean hidesubtitle = true;


    private PlayListSection row;
    private int screenWidth = 0;

    /**
     * Needs a section with at least one row; rows.get(0) throws on an empty list.
     */
    public PlayListCollectionCellAdapter(Context context, PlayListSection section, int screenWidth) {
        this.context = context;
        this.rows = section.rows.get(0).items;
        this.row = section;
        this.screenWidth = screenWidth;
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).subTitle != null && !rows.get(i).subTitle.isEmpty()) {
                hidesubtitle = false;
            }
        }
    }


    /**
     * Returns null instead of throwing for an out-of-range index, or when rows is null.
     */
    public PlayListItem getItem(int index) {
        try {
            return rows.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<PlayListItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    /**
     * Returns the same value for every position. The tag types are checked before the size, so a
     * text-tag section whose size is LARGE still yields 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (row.style.type == PlayListLayoutAdapterType.tag_strip_list_round) {
            return 4;
        } else if (row.style.type == PlayListLayoutAdapterType.tag_strip_list_text) {
            return 3;
        } else if (row.style.size == PlayListLayoutSize.LARGE) {
            return 0;
        } else if (row.style.size == PlayListLayoutSize.MEDIUM) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View cell = null;
        // Codes 0 and 1 inflate the same medium layout with the same holder class.
        if (viewType == 0) {  // large image

            cell = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mf_playlist_widget_medium_cell, viewGroup, false);


            return new ViewHolder(cell, screenWidth);

        } else if (viewType == 1) {  //medium image

            cell = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mf_playlist_widget_medium_cell, viewGroup, false);

            return new ViewHolder(cell, screenWidth);

        } else if (viewType == 3) {  //text
            cell = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mf_playlist_widget_tag_catgory_cell, viewGroup, false);
            return new TagViewHolder(cell, screenWidth);
        } else if (viewType == 4) {  // trainer
            cell = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mf_playlist_widget_tag_trainer_cell, viewGroup, false);
            return new TrainerViewHolder(cell, screenWidth);
        } else { //small image
            cell = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.mf_playlist_widget_small_cell, viewGroup, false);

            return new ViewHolder(cell, screenWidth);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlayListItem data = getItem(position);

        // Casts by style type in the same order as getItemViewType, which matches the holder that
        // onCreateViewHolder made for codes 3 and 4. Every other style falls through to
        // ViewHolder.
        if (row.style.type == PlayListLayoutAdapterType.tag_strip_list_text) {
            ((TagViewHolder) holder).bindRow(data, row, position);
        } else if (row.style.type == PlayListLayoutAdapterType.tag_strip_list_round) {
            ((TrainerViewHolder) holder).bindRow(data, row, position);
        } else
            ((ViewHolder) holder).bindRow(data, row, position);
    }

    /**
     * Needs a valid position, or ArrayList throws IndexOutOfBoundsException. Only the removed slot
     * is notified.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // Returns 0 when setData has been given null.
        try {
            return rows.size();
        } catch (NullPointerException nl) {
            return 0;
        }
    }

    /**
     * Ids are just positions, so an item's id shifts after remove().
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Image cell that can show its caption inline, as an overlay on the image, or not at all.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout container;
        TextView inlineTitle;
        LinearLayout overlay;
        TextView overlayTitle;
        TextView inlineSubTitle;
        TextView overlaySubTitle;
        TextView overlayDuration;
        ImageView imageView;
        CardView cardView;
        TextView desc;
        int screenWidth;

        private PlayListItem row;


        ViewHolder(View itemView, int screenWidth) {
            super(itemView);
            this.screenWidth = screenWidth;
            container = itemView.findViewById(R.id.container);
            overlay = itemView.findViewById(R.id.overlay_block);

            inlineTitle = itemView.findViewById(R.id.inline_title);
            overlayTitle = itemView.findViewById(R.id.overlay_title);
            inlineSubTitle = itemView.findViewById(R.id.inline_subtitle);
            overlaySubTitle = itemView.findViewById(R.id.overlay_subtitle);
            overlayDuration = itemView.findViewById(R.id.overlay_duration);
            imageView = itemView.findViewById(androidx.mediarouter.R.id.image);

            cardView = itemView.findViewById(R.id.card_view);
            itemView.setOnClickListener(this);
        }


        /**
         * Sets the cell width from the section. With three items the left margins are margin,
         * spacing and spacing, and only position 2 also gets the right margin. A single item gets
         * the margin on both sides. The card's height comes from getImageHeight for that width.
         */
        public void bindRow(PlayListItem d, PlayListSection b, int pos) {

            int cellWidth = b.getCellWidth(screenWidth, container.getContext());
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(cellWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            int right_margin = 0;
            if (getItemCount() == pos + 1) {
                right_margin = b.getMargin(container.getContext());
            }
            int spacing = b.getSpacing(container.getContext());
            containerParams.setMargins(pos == 0 ? b.getMargin(container.getContext()) : spacing, 0, right_margin, 0);
            container.setLayoutParams(containerParams);

            LinearLayout.LayoutParams cardViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, b.getImageHeight(container.getContext(), cellWidth));
            if (cardView != null) {
                cardView.setLayoutParams(cardViewParams);
            }

            // The radius is set on every bind because recycled holders keep the previous value.
            if (b.style.imageCornerRadius) {
                cardView.setRadius(dpToPx(8));

            } else {
                cardView.setRadius(dpToPx(0));
            }

            // Kept for onClick, which routes this item's url.
            row = d;
            try {

                // Overlay captions hide both inline views and show the overlay subtitle only for a
                // non-empty subtitle.
                if (b.style.captionType == PlayListCaptionType.OVERLAY) {
                    overlayTitle.setText(d.title);
                    if (d.subTitle != null && d.subTitle.length() > 0) {
                        overlaySubTitle.setText(d.subTitle);
                        overlaySubTitle.setVisibility(View.VISIBLE);
                    } else {
                        overlaySubTitle.setVisibility(View.GONE);
                    }

                    inlineTitle.setVisibility(View.GONE);
                    inlineSubTitle.setVisibility(View.GONE);
                    overlay.setVisibility(View.VISIBLE);

                } else if (b.style.captionType == PlayListCaptionType.INLINE) {
                    inlineTitle.setText(d.title);
                    // Visibility follows the strip-wide flag, not this item. If one item has a
                    // subtitle and another has null, the second still shows an empty subtitle
                    // view.
                    if (hidesubtitle) {
                        inlineSubTitle.setVisibility(View.GONE);
                    } else {
                        inlineSubTitle.setVisibility(View.VISIBLE);

                    }
                    inlineSubTitle.setText(d.subTitle);
                    inlineTitle.setVisibility(View.VISIBLE);
                    overlay.setVisibility(View.GONE);

                } else {
                    // Any other caption type hides the inline views and the overlay block.
                    inlineSubTitle.setVisibility(View.GONE);
                    inlineTitle.setVisibility(View.GONE);
                    overlay.setVisibility(View.GONE);
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {

                // The duration shows for every caption type except OVERLAY, including the
                // no-caption case, whenever the item has a duration.
                if (d.duration != null && b.style.captionType != PlayListCaptionType.OVERLAY) {
                    overlayDuration.setVisibility(View.VISIBLE);
                    overlayDuration.setText(d.duration);

                } else {
                    overlayDuration.setVisibility(View.GONE);
                }

                // A missing image passes a null Uri to Glide rather than skipping the load.
                Uri uri = d.image != null ? Uri.parse(d.image) : null;
                Glide.with(context).load(uri).into(imageView);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        /**
         * Does nothing when the router finds no intents. Otherwise each intent carries the
         * parceled module under "Module_PARCEL_KEY", and all of them are started together with
         * startActivities. The cast means a context other than ShopFrontTabActivity throws
         * ClassCastException here.
         */
        @Override
        public void onClick(View v) {
            ArrayList<Intent> intents = UniversalLinkRouter.getActivities(context, row.url);
            if (intents.size() == 0) {
                return;
            }
            Intent[] intentArray = new Intent[intents.size()];
            int i = 0;
            for (Intent intent : intents) {
                intent.putExtra("Module_PARCEL_KEY",
                        Parcels.wrap(ShopFrontModule.class, ((ShopFrontTabActivity) context).getshopFrontModule()));
                intentArray[i] = intent;
                i++;
            }
            context.startActivities(intentArray);

        }

        /**
         * Rounds dp times the display density. At density 1.5, 8 dp gives 12 px; at 2.0 it gives
         * 16 px.
         */
        public int dpToPx(int dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int px = Math.round(dp * displayMetrics.density);
            return px;
        }
    }


    /**
     * Text tag cell whose width wraps its title.
     */
    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout container;
        TextView title;
        int screenWidth;
        private PlayListItem row;


        TagViewHolder(View itemView, int screenWidth) {
            super(itemView);
            this.screenWidth = screenWidth;
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(androidx.media.R.id.title);
            itemView.setOnClickListener(this);

        }


        /**
         * Uses the same first/last margin rule as ViewHolder, plus a 16 dp top margin. A new white
         * rounded background with a 3 px blue stroke is built on every bind, and the stroke width
         * is in pixels, not dp.
         */
        public void bindRow(PlayListItem d, PlayListSection b, int pos) {
            int width = LinearLayout.LayoutParams.WRAP_CONTENT;
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            int right_margin = 0;
            if (getItemCount() == pos + 1) {
                right_margin = b.getMargin(container.getContext());
            }
            int spacing = b.getSpacing(container.getContext());
            containerParams.setMargins(pos == 0 ? b.getMargin(container.getContext()) : spacing, dpToPx(16), right_margin, 0);
            container.setLayoutParams(containerParams);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(0xFFFFFFFF);
            shape.setCornerRadius(dpToPx(8));
            shape.setStroke(3, 0xFF007AFF);
            container.setBackground(shape);
            row = d;
            try {
                title.setText(d.title);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


        @Override
        public void onClick(View v) {

            ArrayList<Intent> intents = UniversalLinkRouter.getActivities(context, row.url);
            if (intents.size() == 0) {
                return;
            }
            Intent[] intentArray = new Intent[intents.size()];
            int i = 0;
            for (Intent intent : intents) {
                intent.putExtra("Module_PARCEL_KEY",
                        Parcels.wrap(ShopFrontModule.class, ((ShopFrontTabActivity) context).getshopFrontModule()));
                intentArray[i] = intent;
                i++;
            }
            context.startActivities(intentArray);

        }

        public int dpToPx(int dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int px = Math.round(dp * displayMetrics.density);
            return px;
        }
    }


    /**
     * Trainer cell that shows a circular image above a title.
     */
    class TrainerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout container;
        TextView title;
        ImageView imageView;
        int screenWidth;
        private PlayListItem row;


        TrainerViewHolder(View itemView, int screenWidth) {
            super(itemView);
            this.screenWidth = screenWidth;
            container = itemView.findViewById(R.id.container);
            title = itemView.findViewById(androidx.media.R.id.title);
            imageView = itemView.findViewById(androidx.mediarouter.R.id.image);
            itemView.setOnClickListener(this);

        }


        /**
         * Sizes the container like ViewHolder does. The image is square: both sides use
         * getImageHeight for the cell width.
         */
        public void bindRow(PlayListItem d, PlayListSection b, int pos) {

            int width = b.getCellWidth(screenWidth, container.getContext());
            LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            int right_margin = 0;
            if (getItemCount() == pos + 1) {
                right_margin = b.getMargin(container.getContext());
            }
            int spacing = b.getSpacing(container.getContext());
            containerParams.setMargins(pos == 0 ? b.getMargin(container.getContext()) : spacing, 0, right_margin, 0);
            container.setLayoutParams(containerParams);

            LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(b.getImageHeight(container.getContext(), width), b.getImageHeight(container.getContext(), width));
            if (imageView != null) {
                imageView.setLayoutParams(imageViewParams);
            }

            row = d;
            try {
                title.setText(d.title);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                Uri uri = d.image != null ? Uri.parse(d.image) : null;

                // Shows the circle placeholder while loading, or when the Uri is null, and crops
                // the loaded image to a circle.
                Glide.with(context)
                        .load(uri)
                        .placeholder(R.drawable.circle)
                        .apply(RequestOptions.circleCropTransform())
                        .into(imageView);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        @Override
        public void onClick(View v) {
            ArrayList<Intent> intents = UniversalLinkRouter.getActivities(context, row.url);
            if (intents.size() == 0) {
                return;
            }
            Intent[] intentArray = new Intent[intents.size()];
            int i = 0;
            for (Intent intent : intents) {
                intent.putExtra("Module_PARCEL_KEY",
                        Parcels.wrap(ShopFrontModule.class, ((ShopFrontTabActivity) context).getshopFrontModule()));
                intentArray[i] = intent;
                i++;
            }
            context.startActivities(intentArray);

        }

        public int dpToPx(int dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int px = Math.round(dp * displayMetrics.density);
            return px;
        }
    }


}

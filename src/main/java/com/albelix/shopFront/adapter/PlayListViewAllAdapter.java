/*
 * Lists every item of a section's first row in one cell layout. Each bind fills the title,
 * subtitle and duration and loads the image. The section's listLayout chooses whether the image is
 * cropped to a circle and how wide the card is. A tap routes the item's url through
 * UniversalLinkRouter and starts the resulting intents with the module taken from the
 * PlayListViewAllActivity that must be the context.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.albelix.shopFront.PlayListViewAllActivity;
import com.albelix.shopFront.modal.ListStyle;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PlayListViewAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PlayListItem> rows = new ArrayList<>();
    private Context context;

    /**
     * Read on every bind for its style. A null section leaves rows empty, so no bind ever reads
     * it.
     */
    PlayListSection playList;

    /**
     * Accepts a null section; a non-null one must have at least one row.
     */
    public PlayListViewAllAdapter(Context context, PlayListSection playList) {

        this.context = context;
        this.playList = playList;
        if (playList != null) {
            this.rows = playList.rows.get(0).items;
        } else {
            this.rows = new ArrayList<PlayListItem>();
        }
    }



    public PlayListItem getItem(int index) {
        try {
            return rows.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the constructor, needs a non-null section with at least one row, or it throws before
     * notifying.
     */
    public void setData(PlayListSection playList) {
        this.playList = playList;
        this.rows = playList.rows.get(0).items;
        notifyDataSetChanged();
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View cell = null;

        cell = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.mf_playlist_viewall_collection_cell, viewGroup, false);
        return new ViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PlayListItem data = getItem(position);

            ((ViewHolder) holder).bindRow(data);
    }

    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException nl) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView subTitle;
        ImageView imageView;
        TextView duration;
        CardView cardView;
        private PlayListItem row;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(androidx.media.R.id.title);
            cardView = itemView.findViewById(R.id.cardView);
            subTitle = itemView.findViewById(R.id.sub_title);
            imageView = itemView.findViewById(androidx.mediarouter.R.id.image);
            duration = itemView.findViewById(R.id.duration);
            itemView.setOnClickListener(this);
        }

        public int dpToPx(int dp) {
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int px = Math.round(dp * displayMetrics.density);
            return px;
        }

        public void bindRow(PlayListItem row) {
            this.row = row;
            try {
                title.setText(row.title);
                subTitle.setText(row.subTitle);
                duration.setText(row.duration);
                // INVISIBLE keeps the subtitle's space, so cells without a subtitle keep the same
                // height.
                if (row.subTitle == null || row.subTitle.isEmpty()) {
                    subTitle.setVisibility(View.INVISIBLE);
                } else {
                    subTitle.setVisibility(View.VISIBLE);
                }
                Uri imageUri = row.image == null ? null : Uri.parse(row.image);
                if (playList.style.listLayout == ListStyle.ROUND) {
                    Glide.with(context)
                            .load(imageUri)
                            .placeholder(R.drawable.circle)
                            .apply(RequestOptions.circleCropTransform())
                            .into(imageView);
                } else {
                    Glide.with(context).load(imageUri).into(imageView);
                }

                // RECTANGLE gives a 125×70 dp card and every other layout gives 70×70. At density
                // 2.0 that is 250×140 px or 140×140 px.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(playList.style.listLayout == ListStyle.RECTANGLE ? 125 : 70), dpToPx(70));
                cardView.setLayoutParams(lp);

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
                        Parcels.wrap(ShopFrontModule.class, ((PlayListViewAllActivity) context).getshopFrontModule()));
                intentArray[i] = intent;
                i++;
            }
            context.startActivities(intentArray);

        }
    }


}

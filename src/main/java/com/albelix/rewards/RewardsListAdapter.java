/*
 * Feeds a RecyclerView with either reward cards or point-history rows, switching between them
 * through the public type field. The same type value is reported as the view type for every
 * position, so onCreateViewHolder picks a layout from it and onBindViewHolder picks the list and
 * holder class from it. Callers should set type and load the matching list through setData or
 * setHistoryData before the list lays out. Tapping a reward card opens RewardDetailActivity with
 * the activity's module and that reward.
 */
package com.albelix.rewards;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.factorgym.R;
import com.albelix.module.RewardsModule;
import com.albelix.rewards.model.Reward;
import com.albelix.rewards.model.RewardHistoryModel;

import java.util.ArrayList;

import org.parceler.Parcels;

public class RewardsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Reward list shown when type is 0. The constructor and setData store the caller's list itself
     * rather than a copy, so later changes to that list appear on the next refresh.
     */
    private ArrayList<Reward> rows = new ArrayList<Reward>();
    /**
     * History list used for any nonzero type. It starts empty, so getItemCount returns 0 until
     * setHistoryData is called.
     */
    private ArrayList<RewardHistoryModel> historyList = new ArrayList<>();
    /**
     * Selects both the view type and which list is counted and bound: 0 means rewards and any
     * other value means history. Assigning it does not notify the RecyclerView.
     */
    public int type = 0;
    /**
     * Used by both holders for Glide. The reward click handler casts it to RewardsActivity, so
     * reward cards must be built with that activity for clicks to work.
     */
    private Context context;

    public RewardsListAdapter(Context context, ArrayList<Reward> rows) {
        this.context = context;
        this.rows = rows;
    }

    /**
     * Returns null instead of throwing when position is out of range or rows is null. bindRow then
     * fails inside its own try block, and the holder keeps whatever it showed before.
     */
    public Reward getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public RewardHistoryModel getHistoryItem(int position) {
        try {
            return historyList.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces the reward list and redraws every row. setHistoryData does the same for the history
     * list, and neither method changes type.
     */
    public void setData(ArrayList<Reward> rows) {
        this.rows = rows;
        this.notifyDataSetChanged();
    }

    public void setHistoryData(ArrayList<RewardHistoryModel> rows) {
        this.historyList = rows;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same view type, so one list never mixes card and history
        // layouts.
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The history layout is used when type equals the LIST_VIEW id and the grid layout when it
        // equals the GRID_VIEW id. onBindViewHolder casts the holder by comparing type with 0, so
        // the chosen type must make the two choices agree.
        if (viewType == RewardLayoutOptions.LIST_VIEW.id) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reward_point_history_item, parent, false);
            RewardsListAdapter.HistoryViewHolder vh = new RewardsListAdapter.HistoryViewHolder(v);

            return vh;

        } else if (viewType == RewardLayoutOptions.GRID_VIEW.id) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.reward_grid_item, parent, false);
            RewardsListAdapter.RewardViewHolder vh = new RewardsListAdapter.RewardViewHolder(v);

            return vh;
        } else {
            // create a new view default
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reward_grid_item, parent, false);
            // Any other type value falls back to the grid card, with its title text forced to
            // white.
            TextView title = v.findViewById(androidx.media.R.id.title);
            title.setTextColor(Color.WHITE);
            RewardsListAdapter.RewardViewHolder vh = new RewardsListAdapter.RewardViewHolder(v);

            return vh;
        }

    }

    /**
     * A type of 0 binds a Reward from rows into a RewardViewHolder. Any other value binds a
     * history entry into a HistoryViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (type == 0) {
            final Reward row = getItem(position);
            ((RewardViewHolder) holder).bindRow(row);
        } else {
            final RewardHistoryModel row = getHistoryItem(position);
            ((HistoryViewHolder) holder).bindRow(row);
        }
    }

    /**
     * Removes an item from the reward list only and animates that single removal. It throws if
     * position is outside rows.
     */
    public void remove(int position) {
        this.rows.remove(position);
        this.notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // The catch covers a list set to null through setData or setHistoryData, which then shows
        // as an empty list.
        try {
            if (type == 0) {
                return rows.size();
            } else {
                return historyList.size();
            }
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever items move, for example after remove.
        return position;
    }

    // define the view holder
    class RewardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        ProgressBar pgsBar;
        ImageView imageView;
        TextView elgibilty;
        private Reward row;

        RewardViewHolder(View itemView) {
            super(itemView);
            // get the label view for the grid item
            title = itemView.findViewById(androidx.media.R.id.title);
            imageView = itemView.findViewById(androidx.mediarouter.R.id.image);
            elgibilty = itemView.findViewById(R.id.elgibilty);
            pgsBar = itemView.findViewById(R.id.progress_bar);
            // Tints the progress drawable once per holder, because the holder and its drawable are
            // reused for many rewards.
            pgsBar.getProgressDrawable().setColorFilter(
                    Color.parseColor("#1EC25E"), android.graphics.PorterDuff.Mode.SRC_IN);
            itemView.setOnClickListener(this);
        }

        /**
         * The row is stored before the try, so clicks always use the latest row. Binding then runs
         * in this order: name, eligibility text, its color, progress, image. Any exception, such
         * as a null row or a color string that parseColor rejects, is logged and stops the
         * remaining steps, so those views keep the previous row's values.
         */
        public void bindRow(Reward row) {
            this.row = row;
            try {
                this.title.setText(row.getName());
                this.elgibilty.setText(row.eligibilty());
                this.elgibilty.setTextColor(Color.parseColor(row.textColor()));
                this.pgsBar.setProgress(row.progressValue());
                String imageUrl = row.getImageUrl();
                // A missing image URL reaches Glide as a null Uri instead of being parsed.
                Uri uri = imageUrl == null ? null : Uri.parse(imageUrl);
                Glide.with(context).load(uri).into(imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(v.getContext(), RewardDetailActivity.class);
            // Wraps the activity's module and this row with Parceler under two fixed keys. The
            // result handling in the calling activity must match request code 151.
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(RewardsModule.class, ((RewardsActivity)context).getModule()));
            intent.putExtra("Rewards_PARCEL_KEY", Parcels.wrap(Reward.class, row));
            ((Activity) v.getContext()).startActivityForResult(intent, 151);
        }
    }

    class HistoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView desc;
        TextView subTitle;
        ImageView imageView;
        TextView elgibilty;
        private RewardHistoryModel row;

        HistoryViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(androidx.media.R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            desc = itemView.findViewById(R.id.desc);
            imageView = itemView.findViewById(androidx.mediarouter.R.id.image);
            elgibilty = itemView.findViewById(R.id.elgibilty);

            itemView.setOnClickListener(this);
        }

        public void bindRow(RewardHistoryModel row) {
            this.row = row;
            try {
                this.title.setText(row.getName());
                this.subTitle.setText(row.getHistoryTimeToDisplay());
                this.desc.setText(row.getDescription());
                // Without an outcome the points text is cleared, so a recycled row does not show a
                // value from an earlier entry.
                if (row.getOutcome() != null) {
                    this.elgibilty.setText(row.getOutcome().point());
                    this.elgibilty.setTextColor(Color.parseColor(row.getOutcome().pointTextColor()));
                } else {
                    this.elgibilty.setText("");
                }

                Uri uri = row.getImageUrl() == null ? null : Uri.parse(row.getImageUrl());
                Glide.with(context).load(uri).into(imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
        }
    }
}

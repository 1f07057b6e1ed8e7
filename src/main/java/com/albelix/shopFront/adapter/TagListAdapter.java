/*
 * Shows PlayListItem rows with title, subtitle, duration and a Glide-loaded image. A tap resolves
 * the row's url through UniversalLinkRouter into a list of intents, attaches the hosting
 * TagListActivity's ShopFrontModule to each, and starts them together, so clicks require the
 * adapter's context to be that activity.
 */
package com.albelix.shopFront.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.TagListActivity;
import com.albelix.shopFront.modal.PlayListItem;
import com.albelix.utils.UniversalLinkRouter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<PlayListItem> rows = new ArrayList<>();
    private Context context;

    /**
     * Out-of-range positions or a null list give null; bindRow then fails inside its catch block.
     */
    public PlayListItem getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {

        }
        return null;
    }

    public TagListAdapter(Context context, ArrayList<PlayListItem> events) {
        this.context = context;
        // Stores the caller's list itself, not a copy.
        this.rows = events;

    }

    public void setData(ArrayList<PlayListItem> events) {
        this.rows = events;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_playlist_viewall_collection_cell, parent, false);
        return new ViewHolder(v1);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        PlayListItem row = getItem(position);

        ((ViewHolder) holder).bindRow(row);


    }

    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        try {
            return rows.size();
        } catch (NullPointerException e) {
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subTitle;
        TextView duration;
        ImageView imageView;
        private PlayListItem row;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            subTitle = (TextView) view.findViewById(R.id.sub_title);
            imageView = (ImageView) view.findViewById(R.id.image);
            duration = (TextView) view.findViewById(R.id.duration);
            // The holder is its own click listener and onClick reads the row saved by the latest
            // bindRow, so a recycled view opens the item it currently shows.
            view.setOnClickListener(this);
        }

        public void bindRow(PlayListItem row) {
            this.row = row;
            // Any failure here, such as a null row, is only printed and leaves the remaining views
            // with whatever they held before.
            try {
                title.setText((row.title));
                subTitle.setText((row.subTitle));
                duration.setText((row.duration));
                if (row.subTitle != null && !row.subTitle.isEmpty()) {
                    subTitle.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the subtitle's space, so rows without one
                    // keep the same layout.
                    subTitle.setVisibility(View.INVISIBLE);
                }
                // Uri.parse rejects null, so a missing image passes null to Glide instead of
                // parsing.
                Uri imageUri = row.image != null ? Uri.parse(row.image) : null;
                Glide.with(context).load(imageUri).into(imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            ArrayList<Intent> intents = UniversalLinkRouter.getActivities(context, row.url);
            // A url the router cannot resolve produces no intents and the tap does nothing.
            if (intents.size() == 0)
                return;
            Intent[] intentsArray = new Intent[intents.size()];
            int i = 0;
            for (Intent intentObj : intents) {
                // Every intent carries the same wrapped module under "Module_PARCEL_KEY"; the cast
                // throws if the context is not a TagListActivity.
                intentObj.putExtra("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class, ((TagListActivity) context).getshopFrontModule()));
                intentsArray[i++] = intentObj;
            }
            // startActivities places the last intent on top, with the earlier ones forming its
            // back stack.
            context.startActivities(intentsArray);
        }
    }
}

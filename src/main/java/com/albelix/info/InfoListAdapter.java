/*
 * Binds a list of Info rows to a RecyclerView. Header rows get a header layout, and all other rows
 * get the InfoLayoutOptions layout chosen by the public type field. Each holder shows the title
 * and a Glide-loaded thumbnail. Tapping a non-header row opens InfoDetailActivity, with the row
 * and the host activity's module passed as parcels.
 */
package com.albelix.info;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.factorgym.R;

import java.util.ArrayList;

import org.parceler.Parcels;

public class InfoListAdapter extends RecyclerView.Adapter<InfoListAdapter.ViewHolder> {

    private ArrayList<Info> rows = new ArrayList<>();
    private Context context;

    /**
     * Set to -1 so the header view type can never match a layout id, since those run from 0 to 3.
     */
    private int HEADER_TYPE = -1;

    /**
     * The layout id used as the view type of every non-header row; for example, 1 picks the grid
     * item layout.
     */
    public int type = 0;


    public InfoListAdapter(Context context, ArrayList<Info> rows) {
        this.context        = context;
        this.rows           = rows;
    }

    /**
     * Returns null for an out-of-range position instead of throwing. bindRow then fails inside its
     * own try and leaves the holder's views as they were.
     */
    public Info getItem(int pos) {
        try {
            return rows.get(pos);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public void setData(ArrayList<Info> data) {
        // Keeps the given list itself, not a copy, so later changes to it show up on the next
        // refresh.
        this.rows = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position)
    {
        Info row =  rows.get(position);
        if(row.getIsHeader())
            return HEADER_TYPE;
        return type;
    }

    @Override
    public InfoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;

        // Any id other than the header and the first three layouts falls through to the overlay
        // card, whose title is set to white.
        if (viewType == HEADER_TYPE)
        {
           return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.info_list_group, parent, false));
        }
        else
        if(viewType == InfoLayoutOptions.LIST_VIEW.id) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_list_item, parent, false);
            return new ViewHolder(view);
        }
        else
        if(viewType == InfoLayoutOptions.GRID_VIEW.id) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_grid_item, parent, false);
            return new ViewHolder(view);
        }
        else
        if(viewType == InfoLayoutOptions.CARD_VIEW.id) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_card_item, parent, false);
            return new ViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_info_card_overlay_item, parent, false);
            TextView titleTextView = (TextView) view.findViewById(R.id.title);
            titleTextView.setTextColor( Color.WHITE);
            return new ViewHolder(view);
        }


    }

    @Override
    public void onBindViewHolder(InfoListAdapter.ViewHolder holder, int position) {
        holder.bindRow(getItem(position));
    }


    public void remove(int index) {

        // The row is removed before notifyItemRemoved, so the item count already matches when
        // RecyclerView reads it.
        rows.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        try
        {
            // A null list counts as empty.
            return rows.size();
        }
        catch (NullPointerException ignored)
        {}
        return 0;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    class ViewHolder extends RecyclerView.ViewHolder  implements View.OnClickListener {

        private Info row;

        TextView title;
        ImageView imageView;

        ViewHolder(View view) {
            super(view);

            title  = (TextView) view.findViewById(R.id.title);
            imageView = (ImageView) view.findViewById(R.id.image);
            // Rows never show a date; layouts without that view are left alone.
            TextView date = (TextView) view.findViewById(R.id.date);
            if(date != null)
            date.setVisibility(View.GONE);
            view.setOnClickListener(this);
        }

        public void bindRow(Info _feed) {

            this.row                 = _feed;

            try {
                title.setText(_feed.getTitle());
                // A layout without an image view raises an exception that the catch swallows
                // after the title is already set. A null URL loads nothing and clears the image.
                String imageURL = this.row.getThumbImageUrl();
                Uri uri = imageURL == null ? null : Uri.parse(imageURL);
                Glide.with(context)

                        .load(uri)

                        .into(imageView);
            }
            catch (Exception ignored) {
                }
            }



        @Override
        public void onClick(View view) {
            if (!row.getIsHeader()) {
                Intent i = new Intent(view.getContext(), InfoDetailActivity.class);
                // The context must be an InfoListViewActivity for this cast to work. Sending the
                // Info parcel lets the detail screen show the row without a fetch.
                i.putExtra("Module_PARCEL_KEY", Parcels.wrap(com.albelix.module.Module.class, ((InfoListViewActivity) context).getModule()));
                i.putExtra("Info_PARCEL_KEY", Parcels.wrap(Info.class, row));
                view.getContext().startActivity(i);
            }
        }
    }

}

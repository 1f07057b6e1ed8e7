/*
 * Binds a list of News items to RecyclerView rows, with one view type for all rows that the
 * hosting activity sets through the public type field, so every row uses the same list, grid, card
 * or overlay-card layout. The row list can be null until setData replaces it, and getItem and
 * getItemCount turn a missing list into null and zero. Each ViewHolder fills its title, thumbnail
 * and optional date from its News item, and a tap opens NewsDetailActivity with that item and the
 * host activity's module.
 */
package com.albelix.news;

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
import com.albelix.module.Module;
import com.albelix.utils.DateUtils;

import java.util.ArrayList;

import org.parceler.Parcels;

public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.ViewHolder> {
    private ArrayList<News> rows = new ArrayList<>();
    private Context context;
    /**
     * getItemViewType returns this value for every position; set it to a NewsLayoutOptions id and
     * call notifyDataSetChanged so holders are recreated with the matching layout.
     */
    public int type = 0;

    public NewsListAdapter (Context con,ArrayList<News> values) {
        context = con;
        rows = values;
    }
    public News getItem(int index){
        try{
            // Returns null for an out-of-range index or a null list instead of throwing.
            return rows.get(index);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<News> rows){
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public NewsListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // viewType is always the adapter's type; an id that matches none of the three options,
        // including the initial 0 unless an option uses it, falls through to the overlay layout.
        if (viewType == NewsLayoutOptions.LIST_VIEW.id) {
            View view = LayoutInflater.from (viewGroup.getContext()).inflate(R.layout.news_info_list_item, viewGroup, false);
            NewsListAdapter.ViewHolder viewHolder = new NewsListAdapter.ViewHolder(view);
            return viewHolder;
        }
        else if (viewType == NewsLayoutOptions.GRID_VIEW.id) {
            View view =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_info_grid_item,viewGroup, false);
            NewsListAdapter.ViewHolder viewHolder = new NewsListAdapter.ViewHolder(view);
            return viewHolder;
        }
        else if (viewType == NewsLayoutOptions.CARD_VIEW.id) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_info_card_item, viewGroup, false);
            NewsListAdapter.ViewHolder viewHolder = new NewsListAdapter.ViewHolder(view);
            return viewHolder;
        } else {
            // Overlay card: title is drawn over the image, so it is shown in white
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.news_info_card_overlay_item, viewGroup, false);
            TextView textView = (TextView) view.findViewById(R.id.title);
            textView.setTextColor(Color.WHITE);
            NewsListAdapter.ViewHolder viewHolder = new NewsListAdapter.ViewHolder(view);
            return viewHolder;
        }
    }

    @Override
    public void onBindViewHolder(NewsListAdapter.ViewHolder viewHolder, int i) {
        News row = getItem(i);
        viewHolder.bindRow(row);
    }

    public void remove(int position) {
        // The backing list is changed before notifying, so RecyclerView animates only that row
        // out; an out-of-range position throws from ArrayList.remove.
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        try{
            // The activity builds this adapter with a null list, so until the first setData this
            // NullPointerException path reports zero rows.
            return rows.size();
        }
        catch (NullPointerException e){
            return 0;
        }

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView imageView;
        TextView publishDateView;

        private News row;

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.title);
            imageView = (ImageView) view.findViewById(R.id.image);
            publishDateView = (TextView) view.findViewById(R.id.date);
            view.setOnClickListener(this);
        }

        public void bindRow(News rowValue) {
            // There are two separate try blocks: a null row or a bad thumbnail URL stops only the
            // title and image step, and the date is still attempted; on failure the views keep
            // whatever the recycled holder last showed.
            row = rowValue;
            try{

                title.setText(row.getTitle());
                String thumbUrl = row.getThumbImageUrl();
                Uri uri = thumbUrl == null ? null : Uri.parse(thumbUrl);
                Glide.with(context).load(uri).into(imageView);
            }
            catch(Exception e){
                e.printStackTrace();
            }

            try{
                // findViewById returns null when the inflated layout has no R.id.date, so layouts
                // without a date view skip this step.
                if(publishDateView != null){
                    publishDateView.setText(DateUtils.getLocalDateString(row.getPublishDate(),true));
                }
            }
            catch(Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View view) {

            Intent intent = new Intent(view.getContext(), NewsDetailActivity.class);
            // Requires the adapter's context to be a NewsListViewActivity, otherwise this cast
            // throws ClassCastException; the module and the bound row travel as Parceler-wrapped
            // extras under these two keys.
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class,((NewsListViewActivity) context).getModule()));
            intent.putExtra("News_PARCEL_KEY", Parcels.wrap(News.class, row));
            view.getContext().startActivity(intent);
        }
    }
}

/*
 * Binds Event rows to one of four item layouts, picked for all rows at once by the public type
 * field that the activity sets from its current layout. Every row reports that type as its view
 * type, so changing type and calling notifyDataSetChanged makes RecyclerView inflate holders of
 * the new layout. Each holder sets its title and loads the image with Glide, and a tap opens
 * EventTypeDetailActivity with the module and the row wrapped by Parceler.
 */
package com.albelix.eventTypeList;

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
import com.albelix.module.EventTypeModule;

import java.util.ArrayList;

import org.parceler.Parcels;

public class EventTypeListAdapter extends RecyclerView.Adapter<EventTypeListAdapter.ViewHolder> {

    private ArrayList<Event> rows = new ArrayList<>();
    public int type = 0;
    private Context context;
    private EventTypeModule module;

    public EventTypeListAdapter(Context context,ArrayList<Event> rows, EventTypeModule module){
        super();
        this.context = context;
        this.rows = rows;
        this.module = module;
    }

    /**
     * Returns null when rows is null or the position is out of range, instead of throwing.
     */
    public Event getItem(int position){
        try{
            return this.rows.get(position);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * Replaces the list reference instead of copying it, so later changes the caller makes to that
     * list show up here after the next notify.
     */
    public void setData(ArrayList<Event> rows){
        this.rows = rows;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v;
        // Any id other than list, grid or card falls through to the overlay layout, whose title is
        // drawn in white.
        if(i == EventTypeLayoutOptions.LIST_VIEW.id){
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate( R.layout.news_info_list_item, viewGroup, false);
        }else if(i == EventTypeLayoutOptions.GRID_VIEW.id){
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate( R.layout.news_info_grid_item, viewGroup, false);
        }else if(i == EventTypeLayoutOptions.CARD_VIEW.id){
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate( R.layout.news_info_card_item, viewGroup, false);
        }else{
            v = LayoutInflater.from(viewGroup.getContext())
                    .inflate( R.layout.news_info_card_overlay_item, viewGroup, false);
            final TextView txtTitle = (TextView) v.findViewById(R.id.title);
            txtTitle.setTextColor(Color.WHITE);
        }

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.bindRow(this.getItem(i));

    }

    public void remove(int position){
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // A null rows list counts as zero items, which covers the adapter before setData is first
        // called.
        try {
            return rows.size();
        }catch (NullPointerException e){
            return 0;
        }
    }
    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener  {
        TextView title;
        ImageView imageView;
        private Event row;

        ViewHolder(View view) {
            super(view);
            title = (TextView)view.findViewById(R.id.title);
            imageView = (ImageView)view.findViewById(R.id.image);
            view.setOnClickListener(this);


        }

        /**
         * A null row makes the calls throw; the exception is printed and the holder keeps
         * whatever it last showed. A null image loads nothing, which clears the picture.
         */
        public void bindRow(final Event row){
            this.row = row;
            try {
                title.setText(row.getName());
                final Uri uri = row.getImage() == null ? null : Uri.parse(row.getImage());
                Glide.with(context).load(uri).into(imageView);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClick(View v) {
            // The detail screen receives the module and the row that was last bound to this
            // holder, under the two parcel keys.
            Intent intent =new Intent(v.getContext(), EventTypeDetailActivity.class);
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(EventTypeModule.class,module));
            intent.putExtra("News_PARCEL_KEY", Parcels.wrap(Event.class, row));
            v.getContext().startActivity(intent);

        }



    }

}

/*
 * Shows the saved favourite locations in a swipeable RecyclerView. Each row shows the name and a
 * "city, street" subtitle; its trash button removes the location from LocationsDataSource and from
 * the list, and tapping the row opens LocationDetailView. mItemManger from RecyclerSwipeAdapter
 * keeps swipe state per position, and getSwipeLayoutResourceId tells it which view is the swipe
 * layout. After each removal the registered listener's didRemoveRow is called.
 */
package com.albelix.locationFinder.listAdapter;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.locationFinder.LocationDetailView;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.swipe.SwipeLayout;
import com.albelix.swipe.adapters.RecyclerSwipeAdapter;

import java.util.ArrayList;

public class LocationFavouritesListAdapter extends RecyclerSwipeAdapter<LocationFavouritesListAdapter.ViewHolder> {

    Activity context;
    private ArrayList<Location> rows = new ArrayList<Location>();
    private LocationFavouritesListAdapterListener locationFavouritesListAdapterListener;

    static class ViewHolder extends RecyclerView.ViewHolder {


        TextView title;
        TextView subtitle;
        ImageButton trash;
        LinearLayout parentView;
        /**
         * Field initializers run after super(view), so itemView is already set when this lookup
         * runs.
         */
        SwipeLayout swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

        ViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.club_list_item_title);
            subtitle = (TextView) view.findViewById(R.id.club_list_item_desc);
            parentView = (LinearLayout) view.findViewById(R.id.item_container);
            trash = (ImageButton) view.findViewById(R.id.trash);
        }
    }


    /**
     * The list passed in is kept, not copied, so remove also changes the caller's list.
     */
    public LocationFavouritesListAdapter(Activity context, ArrayList<Location> rows) {
        this.context = context;
        this.rows = rows;
    }

    public Location getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<Location> locations) {
        this.rows = locations;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_favourite_list_cell, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // getItem returns null for an out-of-range position; the NullPointerException that follows
        // is caught and the holder keeps its earlier text.
        final Location row = getItem(position);
        try {

            holder.title.setText(row.getName());


            // City then street, joined by ", ": "Berlin" and "Main St" give "Berlin, Main St", one
            // value alone gives just that value, and neither gives an empty subtitle.
            ArrayList<String> subtitleSegements = new ArrayList<String>();

            if (row.getCity() != null) {
                subtitleSegements.add(row.getCity());
            }

            if (row.getStreet() != null) {
                subtitleSegements.add(row.getStreet());
            }

            String joined = TextUtils.join(", ", subtitleSegements);
            holder.subtitle.setText(joined);


        } catch (NullPointerException npe) {
        }

        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // use the current position, earlier removals shift the rows
                int currentPosition = holder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    remove(currentPosition);
                }
                Log.d("setOnClickListener", "setOnClickListener");
            }
        });

        // row is captured at bind time, so the tap opens the location this holder was last bound
        // to.
        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LocationDetailView.call(context, row);
            }
        });

        // Binds this row's swipe state to the position so opened or closed rows are restored
        // correctly when holders are recycled.
        mItemManger.bindView(holder.itemView, position);

    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Deletes from LocationsDataSource first, then from the list, then notifies one removal and
     * the listener. Out-of-range and null errors are swallowed, so the list and the listener stay
     * unchanged in those cases.
     */
    public void remove(int position) {
        try {
            Location location = getItem(position);
            new LocationsDataSource(context).delete(location);
            rows.remove(position);
            if (position == 0) {
                notifyItemRemoved(position);
            } else {
                notifyItemRemoved(position);
            }
            if (locationFavouritesListAdapterListener != null) {
                locationFavouritesListAdapterListener.didRemoveRow();
            }
        } catch (IndexOutOfBoundsException iobe) {
        } catch (NullPointerException npe) {
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they shift when an earlier row is removed.
        return position;
    }

    public interface LocationFavouritesListAdapterListener<E> {
        public void didRemoveRow();
    }

    public void setLocationFavouritesListAdapterListener(LocationFavouritesListAdapterListener locationFavouritesListAdapterListener) {
        this.locationFavouritesListAdapterListener = locationFavouritesListAdapterListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

}

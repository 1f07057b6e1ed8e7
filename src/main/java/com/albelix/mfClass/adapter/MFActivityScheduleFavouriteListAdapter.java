/*
 * Binds a swipeable list of saved schedule favourites, each cell showing the favourite's name and
 * its optional meta1 line. Tapping a row loads the favourite's name and meta2 filters into the
 * adapter's booking module and opens the schedule list for a result. The trash button deletes the
 * matching stored favourite of type 2 from Realm, then removes the row, refreshes the rows below
 * it and notifies the listener.
 */
package com.albelix.mfClass.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.extend.ActivityBaseFragment;
import com.albelix.mfClass.MFActivityScheduleList;
import com.albelix.module.MFBookingModule;
import com.albelix.myfitapplib.App;
import com.albelix.swipe.SwipeLayout;
import com.albelix.swipe.adapters.RecyclerSwipeAdapter;
import com.albelix.utils.MFFavourite;

import io.realm.Realm;

import java.util.ArrayList;

import org.parceler.Parcels;

public class MFActivityScheduleFavouriteListAdapter extends RecyclerSwipeAdapter<MFActivityScheduleFavouriteListAdapter.ViewHolder> {

    private static final int DELETE_BUTTON_TAG = 3899;
    /**
     * Assigned by reference in the constructor and in setData, so the caller's list is the one
     * that remove shrinks.
     */
    private ArrayList<MFFavourite> rows = new ArrayList<MFFavourite>();
    Activity context;
    private FavouritesListAdapterListener favouritesListAdapterListener;
    private Realm mRealm;
    ActivityBaseFragment fragment;
    MFBookingModule module;

    public MFActivityScheduleFavouriteListAdapter(Activity context, ArrayList<MFFavourite> ranges, MFBookingModule module) {
        this.context = context;
        this.rows = ranges;
        this.module = module;
    }

    /**
     * Returns null instead of throwing when the position is outside the list or rows is null.
     */
    public MFFavourite getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {

            return null;
        }
    }

    public void setData(ArrayList<MFFavourite> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        final ViewHolder holder = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.bl_activity_favourites_list_view_cell, parent, false));
        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {


        final MFFavourite row = getItem(position);
        try {
            Log.d("setOnClickListener", row.getName());
            holder.title.setText(row.getName());
            if (row.getMeta1() != null) {
                holder.location.setText(row.getMeta1());
            }
        }
        catch (NullPointerException e) {
            Log.d("setOnClickListener", e.getMessage());
        }
        // The position is stored on the button at bind time and read back when the button is
        // clicked.
        holder.trash.setTag(position);
        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = (Integer) v.getTag();
                remove(position);
                Log.d("setOnClickListener", Integer.toString(position));
            }
        });

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MFActivityScheduleList.class);
                // The adapter's single module instance is changed in place on every tap, so it
                // keeps the name and filters of the last tapped favourite. meta2 serves as both
                // the normal and the favourite filters.
                module.setName(row.getName());
                module.setFilters(row.getMeta2());
                module.setFavouriteFilters(row.getMeta2());
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(MFBookingModule.class, module));
                intent.putExtra("fav", "fav");
                // Request code 15 lets the host activity recognise this result when it comes back.
                context.startActivityForResult(intent, 15);
            }
        });
        mItemManger.bindView(holder.itemView, position);

    }

    /**
     * Finds the cell's views once, so each bind only sets text and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView location;
        TextView activityType;
        LinearLayout parentView;
        SwipeLayout swipeLayout;
        ImageButton trash;

        ViewHolder(View itemView) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);

            title = (TextView) itemView.findViewById(androidx.media.R.id.title);
            location = (TextView) itemView.findViewById(R.id.location);
            activityType = (TextView) itemView.findViewById(R.id.activity_type);
            parentView = (LinearLayout) itemView.findViewById(R.id.item_container);
            trash = (ImageButton) itemView.findViewById(R.id.trash);
        }

    }

    @Override
    public int getItemCount() {
        // A null rows list counts as empty.
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Deletes the stored favourite before the list row. An out-of-range position, or a null met on
     * the way, ends the method in the catches before the row is removed.
     */
    public void remove(final int position) {
        try {
            mRealm = App.getRealmInstance();
            // Matches on both the row's id and type 2, so only a favourite stored with that type
            // is deleted.
            final MFFavourite favourite = mRealm.where(MFFavourite.class).equalTo("id", rows.get(position).getId()).equalTo("type", 2).findFirst();
            mRealm.beginTransaction();
            favourite.deleteFromRealm();
            mRealm.commitTransaction();
            mRealm.close();
            rows.remove(position);
            notifyItemRemoved(position);
            // Rebinding from the removed position onward updates the position tags of the rows
            // that moved up.
            notifyItemRangeChanged(position, rows.size());
            mItemManger.closeAllItems();
            if (favouritesListAdapterListener != null) {
                favouritesListAdapterListener.didRemoveRow();
            }

        } catch (IndexOutOfBoundsException e) {

        } catch (NullPointerException e) {
        }

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe container id, whatever its position.
        return R.id.swipe;
    }


    @Override
    public long getItemId(int position) {
        // Ids are list positions, so a row's id changes when a row above it is removed.
        return position;
    }

    public void setFavouritesListAdapterListener(FavouritesListAdapterListener favouritesListAdapterListener) {
        this.favouritesListAdapterListener = favouritesListAdapterListener;
    }

    public interface FavouritesListAdapterListener<E> {
        public void didRemoveRow();
    }
}

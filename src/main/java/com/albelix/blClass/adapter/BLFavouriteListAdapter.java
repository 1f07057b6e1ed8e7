/*
 * Shows a list of saved favourites that can be swiped to reveal a delete button, and opens a
 * schedule list when a row is tapped. Rows come from the caller's list, which the adapter keeps by
 * reference, so deleting a row also shrinks the caller's list. A delete removes the matching Realm
 * record, then drops the row from the list, then refreshes the positions stored on the buttons
 * that follow. A tap writes the row's name and filter data into the one shared module object and
 * sends it, wrapped by Parceler, to the next screen.
 */
package com.albelix.blClass.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.blClass.BLActivityScheduleList;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.extend.ActivityBaseFragment;
import com.albelix.module.BLModule;
import com.albelix.myfitapplib.App;
import com.albelix.swipe.SwipeLayout;
import com.albelix.swipe.adapters.RecyclerSwipeAdapter;
import com.albelix.utils.MFFavourite;

import io.realm.Realm;

import java.util.ArrayList;

import org.parceler.Parcels;

public class BLFavouriteListAdapter extends RecyclerSwipeAdapter<BLFavouriteListAdapter.ViewHolder> {

    Activity context;
    /**
     * Holds the caller's list object itself, not a copy; remove() changes it in place.
     */
    private ArrayList<MFFavourite> rows = new ArrayList<>();
    /**
     * Assigned only inside remove(), which opens and closes its own Realm instance for each
     * delete.
     */
    private Realm mRealm;
    /**
     * One module object shared by all rows; each row tap overwrites its name and filters before it
     * is sent.
     */
    BLModule module;
    private FavouritesListAdapterListener favouritesListAdapterListener;
    ActivityBaseFragment fragment;
    private static final int DELETE_BUTTON_TAG = 3899;

    public BLFavouriteListAdapter(Activity context, ArrayList<MFFavourite> rows, BLModule module) {
        this.context = context;
        this.rows = rows;
        this.module = module;
    }

    /**
     * Any failure, such as a position outside the list or a null list, is swallowed and gives
     * null.
     */
    public MFFavourite getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Replaces the list reference and redraws every row, so stored positions and swipe state start
     * fresh.
     */
    public void setData(ArrayList<MFFavourite> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bl_activity_favourites_list_view_cell, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // When the row is null, the name lookup throws inside the try below, and the failure is
        // only logged.
        MFFavourite row = getItem(position);
        try {
            Log.d("setOnClickListener", row.getName());
            holder.title.setText(row.getName());
            if (row.getMeta1() != null){
                holder.location.setText(row.getMeta1());
            }
        } catch (NullPointerException e) {
            Log.d("setOnClickListener", e.getMessage());
        }
        // The position is stored on the button when the row is bound, and read back when the
        // button is clicked, so a rebind after a removal changes which row the button deletes.
        holder.trash.setTag(position);
        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the tag, not the bind-time position, so that rows shifted by an earlier
                // delete remove the right entry.
                int position = (int) view.getTag();
                remove(position);
                Log.d("setOnClickListener", Integer.toString(position));
            }
        });

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent activityScheduleListIntent = new Intent(context, BLActivityScheduleList.class);
                // The row object is the one captured when the row was bound; its meta2 value is
                // used as both the filters and the favourite filters.
                module.setName(row.getName());
                module.setFilters(row.getMeta2());
                module.setFavouriteFilters(row.getMeta2());
                activityScheduleListIntent.putExtra("Module_PARCEL_KEY", Parcels.wrap(BLModule.class, module));
                // Request code 15 lets the hosting activity pick out the result of this screen in
                // onActivityResult.
                context.startActivityForResult(activityScheduleListIntent, 15);
            }
        });
        // Passes the view and its position to the swipe item manager inherited from
        // RecyclerSwipeAdapter.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {
        try {
            // A null list counts as zero rows instead of crashing the RecyclerView.
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes whenever rows above are removed.
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, location, activityType;
        LinearLayout parentView;
        SwipeLayout swipeLayout;
        ImageButton trash;

        public ViewHolder(View v) {
            super(v);
            // Uses the same id that getSwipeLayoutResourceId returns for every position.
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            title = (TextView) v.findViewById(androidx.media.R.id.title);
            location = (TextView) v.findViewById(R.id.location);
            activityType = (TextView) v.findViewById(R.id.activity_type);
            parentView = (LinearLayout) v.findViewById(R.id.item_container);
            trash = (ImageButton) v.findViewById(R.id.trash);
        }
    }

    public void remove(int position) {
        try {
            mRealm = App.getRealmInstance();
            // Matches on the row's id and on a type of 1. If no record matches, item is null and
            // the delete call below throws, which the catch swallows.
            MFFavourite item =  mRealm.where(MFFavourite.class).equalTo("id", this.rows.get(position).getId()).equalTo("type", 1).findFirst();
            // The deletion must happen inside a write transaction. The Realm is closed straight
            // after the commit.
            mRealm.beginTransaction();
            item.deleteFromRealm();
            mRealm.commitTransaction();
            mRealm.close();
            // The list and the adapter are updated only after the Realm delete succeeds, so a
            // failed delete leaves the row on screen.
            this.rows.remove(position);
            notifyItemRemoved(position);
            // Rebinds the rows from the removed position onward so their trash tags get the new
            // positions. For example, removing position 2 of 5 leaves 4 rows and calls
            // notifyItemRangeChanged(2, 4).
            notifyItemRangeChanged(position, this.rows.size());
            // Closes any swiped-open rows so that no open state stays on a row that moved into the
            // freed slot.
            mItemManger.closeAllItems();
            // The listener is told only after a successful removal, and it may be left unset.
            if (this.favouritesListAdapterListener != null){
                this.favouritesListAdapterListener.didRemoveRow();
            }
        } catch (IndexOutOfBoundsException | NullPointerException e) {
        }
    }

    public void setFavouritesListAdapterListener(FavouritesListAdapterListener favouritesListAdapterListener){
        this.favouritesListAdapterListener = favouritesListAdapterListener;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same SwipeLayout id as the one found in the ViewHolder.
        return R.id.swipe;
    }

    public interface FavouritesListAdapterListener<E> {
        void didRemoveRow();
    }
}

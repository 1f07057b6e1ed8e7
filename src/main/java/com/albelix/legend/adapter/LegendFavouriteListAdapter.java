/*
 * Shows saved favourites in a swipeable RecyclerView and lets the user open or delete them.
 * Binding fills each row's name and location and wires two controls. A trash button deletes the
 * favourite from Realm and from the list. A row tap routes on the meta4 field: Activity favourites
 * open LegendSlotPickerActivity for one activity at one site, and all others open
 * LegendActivityScheduleList with the saved filters. Both paths write into the shared LegendModule
 * before passing it on, and a registered listener is told after each removal that completes.
 */
package com.albelix.legend.adapter;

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

import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleList;
import com.albelix.legend.LegendSlotPickerActivity;
import com.albelix.legend.modal.LegendActivity;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.Site;
import com.albelix.module.LegendModule;
import com.albelix.myfitapplib.App;
import com.albelix.swipe.SwipeLayout;
import com.albelix.swipe.adapters.RecyclerSwipeAdapter;
import com.albelix.utils.MFFavourite;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Handle the transformation of data into a view
 */

public class LegendFavouriteListAdapter extends RecyclerSwipeAdapter<LegendFavouriteListAdapter.ViewHolder> {

    private static final int DELETE_BUTTON_TAG = 3899;
    private ArrayList<MFFavourite> rows = new ArrayList<>();
    Activity context;
    /**
     * Taken from App for each removal and closed right after it.
     */
    private Realm mRealm;
/**
 * A module object shared across taps; row taps change its name and filters in place before it is
 * parcelled into the next screen.
 */
LegendModule module;

    private LegendFavouriteListAdapter.FavouritesListAdapterListener favouritesListAdapterListener;


    public LegendFavouriteListAdapter(Activity context, ArrayList<MFFavourite> favourites,
                                      LegendModule module) {
        this.context = context;
        this.rows = favourites;
        this.module = module;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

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

    @NonNull
    @Override
    public LegendFavouriteListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new LegendFavouriteListAdapter.ViewHolder(
                (LayoutInflater.from(parent.getContext()).inflate(R.layout.legend_activity_favourites_list_view_cell, parent, false)));
    }

    @Override
    public void onBindViewHolder(@NonNull LegendFavouriteListAdapter.ViewHolder holder, int position) {

        MFFavourite data = getItem(position);
        try {
            Log.d("setOnClickListener", data.getName());
            holder.title.setText(data.getName());
            if (data.getMeta1() != null) {
                holder.location.setText(data.getMeta1());
            }
        } catch (NullPointerException e) {
            // A null favourite or name is logged instead of stopping the bind.
            Log.d("setOnClickListener", e.getMessage());
        }

        // The tag holds the position at bind time and remove reads it later; for this reason
        // remove rebinds the rows after the removed one.
        holder.trash.setTag(position);

        holder.trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int position = (Integer) view.getTag();
                remove(position);
                Log.d("setOnClickListener", Integer.toString(position));

            }
        });

        holder.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a meta4 of Activity, in any letter case, takes the slot picker path.
                if (data.getMeta4() != null && data.getMeta4().equalsIgnoreCase("Activity")) {
                    // favourite id is "<activityId>_<siteId>"
                    String[] ids = data.getId().split("_");
                    // ids[0] is the activity and ids[1] the site, so an id without an underscore
                    // has no ids[1]; the meta2 filter is applied only when it is non-empty.
                    String filter = data.getMeta2();
                    if (!filter.isEmpty() && filter.length() > 0) {
                        module.setFilters(filter);
                    }

                    Intent intent = new Intent(view.getContext(), LegendSlotPickerActivity.class);
                    intent.putExtra("detail_view_article_id", ids[0]);
                    intent.putExtra("locationId", ids[1]);
                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, module));

                    // A partial schedule item that carries only the activity id and name and the
                    // site id and name, all taken from the favourite's own fields.
                    LegendScheduleItem scheduleItem = new LegendScheduleItem();
                    LegendActivity activity = new LegendActivity();
                    activity.setIdentifier(ids[0]);
                    activity.setName(data.getName());
                    Site site = new Site();
                    site.setId(ids[1]);
                    site.setName(data.getMeta1());
                    scheduleItem.setActivity(activity);
                    scheduleItem.setSite(site);

                    intent.putExtra("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, scheduleItem));

                    // Request code 24 marks this path in the activity's onActivityResult; the
                    // schedule list path uses 15.
                    context.startActivityForResult(intent, 24);
                } else {
                    Intent intent = new Intent(context, LegendActivityScheduleList.class);
                    module.setName(data.getName());

                    try {
                        // Keeps the module's current untilMidnightInDays and lays it over the
                        // saved filters; old filters {"untilMidnightInDays":7} with meta2 {"a":1}
                        // give {"a":1,"untilMidnightInDays":7}. If either string is not valid JSON
                        // or the key is missing, meta2 is used as it is.
                        String filters = module.getFavouriteFilters();
                        JSONObject oldFilters = new JSONObject(filters);
                        JSONObject newFilters = new JSONObject(data.getMeta2());
                        int untilMidnightInDays = oldFilters.getInt("untilMidnightInDays");
                        newFilters.put("untilMidnightInDays", untilMidnightInDays);
                        module.setFilters(newFilters.toString());
                    } catch (JSONException e) {
                        module.setFilters(data.getMeta2());
                        e.printStackTrace();
                    }

                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, module));

                    context.startActivityForResult(intent, 15);
                }
            }
        });
        // Registers the row with the swipe adapter's item manager, which remove later uses to
        // close all open rows.
        mItemManger.bindView(holder.itemView, position);
    }

    @Override
    public int getItemCount() {

        try {
            // A null list reports zero rows.
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }

    }


    static class ViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;
        TextView title;
        TextView location;
        TextView activityType;
        LinearLayout parentView;
        ImageButton trash;


        ViewHolder(View v) {
            super(v);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.swipe);
            title = (TextView) v.findViewById(R.id.title);
            location = (TextView) v.findViewById(R.id.location);
            activityType = (TextView) v.findViewById(R.id.activity_type);
            parentView = (LinearLayout) v.findViewById(R.id.item_container);
            trash = (ImageButton) v.findViewById(R.id.trash);


        }


    }

    /**
     * Looks up the stored favourite by id and type 1, deletes it inside a Realm transaction, then
     * drops the list row. notifyItemRangeChanged rebinds the rows from pos onward so their trash
     * tags get their new positions; removing position 1 of 4 rebinds the rows now at 1 and 2. An
     * invalid position or a missing favourite ends in a caught exception, and the list row stays
     * in place.
     */
    public void remove(int pos) {
        try {
            mRealm = App.getRealmInstance();
            MFFavourite favourite = mRealm.where(MFFavourite.class).equalTo("id", rows.get(pos).getId()).equalTo("type", 1).findFirst();
            mRealm.beginTransaction();
            favourite.deleteFromRealm();
            mRealm.commitTransaction();
            mRealm.close();
            rows.remove(pos);
            notifyItemRemoved(pos);
            notifyItemRangeChanged(pos, rows.size());
            mItemManger.closeAllItems();
            if (favouritesListAdapterListener != null) {
                favouritesListAdapterListener.didRemoveRow();
            }
        } catch (IndexOutOfBoundsException | NullPointerException e) {

        }


    }

    /**
     * Optional; without a listener, removals notify no one.
     */
    public void setFavouritesListAdapterListener(LegendFavouriteListAdapter.FavouritesListAdapterListener listener) {
        this.favouritesListAdapterListener = listener;
    }

    /**
     * Matches the id of the SwipeLayout that ViewHolder looks up.
     */
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    public interface FavouritesListAdapterListener<E> {

        void didRemoveRow();

    }

}

/*
 * Shows the user's booked sessions in a RecyclerView whose rows are grouped under sticky section
 * headers. setData replaces the whole list. Each row's header id and title come from its
 * BLScheduleItem, and consecutive rows that share an id share one header. Binding fills the title,
 * time, site name and resource name, each step guarded so that a missing value skips only that
 * field. It then turns the meridiem label, wait-list badge and booking-status badge on or off from
 * the item's values and the device's 24-hour setting.
 */
package com.albelix.blClass.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.blClass.BLActivityScheduleDetails;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.blClass.model.BLSessionStatusType;
import com.albelix.factorgym.R;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class BLMyBookingListAdapter extends RecyclerView.Adapter<BLMyBookingListAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by setData rather than copied; may be set to null, which getItemCount treats as
     * empty.
     */
    private ArrayList<BLScheduleItem> rows = new ArrayList<>();
    /**
     * Used to look up the wait-list label string in getAvailabilityText.
     */
    private Context context;

    public BLMyBookingListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Gives null for an out-of-range position or a null list instead of throwing.
     */
    public BLScheduleItem getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception ignored) {
        }
        return null;
    }

    public void setData(ArrayList<BLScheduleItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.bl_schedule_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Position must be within the list; a null item would make the unguarded badge code in
        // bindVehicle throw.
        holder.bindVehicle(getItem(position));
    }

    @Override
    public int getItemCount() {
        try {
            // A null list counts as zero rows.
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getHeaderId(int position) {
        // The sticky-headers decoration starts a new header wherever this id differs from the
        // previous row's, so the list should be sorted by section. The position must be valid,
        // because a null item throws here.
        BLScheduleItem scheduleItem = getItem(position);
        return scheduleItem.getListSectionId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_view, parent, false);
        // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(view){};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // Assumes the root of section_view is itself a TextView; any other root makes this cast
        // fail.
        TextView textView = (TextView)viewholder.itemView;
        BLScheduleItem scheduleItem = getItem(position);
        textView.setText(scheduleItem.getSectionTitle());
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids do not follow an item when the list is replaced.
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, desc, time, timeMeridiem, waitStatus, loc, bookingStatus;
        /**
         * The item last bound to this holder; onClick sends it on.
         */
        private BLScheduleItem row;

        ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.bl_schedule_list_item_title);
            desc = (TextView) v.findViewById(R.id.bl_schedule_list_item_desc);
            time = (TextView) v.findViewById(R.id.bl_schedule_list_item_time);
            timeMeridiem = (TextView) v.findViewById(R.id.bl_schedule_list_item_time_meridiem);
            waitStatus = (TextView) v.findViewById(R.id.bl_schedule_list_item_wait_status);
            loc = (TextView) v.findViewById(R.id.bl_schedule_list_item_loc);
            bookingStatus = (TextView) v.findViewById(R.id.bl_schedule_list_item_booking_status);

        }

        /**
         * Each text field is set in its own try, so a null title, time, site or resource leaves
         * only that view unchanged. The badge code after them has no guard.
         */
        public void bindVehicle(BLScheduleItem row) {
            this.row = row;
            try {
                title.setText(row.getTitle());
            } catch (NullPointerException ignored) {
            }

            try {
                time.setText(row.getTimeForList(time.getContext()));
            } catch (NullPointerException ignored) {
            }

            try {
                desc.setText(row.getSite().getName());
            } catch (NullPointerException ignored) {
            }

            try {
                loc.setText(row.getResourceName());
            } catch (NullPointerException ignored) {
            }


            // The AM/PM label shows only on 12-hour devices. GONE removes its space so the time
            // can use the room.
            if (!DateFormat.is24HourFormat(timeMeridiem.getContext())) {
                timeMeridiem.setVisibility(View.VISIBLE);
                timeMeridiem.setText(row.getMeridiem());
            } else {
                timeMeridiem.setVisibility(View.GONE);
            }

            String waitingListCount = row.getWaitingListCountString();
            // The wait-list badge shows only when the item gives a count string. INVISIBLE keeps
            // its space so the row layout does not shift.
            if (waitingListCount != null) {
                waitStatus.setBackgroundResource(row.getAvailabilityBgDrawable());
                waitStatus.setText(waitingListCount);
                waitStatus.setVisibility(View.VISIBLE);
            } else {
                waitStatus.setVisibility(View.INVISIBLE);
            }

            // The booking badge appears only when the item has a short display name for its
            // status, with a background chosen by that status.
            if (row.getBookingStatusDisplayShortName() != null) {
                bookingStatus.setText(row.getBookingStatusDisplayShortName());
                bookingStatus.setBackgroundResource(row.getBookingStatusBgResource());
                bookingStatus.setVisibility(View.VISIBLE);
            } else {
                bookingStatus.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), BLActivityScheduleDetails.class);
            // Wraps the bound item with Parceler so that the details screen can unwrap it with the
            // same key.
            intent.putExtra("BLScheduleItem_PARCEL_KEY", Parcels.wrap(BLScheduleItem.class, row));
            view.getContext().startActivity(intent);
        }

        private boolean showAvailabilityInfo(BLSessionStatusType status) {
            // Returns true for every status except BOOKED.
            return status != BLSessionStatusType.BOOKED && status != BLSessionStatusType.BOOKED;
        }

        private int getAvailabilityBgDrawable(BLScheduleItem item) {
            // Returns the red background when no slots are left, for example slotsAvailable 0 or a
            // negative count, and grey otherwise, for example 3.
            if (item.slotsAvailable < 1) {
                return R.drawable.gs_list_slots_red_bg;
            }
            return R.drawable.gs_list_slots_grey_bg;
        }

        private String getAvailabilityText(BLScheduleItem item) {
            // With no free slots and a wait-list count other than -1, gives the wait label plus
            // the count, for example the label then 4. Otherwise gives available over total, for
            // example "2 / 10".
            if (item.slotsAvailable < 1 && item.waitListCount != -1) {
                return context.getResources().getString(R.string.GS_LIST_AVAILBADGE_WAIT) + " " + item.waitListCount;
            } else {
                return item.slotsAvailable + " / " + item.slotsTotal;

            }
        }

    }

}

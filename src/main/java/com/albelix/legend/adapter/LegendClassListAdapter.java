/*
 * Binds a list of LegendScheduleItem class sessions into RecyclerView rows grouped under sticky
 * section headers. setData replaces the backing list and redraws everything, and getItemCount,
 * getItem and the header methods all read that same list, so each item's section id and title
 * decide the header shown above it. For each row the holder fills the title, time, site and
 * activity name. It shows an AM/PM label only under the 12-hour clock, and it picks availability
 * and booking badges from the item's booking status and its attendee and waiting-list capacities.
 * The showWaitDetail flag is shared by all holders and chooses how much detail the availability
 * text gives.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.legend.modal.LegendItemStatus;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.LegendWaitListProcessMethod;
import com.albelix.myfitapplib.App;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

/**
 * Handle the transformation of data into a view
 */

public class LegendClassListAdapter extends RecyclerView.Adapter<LegendClassListAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {


    /**
     * Backing list for both rows and headers; setData assigns the caller's list by reference, and
     * getItemCount treats a null list as empty.
     */
    private ArrayList<LegendScheduleItem> rows = new ArrayList<LegendScheduleItem>();
    public GSScheduleItem lastSelectedSchool;
    private Context context;
    /**
     * Passed to getAvailabilityText for every bound row; starts as true.
     */
    private Boolean showWaitDetail = true;

    public LegendClassListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public long getItemId(int position) {
        // The position itself is the id, so a row's id changes whenever rows before it are
        // inserted or removed.
        return position;
    }

    public LegendScheduleItem getItem(int position) {

        // Any failure, such as an index outside the list or a null list, yields null instead of
        // throwing.
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }


    public void setData(ArrayList<LegendScheduleItem> rows) {

        this.rows = rows;
        // A full refresh, since the new list may share no positions with the old one.
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public LegendClassListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.legend_schedule_list_item, parent, false)));

    }

    @Override
    public void onBindViewHolder(@NonNull LegendClassListAdapter.ViewHolder holder, int position) {

        holder.bindVehicle(getItem(position));

    }

    @Override
    public int getItemCount() {

        try {
            // A null list, for example after setData(null), reports zero rows.
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }

    }


    @Override
    public long getHeaderId(int position) {

        // Adjacent rows that return the same section id share one sticky header, so each section's
        // items have to sit next to each other in the list.
        return getItem(position).getListSectionId();

    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.section_view, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header
        // view, which needs no extra fields.
        return new RecyclerView.ViewHolder(view) {};


    }

    /**
     * The root of section_view is cast straight to a TextView and given the section title of the
     * item at this position.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((TextView)holder.itemView).setText(getItem(position).getSectionTitle());

    }


    /**
     * Bound rows keep their current availability text until they are bound again, because no
     * refresh is requested here.
     */
    public void setShowWaitDetail(Boolean showWaitDetail) {
        this.showWaitDetail = showWaitDetail;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LegendScheduleItem row;
        TextView title;
        TextView desc;
        TextView time;
        TextView timeMeridiem;
        TextView waitStatus;
        TextView loc;
        TextView bookingStatus;

        ViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.legend_schedule_list_item_title);

            desc = (TextView) v.findViewById(R.id.legend_schedule_list_item_desc);

            time = (TextView) v.findViewById(R.id.legend_schedule_list_item_time);

            timeMeridiem = (TextView) v.findViewById(R.id.legend_schedule_list_item_time_meridiem);

            waitStatus = (TextView) v.findViewById(R.id.legend_schedule_list_item_wait_status);

            loc = (TextView) v.findViewById(R.id.legend_schedule_list_item_loc);

            bookingStatus = (TextView) v.findViewById(R.id.legend_schedule_list_item_booking_status);


        }

        /**
         * Fills every view of the cell from one item; row is stored first because
         * showAvailabilityInfo reads that field.
         */
        public void bindVehicle(LegendScheduleItem row) {

            this.row = row;

            try {
                title.setText(row.getTitle());
            } catch (NullPointerException e) {
            }

            try {
                time.setText(row.getTimeForList(time.getContext()));
            } catch (NullPointerException e) {

            }

            // With no site, the description is set to empty, so a recycled cell does not keep the
            // previous row's site name.
            try {
                desc.setText(row.getSite().getName());
            } catch (NullPointerException e) {
                desc.setText("");
            }

            try {
                // An item without an activity shows an empty location.
                if (row.getActivity() != null)
                    loc.setText(row.getActivity().getName());
                else
                    loc.setText("");
            } catch (NullPointerException e) {

            }


            // Follows the device clock setting: under the 12-hour format getMeridiem is shown, and
            // under the 24-hour format the label is removed from the layout.
            if (!DateFormat.is24HourFormat(timeMeridiem.getContext())) {
                timeMeridiem.setVisibility(View.VISIBLE);
                timeMeridiem.setText(row.getMeridiem());
            } else {
                timeMeridiem.setVisibility(View.GONE);
            }


            // The availability badge appears only when the status allows it and the item returns
            // some text; INVISIBLE keeps the badge's space so the cell layout does not shift.
            if (showAvailabilityInfo(row.getBookingStatus()) && row.getAvailabilityText(showWaitDetail) != null) {

                waitStatus.setBackgroundResource(getAvailabilityBgDrawable(row));

                waitStatus.setTextColor(getAvailabilityTextColor(row));

                waitStatus.setText(row.getAvailabilityText(showWaitDetail));

                waitStatus.setVisibility(View.VISIBLE);

            } else {
                waitStatus.setVisibility(View.INVISIBLE);
            }

            // Only these six statuses get a booking badge, and any other status hides it.
            if (row.getBookingStatus() == LegendItemStatus.BOOKED ||
                    row.getBookingStatus() == LegendItemStatus.RESERVED ||
                    row.getBookingStatus() == LegendItemStatus.ON_WAITING ||
                    row.getBookingStatus() == LegendItemStatus.CANCELLED ||
                    row.getBookingStatus() == LegendItemStatus.NOT_ATTENDED ||
                    row.getBookingStatus() == LegendItemStatus.ATTENDED) {
                bookingStatus.setText(row.getBookingStatusDisplayShortName());
                // mutate gives this view its own copy of the shape, so setting the status colour
                // does not tint other views that load the same drawable resource.
                GradientDrawable drawable = (GradientDrawable) ContextCompat.getDrawable(App.instance(), R.drawable.gs_list_slots_blue_bg).mutate();
                drawable.setColor(row.getBookingStatusBgColor());
                bookingStatus.setBackground(drawable);
                bookingStatus.setVisibility(View.VISIBLE);

            } else {
                bookingStatus.setVisibility(View.INVISIBLE);
            }

        }

        /**
         * True unless the item is booked, not attended or attended; the last two checks read the
         * stored row, so this is only valid after bindVehicle has assigned it.
         */
        private boolean showAvailabilityInfo(LegendItemStatus bookingStatus) {
            return (bookingStatus != LegendItemStatus.BOOKED &&
                    row.getBookingStatus() != LegendItemStatus.NOT_ATTENDED &&
                    row.getBookingStatus() != LegendItemStatus.ATTENDED);
        }

        /**
         * Red means full: a positive waiting-list maximum with none remaining, or no waiting-list
         * process and no attendee places. Orange covers a class with no places, a waiting-list
         * process and unknown capacities, and also the case where remaining places minus
         * waiting-list places already taken is at most zero. Example: maximum 5, waiting remaining
         * 3, places 3 gives 3 - (5 - 3) = 1, so green; places 2 gives 0, so orange; waiting
         * remaining 0 makes it red.
         */
        private int getAvailabilityBgDrawable(LegendScheduleItem row) {

            Boolean isFull = false;

            if ((row.maximumWaitingListCapacity != null && row.remainingWaitingListCapacity != null
                    && row.maximumWaitingListCapacity > 0 && row.remainingWaitingListCapacity == 0) ||
                    (row.waitListProcessMethod == LegendWaitListProcessMethod.NONE && row.getRemainingAttendeeCapacity() == 0)) {
                isFull = true;
            }

            if (row.maximumWaitingListCapacity == null && row.remainingWaitingListCapacity == null &&
                    row.waitListProcessMethod != LegendWaitListProcessMethod.NONE && row.getRemainingAttendeeCapacity() == 0
            ) {
                return R.drawable.legend_list_slots_bordered_orange_bg;
            }
            if (row.remainingWaitingListCapacity != null &&
                    row.maximumWaitingListCapacity != null &&
                    (row.getRemainingAttendeeCapacity() - (row.maximumWaitingListCapacity - row.remainingWaitingListCapacity)) <= 0 && !isFull) {
                return R.drawable.legend_list_slots_bordered_orange_bg;
            }
            if (isFull) return R.drawable.legend_list_slots_bordered_red_bg;

            return R.drawable.legend_list_slots_bordered_green_bg;
        }

        /**
         * Repeats the decision of getAvailabilityBgDrawable and returns the matching colour, so
         * the two methods have to change together for text and background to agree.
         */
        private int getAvailabilityTextColor(LegendScheduleItem row) {

            Boolean isFull = false;

            if ((row.maximumWaitingListCapacity != null && row.remainingWaitingListCapacity != null
                    && row.maximumWaitingListCapacity > 0 && row.remainingWaitingListCapacity == 0) ||
                    (row.waitListProcessMethod == LegendWaitListProcessMethod.NONE && row.getRemainingAttendeeCapacity() == 0)) {
                isFull = true;
            }


            if (row.maximumWaitingListCapacity == null && row.remainingWaitingListCapacity == null &&
                    row.waitListProcessMethod != LegendWaitListProcessMethod.NONE && row.getRemainingAttendeeCapacity() == 0) {
                return context.getResources().getColor(R.color.legend_status_slots_waitlist_bg);
            }

            if (row.remainingWaitingListCapacity != null &&
                    row.maximumWaitingListCapacity != null &&
                    (row.getRemainingAttendeeCapacity() - (row.maximumWaitingListCapacity - row.remainingWaitingListCapacity)) <= 0 && !isFull) {
                return context.getResources().getColor(R.color.legend_status_slots_waitlist_bg);
            }

            if (isFull) return context.getResources().getColor(R.color.legend_status_slots_full_bg);

            return context.getResources().getColor(R.color.booking_status_bg_booked_paid);
        }


    }


}

/*
 * Shows schedule sessions in a RecyclerView with sticky section headers from the
 * stickyheadersrecyclerview library. Each row's section id decides which header it sits under, and
 * the header text is that row's section title. Binding a row fills its title, time, type name and
 * location. It then sets up two badges from the booking status: an availability badge showing free
 * slots or wait-list size, and a booking badge showing paid, unpaid or wait-list place.
 */
package com.albelix.gsClass.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.myfitapplib.model.gs.GSSessionStatusType;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    private ArrayList<GSScheduleItem> rows = new ArrayList<>();
    private Context context;
    public GSScheduleItem lastSelectedSchool;


    /**
     * Returns null instead of throwing when the position is out of range or rows is null.
     */
    public GSScheduleItem getItem(int adapterPosition) {
        try {

            return rows.get(adapterPosition);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<GSScheduleItem> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    public ScheduleListAdapter(Context context) {
        super();
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gs_schedule_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScheduleListAdapter.ViewHolder holder, int position) {
        holder.bindVehicle(getItem(position));
    }

    @Override
    public int getItemCount() {
        // A null rows list counts as zero rows.
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Rows that return the same section id are grouped under one header.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getListSectionId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_view, parent,false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header
        // view.
        return new RecyclerView.ViewHolder(v) {
        };
    }
    /**
     * The section_view layout's root must be a TextView for the cast inside.
     */
    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        ((TextView) viewholder.itemView).setText(getItem(position).getSectionTitle());
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView desc;
        TextView time;
        TextView timeMeridiem;
        TextView waitStatus;
        TextView loc;
        TextView bookingStatus;
        private GSScheduleItem row;

        ViewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.gs_schedule_list_item_title);
            desc = (TextView) row.findViewById(R.id.gs_schedule_list_item_desc);
            time = (TextView) row.findViewById(R.id.gs_schedule_list_item_time);
            timeMeridiem = (TextView) row.findViewById(R.id.gs_schedule_list_item_time_meridiem);
            waitStatus = (TextView) row.findViewById(R.id.gs_schedule_list_item_wait_status);
            loc = (TextView) row.findViewById(R.id.gs_schedule_list_item_loc);
            bookingStatus = (TextView) row.findViewById(R.id.gs_schedule_list_item_booking_status);
        }

        /**
         * Each text field is set in its own try, so a null value or a null type skips only that
         * view and leaves the recycled row's old text.
         */
        public void bindVehicle(GSScheduleItem row) {
            this.row = row;
            try {
                title.setText(row.getTitle());
            } catch (NullPointerException e) {
            }
            try {
                time.setText(row.getTimeForList(time.getContext()));
            } catch (NullPointerException e) {
            }
            try {
                desc.setText(row.getType().getName());
            } catch (NullPointerException e) {
            }
            try {
                loc.setText(row.getResourceName());
            } catch (NullPointerException e) {
            }

            // The AM/PM label shows only when the device uses 12-hour time; otherwise it is
            // removed from the layout.
            if (!DateFormat.is24HourFormat(timeMeridiem.getContext())) {
                timeMeridiem.setVisibility(View.VISIBLE);
                timeMeridiem.setText(row.getMeridiem());
            } else {
                timeMeridiem.setVisibility(View.GONE);
            }
            // INVISIBLE rather than GONE keeps the badge's space in the layout when it is hidden.
            if (showAvailabilityInfo(row.getBookingStatus())) {
                waitStatus.setBackgroundResource(getAvailabilityBgDrawable(row));
                waitStatus.setText(getAvailabilityText(row));
                waitStatus.setVisibility(View.VISIBLE);
            } else {
                waitStatus.setVisibility(View.INVISIBLE);
            }
            // Wait-list rows show both badges, because showAvailabilityInfo hides the availability
            // badge only for paid and unpaid bookings.
            if (row.getBookingStatus() == GSSessionStatusType.BOOKED_PAID) {
                bookingStatus.setText(R.string. GS_STATUS_LISTDISPLAYNAME_BOOKED_PAID);
                bookingStatus.setBackgroundResource(R.drawable.gs_list_slots_green_bg);
                bookingStatus.setVisibility(View.VISIBLE);
            } else if (row.getBookingStatus() == GSSessionStatusType.BOOKED_UNPAID) {
                bookingStatus.setText(R.string. GS_STATUS_LISTDISPLAYNAME_BOOKED_UNPAID);
                bookingStatus.setBackgroundResource(R.drawable.gs_list_slots_purple_bg);
                bookingStatus.setVisibility(View.VISIBLE);
            } else if (row.getBookingStatus() == GSSessionStatusType.BOOKED_WAITLIST) {
                // Position 0 gets the plain on-waiting-list text; any other position is appended,
                // so position 3 gives the wait-list text followed by " 3".
                if (row.getWaitListPos() == 0) {
                    bookingStatus.setText(context.getResources().getString(R.string. GS_STATUS_LISTDISPLAYNAME_BOOKED_ON_WAITING_LIST));

                } else {
                    bookingStatus.setText(context.getResources().getString(R.string. GS_STATUS_LISTDISPLAYNAME_BOOKED_WAITING_LIST) + " " + row.getWaitListPos());
                }
                bookingStatus.setBackgroundResource(R.drawable.gs_list_slots_blue_bg);
                bookingStatus.setVisibility(View.VISIBLE);
            } else {
                bookingStatus.setVisibility(View.INVISIBLE);
            }
        }

        private boolean showAvailabilityInfo(GSSessionStatusType bookingStatus) {

            if (bookingStatus == GSSessionStatusType.BOOKED_PAID) return false;
            if (bookingStatus == GSSessionStatusType.BOOKED_UNPAID) return false;
            return true;
        }

        /**
         * Red when no slots are left (0 or fewer), grey otherwise.
         */
        private int getAvailabilityBgDrawable(GSScheduleItem scheduleItem) {
            if (scheduleItem.slotsAvailable < 1) {
                return R.drawable.gs_list_slots_red_bg;
            } else {
                return R.drawable.gs_list_slots_grey_bg;
            }
        }

        private String getAvailabilityText(GSScheduleItem scheduleItem) {
            // With no free slots and a known wait-list count (anything but -1), the badge reads
            // the wait text plus the count, so 0 slots and 4 waiting gives the wait text then "
            // 4". Otherwise it shows free over total, such as "3 / 12", and a full session with
            // count -1 shows "0 / 12" on the red background.
            if (scheduleItem.slotsAvailable < 1 && scheduleItem.waitListCount != -1) {
                return context.getResources().getString(R.string. GS_LIST_AVAILBADGE_WAIT) + " " +
                        scheduleItem.waitListCount;
            } else {
                return scheduleItem.slotsAvailable + " / " + scheduleItem.slotsTotal;
            }
        }
    }

}

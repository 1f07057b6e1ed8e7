/*
 * Lists schedule items in a RecyclerView with sticky section headers. setData swaps in a new list
 * and refreshes the whole view. Each row is filled by ViewHolder.bindVehicle with title, time,
 * site name, resource, an AM/PM label and two optional badges. The availability badge's text,
 * background and text colour each come from their own method. The background and colour methods
 * test the same three conditions in the same order, so colour and background stay in step. The
 * booking status chip is coloured from the item itself. A showWaitDetail flag on the adapter
 * controls how much waiting-list detail the badge text shows.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleDetails;
import com.albelix.legend.modal.LegendItemStatus;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.LegendWaitListProcessMethod;
import com.albelix.myfitapplib.App;
import com.albelix.utils.Utils;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class LegendMyBookingsListAdapter extends RecyclerView.Adapter<LegendMyBookingsListAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {
    /**
     * Replaced wholesale by setData. May be null, which getItemCount turns into zero rows.
     */
    private ArrayList<LegendScheduleItem> rows = new ArrayList<>();
    private Context context;

    public LegendMyBookingsListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public LegendScheduleItem getItem(int index) {
        try {
            return rows.get(index);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Keeps the caller's list by reference, not a copy, and rebinds every row and header.
     */
    public void setData(ArrayList<LegendScheduleItem> items) {
        this.rows = items;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.legend_schedule_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.bindVehicle(getItem(position));

    }

    /**
     * A null list from setData(null) gives an empty list instead of a crash.
     */
    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they do not follow an item when the list changes.
        return position;
    }

    /**
     * Adjacent rows that return the same list section id share one sticky header, whose text comes
     * from getSectionTitle.
     */
    @Override
    public long getHeaderId(int position) {
        return getItem(position).getListSectionId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_view, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        TextView textView = (TextView) viewholder.itemView;
        LegendScheduleItem sectionItem = getItem(position);
        textView.setText(sectionItem.getSectionTitle());

    }
    /**
     * Forwarded to getWaitingListCountString when building badge text. Changing it does not
     * notify, so it takes effect on the next bind.
     */
    private Boolean showWaitDetail = true;
    public void setShowWaitDetail(Boolean showWaitDetail) {
        this.showWaitDetail = showWaitDetail;
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, desc;
        TextView time, timeMeridiem;
        TextView waitStatus;
        TextView loc;
        TextView bookingStatus;
        private LegendScheduleItem row;


        ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.legend_schedule_list_item_title);
            desc = (TextView) itemView.findViewById(R.id.legend_schedule_list_item_desc);
            time = (TextView) itemView.findViewById(R.id.legend_schedule_list_item_time);
            timeMeridiem = (TextView) itemView.findViewById(R.id.legend_schedule_list_item_time_meridiem);
            waitStatus = (TextView) itemView.findViewById(R.id.legend_schedule_list_item_wait_status);
            loc = (TextView) itemView.findViewById(R.id.legend_schedule_list_item_loc);
            bookingStatus = (TextView) itemView.findViewById(R.id.legend_schedule_list_item_booking_status);
        }

        /**
         * Each text field is filled inside its own guard, so a null in one part of the item does
         * not stop the rest. Only desc is explicitly cleared when the site is missing. The row is
         * kept so onClick can pass it on.
         */
        public void bindVehicle(LegendScheduleItem row){
            this.row = row;
            try {
                title.setText(row.getTitle());
            } catch (NullPointerException ex) {

            }
            try {
                time.setText(row.getTimeForList(time.getContext()));
            } catch (NullPointerException ex) {

            }
            try {
                desc.setText(row.getSite().getName());
            } catch (NullPointerException ex) {
                desc.setText("");
            }
            try {
                loc.setText(row.getResourceName());
            } catch (NullPointerException ex) {

            }

            // Reads the device's 12/24-hour setting on every bind, and shows the AM/PM label only
            // in 12-hour mode.
            if (!DateFormat.is24HourFormat(timeMeridiem.getContext())) {
                timeMeridiem.setVisibility(View.VISIBLE);
                timeMeridiem.setText(row.getMeridiem());
            } else {
                timeMeridiem.setVisibility(View.GONE);
            }

            // Booked, attended and not-attended rows never show availability. INVISIBLE rather
            // than GONE keeps the row layout the same size whether or not the badge shows.
            if (showAvailabilityInfo(row.getBookingStatus())) {
                if (getAvailabilityText(row) != null) {
                    waitStatus.setBackgroundResource(getAvailabilityBgDrawable(row));
                    // getAvailabilityText is called twice per bind, once for the null test and
                    // once for the text.
                    waitStatus.setText(getAvailabilityText(row));
                    waitStatus.setTextColor(getAvailabilityTextColor(row));
                    waitStatus.setVisibility(View.VISIBLE);
                } else {
                    waitStatus.setVisibility(View.INVISIBLE);
                }
            } else {
                waitStatus.setVisibility(View.INVISIBLE);
            }

            if (row.getBookingStatusDisplayShortName() != null) {
                bookingStatus.setText(row.getBookingStatusDisplayShortName());
                // mutate() gives this row its own drawable state, so setColor does not recolour
                // other views using the same resource.
                GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(App.instance(), R.drawable.gs_list_slots_blue_bg).mutate();
                shape.setColor(row.getBookingStatusBgColor());
                bookingStatus.setBackground(shape);
                bookingStatus.setVisibility(View.VISIBLE);
            } else {
                bookingStatus.setVisibility(View.INVISIBLE);
            }
           }

        private boolean showAvailabilityInfo(LegendItemStatus bookingStatus) {
            return bookingStatus != LegendItemStatus.BOOKED
                    && bookingStatus != LegendItemStatus.NOT_ATTENDED
                    && bookingStatus != LegendItemStatus.ATTENDED;
        }

        /**
         * Returns null for booked, attended and not-attended items and for ACTIVITY items, which
         * hides the badge.
         */
        private String getAvailabilityText(LegendScheduleItem scheduleItem) {
            if (scheduleItem.bookingStatus != LegendItemStatus.BOOKED && scheduleItem.bookingStatus != LegendItemStatus.ATTENDED
                    && scheduleItem.bookingStatus != LegendItemStatus.NOT_ATTENDED && scheduleItem.getBookableItemType() != LegendActivityScheduleDetails.BookableItemType.ACTIVITY) {
                // Because && binds tighter than ||, this reads: the waiting list is full (maximum
                // above 0 and remaining 0), or there is no waiting list and no spaces. For
                // example, maximum 5 and remaining 0 gives true.
                Boolean bookingNotAllowed = scheduleItem.maximumWaitingListCapacity != null && scheduleItem.remainingWaitingListCapacity != null && scheduleItem.maximumWaitingListCapacity > 0 && scheduleItem.remainingWaitingListCapacity == 0 || scheduleItem.waitListProcessMethod == LegendWaitListProcessMethod.NONE && scheduleItem.getRemainingAttendeeCapacity() == 0;

                // An item already on the waiting list shows a space count only when the list is
                // processed neither staff-only nor by auto-booking and at least one space is free.
                // Otherwise the badge is hidden.
                if (scheduleItem.bookingStatus == LegendItemStatus.ON_WAITING) {
                    if (scheduleItem.waitListProcessMethod == LegendWaitListProcessMethod.STAFF_ONLY || scheduleItem.waitListProcessMethod == LegendWaitListProcessMethod.AUTO_BOOK) {
                        return null;
                    }
                    if (scheduleItem.getRemainingAttendeeCapacity() == 0) {
                        return null;
                    }
                    // Uses the singular string for exactly one space and the plural string for any
                    // other count.
                    return scheduleItem.getRemainingAttendeeCapacity() == 1 ? String.format(context.getString(R.string.legend_availability_status_in_list_singular), scheduleItem.getRemainingAttendeeCapacity()) : String.format(context.getString(R.string.legend_availability_status_in_list), scheduleItem.getRemainingAttendeeCapacity());
                } else {
                    String ret;
                    // The order matters. Full is checked first, then waiting-list occupancy, then
                    // the generic waiting text, then plain spaces. The second branch fires when
                    // maximum minus remaining is above zero, for example 10 - 7 = 3 people
                    // waiting, or when no spaces remain.
                    if (bookingNotAllowed) {
                        ret =context.getString(R.string.legend_availability_no_spaces_no_waitlist_status_in_list);
                    } else if (scheduleItem.maximumWaitingListCapacity != null && scheduleItem.remainingWaitingListCapacity != null && (Utils.isGreaterThanZero(scheduleItem.maximumWaitingListCapacity - scheduleItem.remainingWaitingListCapacity) || scheduleItem.getRemainingAttendeeCapacity() == 0)) {
                        ret =scheduleItem.getWaitingListCountString(showWaitDetail);
                    } else if (scheduleItem.maximumWaitingListCapacity == null && scheduleItem.remainingWaitingListCapacity == null && scheduleItem.waitListProcessMethod != LegendWaitListProcessMethod.NONE && scheduleItem.getRemainingAttendeeCapacity() == 0) {
                        ret = App.instance().getResources().getString(R.string.legend_availability_waiting_without_wait_detail_status_in_list);
                    } else {
                        if (scheduleItem.getRemainingAttendeeCapacity() == 1) {
                            ret = String.format(context.getString(R.string.legend_availability_status_in_list_singular), scheduleItem.getRemainingAttendeeCapacity());
                        } else {
                            ret = String.format(context.getString(R.string.legend_availability_status_in_list), scheduleItem.getRemainingAttendeeCapacity());
                        }
                    }
                    return ret;
                }
            } else return null;
        }

        /**
         * Orange is returned for the two waiting-list cases, red when booking is not allowed, and
         * green otherwise. remaining < maximum here matches maximum - remaining > 0 in
         * getAvailabilityText.
         */
        private int getAvailabilityBgDrawable(LegendScheduleItem scheduleItem) {
            Boolean bookingNotAllowed = scheduleItem.maximumWaitingListCapacity != null && scheduleItem.remainingWaitingListCapacity != null && scheduleItem.maximumWaitingListCapacity > 0 && scheduleItem.remainingWaitingListCapacity == 0 || scheduleItem.waitListProcessMethod == LegendWaitListProcessMethod.NONE && scheduleItem.getRemainingAttendeeCapacity() == 0;
            if (scheduleItem.maximumWaitingListCapacity == null && scheduleItem.remainingWaitingListCapacity == null && scheduleItem.waitListProcessMethod != LegendWaitListProcessMethod.NONE && scheduleItem.getRemainingAttendeeCapacity() == 0) {
                return R.drawable.legend_list_slots_bordered_orange_bg;
            } else if (scheduleItem.remainingWaitingListCapacity != null && scheduleItem.maximumWaitingListCapacity != null && ((scheduleItem.remainingWaitingListCapacity < scheduleItem.maximumWaitingListCapacity || scheduleItem.getRemainingAttendeeCapacity() == 0) && !bookingNotAllowed)) {
                return R.drawable.legend_list_slots_bordered_orange_bg;
            } else if (bookingNotAllowed) {
                return R.drawable.legend_list_slots_bordered_red_bg;
            }
            return R.drawable.legend_list_slots_bordered_green_bg;
        }

        /**
         * Text colour follows the same branch order as getAvailabilityBgDrawable, so each badge's
         * colour matches its background.
         */
        private int getAvailabilityTextColor(LegendScheduleItem scheduleItem) {
            Boolean bookingNotAllowed = scheduleItem.maximumWaitingListCapacity != null && scheduleItem.remainingWaitingListCapacity != null && scheduleItem.maximumWaitingListCapacity > 0 && scheduleItem.remainingWaitingListCapacity == 0 || scheduleItem.waitListProcessMethod == LegendWaitListProcessMethod.NONE && scheduleItem.getRemainingAttendeeCapacity() == 0;
            if (scheduleItem.maximumWaitingListCapacity == null && scheduleItem.remainingWaitingListCapacity == null && scheduleItem.waitListProcessMethod != LegendWaitListProcessMethod.NONE && scheduleItem.getRemainingAttendeeCapacity() == 0) {
                return context.getResources().getColor(R.color.legend_status_slots_waitlist_bg);
            } else if (scheduleItem.remainingWaitingListCapacity != null && scheduleItem.maximumWaitingListCapacity != null && ((scheduleItem.remainingWaitingListCapacity < scheduleItem.maximumWaitingListCapacity || scheduleItem.getRemainingAttendeeCapacity() == 0) && !bookingNotAllowed)) {
                return context.getResources().getColor(R.color.legend_status_slots_waitlist_bg);
            } else if (bookingNotAllowed) {
                return context.getResources().getColor(R.color.legend_status_slots_full_bg);
            }
            return context.getResources().getColor(R.color.booking_status_bg_booked_paid);
        }

        /**
         * Wraps the row with Parceler under the key "LegendScheduleItem.PARCEL_KEY" and starts the
         * details screen from the view's own context.
         */
        @Override
        public void onClick(View v) {

             Intent scheduleDetailActivity = new Intent(v.getContext(), LegendActivityScheduleDetails.class);
             scheduleDetailActivity.putExtra("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, row));
            v.getContext().startActivity(scheduleDetailActivity);
        }

        /**
         * Overload for BLScheduleItem. With no free slots and a waitListCount other than -1, it
         * shows the wait label followed by the count. Otherwise it shows available over total, for
         * example "3 / 10".
         */
        private String getAvailabilityText(BLScheduleItem scheduleItem) {
            if (scheduleItem.slotsAvailable < 1 && scheduleItem.waitListCount != -1) {
                return context.getResources().getString(R.string.GS_LIST_AVAILBADGE_WAIT) + " " + scheduleItem.waitListCount;
            } else {
                return scheduleItem.slotsAvailable + " / " + scheduleItem.slotsTotal;
            }
        }

    }
}

/*
 * Shows a flat list of bookings in a RecyclerView, with sticky headers from the timehop library
 * that group consecutive rows. Each row's header id and header title come from the booking itself,
 * so the rows must be ordered with the bookings of one section next to each other. setData
 * replaces the list and refreshes. ViewHolder.bind fills a row from one booking and reads the
 * context's 12- or 24-hour setting on every bind. BookingsData holds an upcoming list and a past
 * list, and either one can be passed to setData.
 */
package com.albelix.gsActivity.adapter;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

/**
 * The member's GS bookings under a header per day: what, when, where and the booking's status.
 */
public class MyBookingsListAdapter extends RecyclerView.Adapter<MyBookingsListAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    /**
     * Two int codes for the upcoming and history groupings.
     */
    public static class BookingListGrouping {
        public static int UPCOMING = 0;
        public static int HISTORY = 1;
    }

    /**
     * The bookings of {@code /api/booking/list}: the coming ones and the past ones.
     */
    public static class BookingsData {
        public ArrayList<GSScheduleItem> upcoming = new ArrayList<>();
        public ArrayList<GSScheduleItem> history = new ArrayList<>();
    }

    private ArrayList<GSScheduleItem> rows = new ArrayList<>();
    private final Context context;

    public MyBookingsListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<GSScheduleItem> rows) {
        // A null list becomes an empty one, so getItemCount and getItem never meet null.
        this.rows = rows != null ? rows : new ArrayList<GSScheduleItem>();
        notifyDataSetChanged();
    }

    public GSScheduleItem getItem(int position) {
        // Returns null for an index outside the list instead of throwing.
        return position >= 0 && position < rows.size() ? rows.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.gs_schedule_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.bind(rows.get(position));
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same section id share one header; the library starts a new header wherever
        // the id differs from the row before.
        return rows.get(position).getListSectionId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The header layout's root must be a TextView, because onBindHeaderViewHolder casts
        // itemView to one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_view, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(rows.get(position).getSectionTitle());
    }

    /**
     * Inner rather than static so that bind can use the adapter's context for the time texts.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title, desc, time, timeMeridiem, waitStatus, loc, bookingStatus;

        ViewHolder(View row) {
            super(row);
            title = row.findViewById(R.id.gs_schedule_list_item_title);
            desc = row.findViewById(R.id.gs_schedule_list_item_desc);
            time = row.findViewById(R.id.gs_schedule_list_item_time);
            timeMeridiem = row.findViewById(R.id.gs_schedule_list_item_time_meridiem);
            waitStatus = row.findViewById(R.id.gs_schedule_list_item_wait_status);
            loc = row.findViewById(R.id.gs_schedule_list_item_loc);
            bookingStatus = row.findViewById(R.id.gs_schedule_list_item_booking_status);
        }

        void bind(GSScheduleItem item) {
            title.setText(item.getTitle());
            time.setText(item.getTimeForBookingsList(context));
            // In 24-hour mode the separate AM/PM label is hidden and takes no space; otherwise it
            // shows the booking's meridiem.
            if (DateFormat.is24HourFormat(context)) {
                timeMeridiem.setVisibility(View.GONE);
            } else {
                timeMeridiem.setVisibility(View.VISIBLE);
                timeMeridiem.setText(item.getMeridiem());
            }
            desc.setText(item.getSite() != null ? item.getSite().getName() : null);
            loc.setText(item.getResourceName());
            // INVISIBLE rather than GONE, so the wait status still takes its space in the layout.
            waitStatus.setVisibility(View.INVISIBLE);
            bookingStatus.setText(item.getBookingStatusDisplayName());
            // Both the status text and its background color come from the booking.
            bookingStatus.setBackgroundColor(item.getBookingStatusBgColor());
            bookingStatus.setVisibility(View.VISIBLE);
        }
    }
}

/*
 * Binds the member's schedule items to rows of the shared schedule list item layout. setData
 * replaces the whole list and redraws it, and the screen's click handling looks rows up through
 * getItem. onBindViewHolder fills title, time, date with optional site, and a status badge from
 * each item.
 */
package com.albelix.mfClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.mfClass.model.MFScheduleItem;

import java.util.ArrayList;

/**
 * The member's reservations (upcoming or history): title, date and time, place and booking status.
 * A tap is handled by the screen's RecyclerItemClickListener.
 */
public class MyBookingsListAdapter extends RecyclerView.Adapter<MyBookingsListAdapter.ViewHolder> {
    /**
     * Starts empty so getItemCount is 0 before the first setData; setData stores the list it is
     * given, and a null list counts as zero rows.
     */
    private ArrayList<MFScheduleItem> rows = new ArrayList<>();
    private final Context context;

    public MyBookingsListAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<MFScheduleItem> rows) {
        this.rows = rows;
        // Redraws every row, since the new list can differ anywhere from the old one.
        notifyDataSetChanged();
    }

    public MFScheduleItem getItem(int position) {
        // The position must be within the current list, or ArrayList throws
        // IndexOutOfBoundsException.
        return rows.get(position);
    }

    @Override
    public int getItemCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_schedule_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MFScheduleItem row = getItem(position);
        holder.title.setText(row.getTitle());
        // The stored context is passed so the item can format its time text.
        holder.time.setText(row.getTimeForBookingsList(context));
        String place = row.getSite() == null ? null : row.getSite().getName();
        // Without a site the description is just the date; with a site named Studio it becomes
        // "<date> - Studio".
        holder.desc.setText(place == null ? row.getDateToDisplay() : row.getDateToDisplay() + " - " + place);
        String status = row.getBookingStatusDisplayShortName();
        // Visibility is set both ways on every bind because recycled holders keep the previous
        // row's badge state.
        holder.bookingStatus.setVisibility(status == null ? View.GONE : View.VISIBLE);
        if (status != null) {
            holder.bookingStatus.setText(status);
            // Text and background are only set when there is a status, since a hidden badge needs
            // neither.
            holder.bookingStatus.setBackgroundResource(row.getBookingStatusBgResource());
        }
    }

    /**
     * Looks each row's views up once when the row is inflated, so binding only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title, time, desc, bookingStatus;

        ViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.mf_schedule_list_item_title);
            time = view.findViewById(R.id.mf_schedule_list_item_time);
            desc = view.findViewById(R.id.mf_schedule_list_item_desc);
            bookingStatus = view.findViewById(R.id.mf_schedule_list_item_booking_status);
        }
    }
}

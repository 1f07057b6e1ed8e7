/*
 * Shows a list of active strikes, each row giving the source name, the scheduled date and time,
 * and a "Valid until" date, both dates formatted in the time zone passed to the constructor.
 * setData replaces the rows and refreshes the list. Each row is bound field by field, so a missing
 * value leaves only its own text view untouched.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.legend.modal.LegendActiveStrikes;

import java.util.ArrayList;
import java.util.TimeZone;

public class LegendStrikeListAdapter extends RecyclerView.Adapter<LegendStrikeListAdapter.ViewHolder> {
    private ArrayList<LegendActiveStrikes> rows = new ArrayList<>();
    public GSScheduleItem lastSelectedSchool;
    private Boolean showWaitDetail = true;
    TimeZone timeZone;

    private Context context;

    public LegendStrikeListAdapter(Context context, TimeZone timeZone) {
        this.context = context;
        this.timeZone = timeZone;
    }

    /**
     * Returns null instead of throwing when i is out of range or rows is null.
     */
    public LegendActiveStrikes getItem(int i) {
        try {
            return this.rows.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<LegendActiveStrikes> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.legend_strike_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LegendStrikeListAdapter.ViewHolder holder, int position) {
        // A null row is passed on; bindVehicle then catches the NullPointerException for each
        // field, so a recycled view keeps its earlier text.
        LegendActiveStrikes vehicle = getItem(position);
        holder.bindVehicle(vehicle);

    }

    /**
     * Returns 0 when setData was given null.
     */
    @Override
    public int getItemCount() {
        try {
            return this.rows.size();
        } catch (NullPointerException e) {

        }
        return 0;
    }

    public void setShowWaitDetail(Boolean val) {
        showWaitDetail = val;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public LegendActiveStrikes row;
        TextView title, startDate, endDate;

        ViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.mf_schedule_list_item_title);
            startDate = (TextView) itemView.findViewById(R.id.mf_schedule_list_item_desc);
            endDate = (TextView) itemView.findViewById(R.id.mf_schedule_list_item_trainer);

        }

        /**
         * Each field sits in its own try, so a null name or date does not stop the other fields
         * from being set.
         */
        public void bindVehicle(LegendActiveStrikes vehicle) {
            this.row = vehicle;

            try {
                title.setText(vehicle.sourceName);
            } catch (NullPointerException e) {

            }

            try {
                startDate.setText(vehicle.getDateAndTimeToDisplay(vehicle.sourceScheduledDateTime, timeZone));
            } catch (NullPointerException e) {

            }

            try {

                // Renders as "Valid until : " followed by the end date formatted in the adapter's
                // time zone.
                endDate.setText("Valid until : " + vehicle.getDateAndTimeToDisplay(vehicle.endDate, timeZone));
            } catch (NullPointerException e) {

            }


        }


    }

    /**
     * The item id is just the position.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }
}

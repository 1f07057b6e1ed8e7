/*
 * Shows LegendDebt entries in a RecyclerView, one row per debt with its description, date and
 * price. setData swaps in a new list and redraws it. Each ViewHolder fills its two text views from
 * the item at its position.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendDebt;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * Handle the transformation of data into a view
 */

public class LegendDebtAdapter extends RecyclerView.Adapter<LegendDebtAdapter.ViewHolder> {


    /**
     * setData replaces this by reference, and getItemCount treats a null list as zero rows.
     */
    private ArrayList<LegendDebt> rows = new ArrayList<LegendDebt>();
    private Context context;
    TimeZone timeZone;

    public LegendDebtAdapter(Context context, TimeZone timeZone) {
        this.context = context;
        this.timeZone = timeZone;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public LegendDebt getItem(int position) {

        // A position outside the list gives null instead of an exception.
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }


    public void setData(ArrayList<LegendDebt> rows) {

        this.rows = rows;
        notifyDataSetChanged();

    }

    @NonNull
    @Override
    public LegendDebtAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder((LayoutInflater.from(parent.getContext()).inflate(R.layout.legend_debt_adapter, parent, false)));

    }

    @Override
    public void onBindViewHolder(@NonNull LegendDebtAdapter.ViewHolder holder, int position) {

        holder.bindVehicle(getItem(position));

    }

    @Override
    public int getItemCount() {

        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }

    }


    class ViewHolder extends RecyclerView.ViewHolder {

        public LegendDebt row;
        TextView title;
        TextView amount;


        ViewHolder(View v) {
            super(v);

            title = (TextView) v.findViewById(R.id.debt_desc);

            amount = (TextView) v.findViewById(R.id.debt_price);


        }

        /**
         * Each field is set in its own try block, so a null in one piece of data leaves only that
         * view unchanged.
         */
        public void bindVehicle(LegendDebt row) {

            this.row = row;

            try {
                // Puts the date text in parentheses after the description; a description of Locker
                // fee with date text D gives Locker fee (D).
                title.setText(row.description + " (" + row.getDateAndTimeToDisplay() + ")");
            } catch (NullPointerException e) {
            }

            try {
                amount.setText(row.getPriceToDisplay());
            } catch (NullPointerException e) {

            }

        }


    }


}

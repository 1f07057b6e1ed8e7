/*
 * Shows one row per MFHeaderMonth, each displaying the month's title from the list passed in at
 * construction.
 */
package com.albelix.mfClass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.mfClass.model.MFHeaderMonth;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public class MFMonthNameRecyclerViewAdapter extends RecyclerView.Adapter<MFMonthNameRecyclerViewAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter {
    private ArrayList<MFHeaderMonth> monthsArray = new ArrayList<>();
    private Context mContext;

    /**
     * Keeps the caller's list itself, so later edits to it appear only once the adapter is
     * notified.
     */
    public MFMonthNameRecyclerViewAdapter( ArrayList<MFHeaderMonth> monthsArray, Context mContext) {
        this.monthsArray = monthsArray;
        this.mContext = mContext;
    }

    @Override
    public MFMonthNameRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_month_name_list, parent, false);
        MFMonthNameRecyclerViewAdapter.ViewHolder holder = new MFMonthNameRecyclerViewAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the title field of each month is displayed.
        String monthName = monthsArray.get(position).title;
        holder.monthName.setText(monthName);
    }



    @Override
    public int getItemCount() {
        return monthsArray.size();
    }
    /**
     * Every position returns 0, so all rows share one header id. No header view is made here:
     * onCreateHeaderViewHolder returns null and onBindHeaderViewHolder does nothing.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return null;
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {

    }

    /**
     * Holds the single month-name TextView from mf_month_name_list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView monthName;

        public ViewHolder(View view) {
            super(view);
            monthName = (TextView) view.findViewById(R.id.monthName);
        }
    }
}

/*
 * Lists top-up options as one button each, and tapping a button opens the payment screen for that
 * option. bindVehicle stores the GSTopUp in the button's tag, and onClick reads it back. onClick
 * then builds the payment URL from the option's id and providerId and starts GSActivityPayment
 * with the adapter's Activity and module.
 */
package com.albelix.gsClass.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSTopUp;
import com.albelix.module.Module;
import com.albelix.myfitapplib.gs.GSActivityPayment;

import java.util.ArrayList;
import java.util.List;

public class GSTopUpOptionsAdapter extends RecyclerView.Adapter<GSTopUpOptionsAdapter.ViewHolder>{


    public List<GSTopUp> rows = new ArrayList<>();;
    private Activity context;
    public Module module;
    /**
     * Read at click time, so the caller must set it before any button is tapped, and a later
     * change affects the next tap.
     */
    public int providerId;

    public GSTopUpOptionsAdapter(Context context, Module module)
    {

        // The cast makes an Activity context a requirement; any other context fails here.
        this.context = (Activity) context;
        this.module = module;

    }

    public void setData(List<GSTopUp> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gs_top_up_list_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GSTopUpOptionsAdapter.ViewHolder holder, int position) {
        holder.bindVehicle(getItem(position));
    }
    public GSTopUp getItem(int adapterPosition) {
        try {
            return rows.get(adapterPosition);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        Button button;
        ViewHolder(View row) {
            super(row);
            button = (Button) row.findViewById(R.id.price_view);
            button.setOnClickListener(this);
        }

        public void bindVehicle(GSTopUp item) {

            // A null item leaves the tag null and keeps the caption from the previous bind.
            try {
                button.setTag(item);
                button.setText(item.getName());

            } catch (NullPointerException e) {
            }
        }

        @Override
        public void onClick(View v) {
            GSTopUp selectedItem = (GSTopUp) v.getTag();
            // Only the top-up id and providerId vary; the other leading arguments are fixed at
            // zero.
            String url = Config.getGSPaymentUrl(0,0f,0,selectedItem.getId(),providerId);
            GSActivityPayment.call(context, "Payment", url, module, 21, null, 0);
        }
    }
}

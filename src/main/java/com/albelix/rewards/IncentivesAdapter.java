/*
 * Binds incentive rows to cards that show a name, a description, a provisioning-frequency label, a
 * coloured point value and an image loaded with Glide. The activity creates the adapter with no
 * rows and later replaces the whole list through setData, which redraws everything. getItem and
 * getItemCount treat a null or short list as empty instead of throwing.
 */
package com.albelix.rewards;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.albelix.factorgym.R;
import com.albelix.rewards.model.IncentivesModel;

import java.util.ArrayList;

public class IncentivesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * The constructor overwrites this initializer, so rows is null when the adapter is built with
     * null and stays null until setData.
     */
    private ArrayList<IncentivesModel> rows = new ArrayList<>();

    public IncentivesAdapter(Context context,ArrayList<IncentivesModel> rowObjects) {
        this.context = context;
        this.rows = rowObjects;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        TextView subTitle;
        TextView desc;
        ImageView imageView;
        TextView elgibilty;
        private IncentivesModel row;

        ViewHolder(View itemView) {
            super(itemView);
            title =  itemView.findViewById(R.id.title);
            subTitle =  itemView.findViewById(R.id.sub_title);
            desc =  itemView.findViewById(R.id.desc);
            imageView =  itemView.findViewById(R.id.image);
            elgibilty=itemView.findViewById(R.id.elgibilty);
            itemView.setOnClickListener(this);
        }

        /**
         * desc, elgibilty and the image are cleared first, so a recycled card never keeps another
         * row's values if a getter below throws; title and subtitle are replaced only when their
         * getters succeed. Any failure, including a null row from getItem, is caught and logged,
         * which leaves the card partly filled.
         */
        public void bindRow(IncentivesModel incentives) {
            row = incentives;
            desc.setText(null);
            elgibilty.setText(null);
            Glide.with(context).clear(imageView);
            try{
                title.setText(row.getName());
                subTitle.setText(row.getDescription());
                desc.setText(row.getOutcome().getProvisioningFrequency().label());
                elgibilty.setText(row.getOutcome().point());
                elgibilty.setTextColor(Color.parseColor(row.getOutcome().pointTextColor()));
                Uri uri = Uri.parse(row.getImageUrl());
                Glide.with(context).load(uri).into(imageView);
            }
            catch (Exception e){
                e.printStackTrace();
            }

        }

        @Override
        public void onClick(View v) {

        }


    }


    public IncentivesModel getItem(int position) {
        try {
            // An index out of range or a null list both give null, which bindRow then tolerates.
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<IncentivesModel> rows){
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.incentive_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IncentivesModel incentives = IncentivesAdapter.this.getItem(position);
       ((ViewHolder)holder).bindRow(incentives);
    }

    /**
     * Removes the item from the current list and animates only that item; the position must be
     * valid or this throws.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        // Calling size() on a null list throws; it is caught here, so a freshly built adapter
        // reports 0 items.
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after remove and do not stay fixed per item.
        return position;
    }

}

/*
 * Lists vouchers in a RecyclerView as single-choice rows, each with a radio button that mirrors
 * the voucher's selected flag. A tap on a row's wrapper hides the soft keyboard and clears
 * selected on every voucher in the list. It then sets selected on the tapped voucher, read from
 * the view tag set at bind time, and rebinds everything, so exactly one voucher is marked after a
 * tap. The flags are written on the objects passed to setData, so the choice is visible to whoever
 * holds that list.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendVoucher;

import java.util.ArrayList;

public class AddVoucherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private ArrayList<LegendVoucher> rows = new ArrayList<>();

    public interface AddOnVoucherInterface{
        public void didUpdateOptions();
    }

    //constructer

    public AddVoucherAdapter(Context context) {
        this.context = context;
    }

    public LegendVoucher getItem(int position){
        LegendVoucher row=null;

        // An out-of-range position or a null list gives null instead of throwing.
        try {
            row = this.rows.get(position);
        } catch (Exception e) {
            return null;
        }

        return row;
    }


    public void setData(ArrayList<LegendVoucher> rows)
    {
        this.rows = rows;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // There is one layout, so every position reports view type 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.legend_voucher_list_cell, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LegendVoucher row = getItem(position);


        ((ViewHolder)holder).bindVehicle(row);


    }

    @Override
    public int getItemCount() {
        // A null list passed to setData is reported as empty.
        try
        {
            return this.rows.size();
        }
        catch (NullPointerException e)
        {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView expiry;
        TextView left;
        RadioButton radioButton;
        ViewGroup viewGroup;

        LegendVoucher item;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.voucher_tittle);
            this.expiry= itemView.findViewById(R.id.expire_text);
            this.left= itemView.findViewById(R.id.voucher_left);
            this.radioButton = itemView.findViewById(R.id.select_voucher_button);
            this.viewGroup = itemView.findViewById(R.id.voucher_wrapper);
        }

        public void bindVehicle(LegendVoucher voucher) {
            this.item=voucher;


            // If reading the name throws a NullPointerException, the title keeps the recycled
            // row's previous text.
            try {
                this.title.setText(voucher.getName());
            } catch (NullPointerException e)
            {

            }

            try {
                // A null count clears the text, while a count such as 3 shows "3 left".
                if(voucher.getRemainingUses()!=null) {
                    this.left.setText(Integer.toString(voucher.getRemainingUses()) + " left");
                } else {
                    this.left.setText("");
                }
            } catch (NullPointerException e)
            {

            }

            // The radio state is driven only by the model flag and is refreshed on each rebind.
            this.radioButton.setChecked(voucher.selected);

            try {
                this.expiry.setText("Expires on : " + voucher.getDateAndTimeToDisplay());
            } catch (NullPointerException e)
            {

            }
            // The tag carries this voucher to onClick, which reads it from the view rather than
            // from the holder's item field.
            this.viewGroup.setTag(voucher);
            this.viewGroup.setOnClickListener(this);

        }


        @Override
        public void onClick(View view) {
            // Hides the soft keyboard for this window before the selection changes.
            InputMethodManager imm = (InputMethodManager)context.getSystemService(context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

            for (LegendVoucher voucher : rows)
            {
                voucher.selected=false;
            }
            LegendVoucher voucher = (LegendVoucher) view.getTag();
            voucher.selected=true;
            // A full rebind, so every radio button reflects the flags that were cleared and set.
            notifyDataSetChanged();

        }
    }
}

/*
 * Shows cart order items in a RecyclerView and forwards row actions to a listener instead of
 * acting on them itself. Each ViewHolder wires its four buttons once, when it is created.
 * bindVehicle stores the current OrderItem in each button's tag, and the click handlers read it
 * back and call legendCartListInterface if one is set. The voucher controls depend on the item's
 * vouchers and payments lists: apply is offered while vouchers exist and nothing is paid, and the
 * applied-voucher panel shows once both lists are non-empty.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.legend.modal.OrderItem;
import com.albelix.module.LegendModule;

import java.util.ArrayList;

public class LegendCartListAdapter extends RecyclerView.Adapter<LegendCartListAdapter.ViewHolder> {


    private Context context;
    private LegendModule module;
    private ArrayList<OrderItem> rows = new ArrayList<>();


    public GSScheduleItem lastSelectedSchool;

    /**
     * Set by the owner after construction. While it is null, every row button click is ignored.
     */
    public LegendCartListInterface legendCartListInterface;

    public interface LegendCartListInterface{
       public void didClickOnRemove(OrderItem item);
       public void didClickOnDetail(OrderItem item);
       public void didClickOnRemoveVoucher(OrderItem item);
        public void didClickOnApplyVoucher(OrderItem item);

    }

    //constructer

    public LegendCartListAdapter(LegendModule module, Context context) {
        this.context = context;
        this.module = module;
    }

    public OrderItem getItem(int position){
        OrderItem row=null;

        try {
           // An out-of-range position or a null list gives null instead of throwing.
           row = this.rows.get(position);
        } catch (Exception e) {
            return null;
        }

        return row;
    }


        public void setData(ArrayList<OrderItem> rows)
        {
            this.rows = rows;
            this.notifyDataSetChanged();
        }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.legend_cart_list_item, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(LegendCartListAdapter.ViewHolder holder, int position) {
        OrderItem row = getItem(position);
        holder.bindVehicle(row);
    }

    public void removeItem(OrderItem item) {
        // Removes by equality and rebinds the whole list. Because setData keeps the caller's list,
        // that list shrinks too.
        this.rows.remove(item);
        this.notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        try
        {
            // A null list passed to setData is reported as empty.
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

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView date;
        TextView amount;
        Button delete;
        Button detail;
        TextView orgPrice;
        Button removeVoucher;


        RelativeLayout selectedVoucherView;
        TextView selectedVoucherText;
        TextView applyVoucher;

        ViewHolder(View itemView) {
            super(itemView);
            this.title = itemView.findViewById(R.id.item_name);
            this.date= itemView.findViewById(R.id.item_date);
            this.amount= itemView.findViewById(R.id.item_amount);
            this.removeVoucher = itemView.findViewById(R.id.remove_voucher);
            this.selectedVoucherText = itemView.findViewById(R.id.selected_voucher_text);
            this.selectedVoucherView = itemView.findViewById(R.id.selected_voucher);

            this.delete = itemView.findViewById(R.id.remove);
            this.orgPrice =  itemView.findViewById(R.id.item_org_amount);
            // The strike-through is set once per holder, so it stays on across rebinds of the
            // recycled view.
            this.orgPrice.setPaintFlags(orgPrice.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);

            this.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderItem item = (OrderItem) view.getTag();
                    // Unlike the other three buttons, remove passes the tag on even when it is
                    // null.
                    if(legendCartListInterface!=null) {
                        legendCartListInterface.didClickOnRemove(item);
                    }
                }
            });

            this.detail = itemView.findViewById(R.id.detail);
            this.detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderItem item = (OrderItem) view.getTag();
                    if(item!=null) {
                        if (legendCartListInterface != null) {
                            legendCartListInterface.didClickOnDetail(item);
                        }
                    }
                }
            });

            this.applyVoucher = itemView.findViewById(R.id.apply_voucher);
            this.applyVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderItem item = (OrderItem) view.getTag();
                    if(item!=null) {
                        if (legendCartListInterface != null) {
                            legendCartListInterface.didClickOnApplyVoucher(item);
                        }
                    }
                }
            });


            this.removeVoucher.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    OrderItem item = (OrderItem) view.getTag();
                    if(item!=null) {
                        if (legendCartListInterface != null) {
                            legendCartListInterface.didClickOnRemoveVoucher(item);
                        }
                    }
                }
            });

        }

        public void bindVehicle(OrderItem type) {
            this.delete.setTag(type);

            this.detail.setTag(type);
            // Billing debt items, matched case-insensitively, get a dimmed detail button that
            // cannot be clicked. Other item types restore it, because holders are reused.
            if(type.getItemType().equalsIgnoreCase("BillingDebt"))
            {
                this.detail.setAlpha(0.3f);
                this.detail.setClickable(false);
            }
            else {
                this.detail.setAlpha(1f);
                this.detail.setClickable(true);
            }

            this.applyVoucher.setTag(type);


            this.removeVoucher.setTag(type);

            // Example: two vouchers and no payments show the apply button. Once a payment exists,
            // apply hides and, with vouchers still present, the applied panel below appears.
            if(type.getVouchers().size()>0 && type.getPayments().size()==0) {
                applyVoucher.setVisibility(View.VISIBLE);

            } else {
                applyVoucher.setVisibility(View.GONE);
            }


            // The original-price view is only made visible here. Its text is cleared below and
            // filled again only when a payment exists.
            if(type.isPricesDifferent())
            {
                this.orgPrice.setVisibility(View.VISIBLE);
            }


            if(type.getPayments().size()>0 && type.getVouchers().size()>0)
            {
                selectedVoucherView.setVisibility(View.VISIBLE);
            }
            else
            {
                selectedVoucherView.setVisibility(View.GONE);
            }


            // Each text field is guarded on its own, so a missing value skips just that field.
            try {
                this.title.setText(type.getName());
            } catch (NullPointerException e)
            {

            }
            try {
                this.amount.setText(type.getPriceToDisplay());
            } catch (NullPointerException e)
            {

            }


            try {
                this.date.setText(type.getDateAndTimeToDisplay());
            } catch (NullPointerException e)
            {

            }

            // Cleared first so that a recycled row never shows another item's original price.
            this.orgPrice.setText(null);

            if(type.getPayments().size()>0)
            {

                try {
                // Only the original-price text depends on isPricesDifferent. The applied label is
                // set for every item with payments, for example a first payment named X shows "X
                // applied".
                if(type.isPricesDifferent())
                    this.orgPrice.setText(type.getOriginalPriceToDisplay());
                    this.selectedVoucherText.setText(type.getPayments().get(0).getName() + " applied");
                } catch (NullPointerException e)
                {
                }



            }


        }
    }
}

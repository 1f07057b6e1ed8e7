/*
 * Shows add-on options in a RecyclerView with two row layouts: ordinary add-ons get a counter row
 * with minus and plus buttons, and one row picked by its id gets a switch row. Each button click
 * rewrites the counter text, stores the new count on the row's AddOnOption with
 * setTempSelectedCount, then calls didUpdateOptions on addOnInterface. A switch change calls
 * didChangedSefSwitch and then didUpdateOptions. The switch's starting state comes from the
 * hosting GSActivityScheduleDetails, so the adapter's context must be that activity when a switch
 * row binds, and addOnInterface must be set before the user touches any row.
 */
package com.albelix.gsClass.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.gsClass.GSActivityScheduleDetails;
import com.albelix.gsClass.modal.AddOnOption;
import com.albelix.legend.modal.PaymentCard;
import com.albelix.myfitapplib.App;
import com.albelix.utils.Utils;

import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;

public class AddOnOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {



    /**
     * Callbacks the host receives when the user changes an add-on; didUpdateOptions follows every
     * counter change and every switch change.
     */
    public interface AddOnApplyInterface {
        void didUpdateOptions();
        void didChangedSefSwitch(boolean isActive);
    }

    private ArrayList<AddOnOption> rows = new ArrayList<>();
    /**
     * Replaced by the constructor's currency; both holders use it to format prices.
     */
    private Currency currency = Currency.getInstance(Locale.UK);
    private Context context;
    public AddOnApplyInterface addOnInterface;

    /**
     * Returns null instead of throwing when the position is out of range or rows is null.
     */
    public AddOnOption getItem(int adapterPosition) {
        try {

            return rows.get(adapterPosition);
        } catch (Exception e) {
            return null;
        }
    }



    /**
     * Keeps a reference to the caller's list and redraws every row.
     */
    public void setData(ArrayList<AddOnOption> rows) {
        this.rows = rows;
        notifyDataSetChanged();
    }



    public AddOnOptionAdapter(Context context, Currency currency) {
        super();
        this.context = context;
        this.currency = currency;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // viewType comes from getItemViewType: TITLE_TYPE builds the counter row, and any other
        // value builds the switch row.
        if(viewType==TITLE_TYPE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gs_activitty_addon_list_view_cell, parent, false);
            return new DesignTimeContraintsTextVewHolder(view);
        }
        else
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.gs_activity_self_addon_list_view_cell, parent, false);
            return new selfAddOnViewHolder(view);

        }
    }
    private static final int TITLE_TYPE = 0;
    private static final int INLINE_EDITOR_TYPE = 1;

    @Override
    public int getItemViewType(int position) {


        // The switch layout is picked when getId() == "-1" holds; onBindViewHolder repeats the
        // same test, so the two must stay in step or the holder cast fails.
        if (getItem(position).getId() == "-1") {
            return INLINE_EDITOR_TYPE;
        }

        return TITLE_TYPE;
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddOnOption option = getItem(position);

        if (getItem(position).getId() == "-1") {
            ((selfAddOnViewHolder) holder).bindVehicle(option);

        }
        else
        {
            ((DesignTimeContraintsTextVewHolder) holder).bindVehicle(option);


        }
    }

    @Override
    public int getItemCount() {
        // A null rows list, as setData(null) would leave, counts as zero rows.
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class DesignTimeContraintsTextVewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView cost;
        TextView count;
        ViewGroup viewGroup;
        AddOnOption item;
        /**
         * Upper bound for the counter, replaced by the option's max on every bind; breakPoint is
         * the step size and stays 1 in this class.
         */
        int maxPoint = 10;
        int breakPoint = 1;



        DesignTimeContraintsTextVewHolder(View row) {
            super(row);
            title = (TextView) row.findViewById(R.id.addon_tittle);
            cost = (TextView) row.findViewById(R.id.addon_cost);
            count = (TextView) row.findViewById(R.id.addon_count);
            ImageButton minusButton = (ImageButton)row.findViewById(R.id.addon_minus);
            // The buttons use lambdas, so the holder's own onClick below is not their click
            // handler.
            minusButton.setOnClickListener((view)->
            {
                didClickOnMinus(null);


            });
            ImageButton plusButton = (ImageButton)row.findViewById(R.id.addon_plus);
            plusButton.setOnClickListener((view)-> {
                didClickOnPlus(null);
            });






        }

        /**
         * Reads the current count from the TextView, not from item, so the text must hold a plain
         * integer. At maxPoint it shows the limit message, and the count stays at maxPoint because
         * max+1 is capped back to max.
         */
        public void didClickOnPlus(View v)
        {
            int newCount;
            int countValue = Integer.parseInt(count.getText().toString());
            if (countValue== maxPoint)
            {
                // API 17 and lower get a dialog with an OK button; newer versions get a centred
                // toast.
                if (Build.VERSION.SDK_INT  <= 17) {

                    new AlertDialog.Builder(context).setMessage( R.string.gs_party_booking_add_more_max_reached).
                            setNegativeButton(R.string.OK,null).show();
                }else
                {
                    Toast toast = Toast.makeText(App.instance().getApplicationContext(), App.instance().getApplicationContext().getResources().getString(R.string.gs_party_booking_add_more_max_reached), Toast.LENGTH_SHORT );
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            // Rounds up to the next multiple of breakPoint, capped at maxPoint: with breakPoint 5
            // and max 20, 7 becomes 7+5-2=10 and 10 becomes 15. With breakPoint 1 the remainder is
            // always 0, so each click adds 1.
            if (countValue%breakPoint!=0)
            {
                newCount = countValue+breakPoint- countValue%breakPoint;
                newCount = Math.min(newCount,maxPoint);
            }
            else
            {
                newCount = countValue+breakPoint;
                newCount = Math.min(newCount, maxPoint);
            }
            // The click writes the temporary count, while bindVehicle displays getSelectedCount.
            count.setText(String.valueOf(newCount));
            item.setTempSelectedCount(newCount);
            addOnInterface.didUpdateOptions();

        }

        /**
         * Mirrors plus: a count off a multiple drops to the multiple below (breakPoint 5 turns 7
         * into 5), otherwise it goes down one step, never below 0. At 0 the count stays 0, but the
         * callback still fires.
         */
        public void didClickOnMinus(View v)
        {
            int newCount;
            int countValue = Integer.parseInt(count.getText().toString());

            if (countValue> 0)
            {
                if (countValue%breakPoint!=0)
                {
                    newCount = countValue- countValue%breakPoint;
                    newCount = Math.max(newCount,0);
                }
                else
                {
                    newCount = countValue-breakPoint;
                    newCount = Math.max(newCount, 0);
                }

            }
            else
            {
                newCount = countValue;
            }
            count.setText(String.valueOf(newCount));
            item.setTempSelectedCount(newCount);
            addOnInterface.didUpdateOptions();

        }

        /**
         * Runs on every bind of a recycled holder, so item and maxPoint must be refreshed here
         * before any click. Each text is set in its own try, so a null field skips only that view
         * and leaves the text from the previous bind.
         */
        public void bindVehicle(AddOnOption option) {
            item = option;
            maxPoint = option.getMax();
            try {
                title.setText(option.getName());
            } catch (NullPointerException e) {
            }
            try {
                cost.setText(Utils.formatPrice(currency, option.getCost()));
            } catch (NullPointerException e) {
            }
            try {
                count.setText(option.getSelectedCount().toString());
            } catch (NullPointerException e) {
            }

        }


        @Override
        public void onClick(View v) {
            //Users Clicks Here
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            int c = 0;
            for (AddOnOption item : rows) {
                if (c == 1) {
                    break;
                }

            }
            PaymentCard card = (PaymentCard) v.getTag();

            card.isSelected = true;
            notifyDataSetChanged();

        }


    }


    class selfAddOnViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener ,CompoundButton.OnCheckedChangeListener {

        TextView name;
        TextView cost;
        SwitchCompat selfSwitch;



        selfAddOnViewHolder(View row) {
            super(row);
            name = (TextView) row.findViewById(R.id.addon_tittle);
            cost = (TextView) row.findViewById(R.id.addon_cost);
            selfSwitch = (SwitchCompat) row.findViewById(R.id.adddon_switch);

        }


        public void bindVehicle(AddOnOption option) {
            name.setText(option.getName());
            cost.setText(Utils.formatPrice(currency,option.getCost()));
            // The context must be a GSActivityScheduleDetails; its tempIsAddedHimself gives the
            // switch state.
            selfSwitch.setChecked(((GSActivityScheduleDetails)context).tempIsAddedHimself);
            // On the first bind the listener is attached after setChecked, so that initial state
            // raises no callback; on later binds this holder is already the listener.
            selfSwitch.setOnCheckedChangeListener(this);
        }



        @Override
        public void onClick(View v) {
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The switch state reaches the host before the general update.
            addOnInterface.didChangedSefSwitch(isChecked);
            addOnInterface.didUpdateOptions();
        }
    }

}

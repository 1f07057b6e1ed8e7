/*
 * Lists saved payment cards plus an "add new card" row, which is told apart by its id. Card rows
 * show a radio button, masked account number, CVV field and delete button. Selection lives on each
 * PaymentCard's isSelected flag: tapping a card clears the flag on every row, sets it on the
 * tapped one and redraws the list. A CVV typed into a card row is written straight into that card
 * through the field's tag. Taps on the delete button and on the add row go to
 * legendPaymentInterface, which the caller must assign before either can be tapped.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.legend.modal.PaymentCard;
import com.albelix.module.LegendModule;

import java.util.ArrayList;

public class LegendPaymentCardListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<PaymentCard> rows = new ArrayList<>();

    /**
     * Public and set directly by the owner. It is called without a null check from the trash
     * button and the add row.
     */
    public LegendPaymentInterface legendPaymentInterface;

    private LegendModule module;
    public GSScheduleItem lastSelectedSchool;

    public LegendPaymentCardListAdapter(LegendModule module, Context context) {
        this.context = context;
        this.module = module;
    }

    public PaymentCard getItem(int index) {
        try {
            return rows.get(index);
        } catch (Exception ex) {
            return null;
        }
    }

    public void setData(ArrayList<PaymentCard> items) {
        this.rows = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is a saved-card cell. Any other type inflates the add-new-card cell.
        if (viewType == 0) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.legend_payment_card_list_cell, parent, false));
        }
        return new AddNewCardViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.legend_payment_add_newcard_cell, parent, false));
    }

    // The "add new card" row is marked with the id "-1"
    @Override
    public int getItemViewType(int position) {
        if (getItem(position).getId() == "-1") {
                return 1;
            } else {
                return 0;
            }
        }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Uses the same id test as getItemViewType, so each cast matches the holder that was
        // created for the row.
        final PaymentCard item = getItem(position);
        if (getItem(position).getId() == "-1") {
            AddNewCardViewHolder addNewCardViewHolder = (AddNewCardViewHolder) holder;
            addNewCardViewHolder.bindVehicle(item);
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.bindVehicle(item, position);
        }

    }

    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException ex) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface LegendPaymentInterface {
        void didClickOnAddNewCard();
        void didClickOnRemoveCard(int index);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RadioButton radioButton;
        TextView title, cardNo, cvvCode;
        ViewGroup viewGroup;
        LinearLayout cardView;
        ImageButton trash;

        ViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.item_name);
            cardNo = (TextView) itemView.findViewById(R.id.account_no);
            viewGroup = (ViewGroup) itemView.findViewById(R.id.wrapper_view);
            radioButton = (RadioButton) itemView.findViewById(R.id.select_button);
            cvvCode = (TextView) itemView.findViewById(R.id.cvv_code);
            cardView = (LinearLayout) itemView.findViewById(R.id.card_layout);
            trash = (ImageButton) itemView.findViewById(R.id.trash);


            // Copies each edit into whichever card is currently in the field's tag. Edits are
            // ignored before the first bind sets a tag.
            cvvCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    PaymentCard item = (PaymentCard) cvvCode.getTag();
                    if (item != null) {
                        if (s != null) {
                            item.setCvvCode(s.toString());
                        } else {
                            item.setCvvCode("");
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
            cvvCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

                    // Enter and Done only log. Returning false leaves the event unconsumed so the
                    // default handling still runs.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
                        Log.i("", "Enter pressed");
                    }

                    return false;
                }
            });
            // Clicks on the card body select the card. The trash button has its own listener set
            // per bind.
            cardView.setOnClickListener(this);
        }

        public void bindVehicle(PaymentCard item,
                                final int position) {
            try {
                title.setText(item.getName());
            } catch (NullPointerException ex) {

            }

            try {
                // An account number of exactly four characters is put into the
                // legend_payment_card_number template. Any other length is shown as is.
                if (item.getAccountNumber().length() == 4) {
                    cardNo.setText(String.format(context.getString(R.string.legend_payment_card_number), item.getAccountNumber()));
                } else {
                    cardNo.setText(item.getAccountNumber());
                }

            } catch (NullPointerException ex) {

            }

            // The order matters. Clearing the text fires the watcher while the tag still holds the
            // card previously bound to this view, so that card's CVV becomes "". The new card is
            // then reset to null and tagged. As a result, any rebind, including a selection
            // change, wipes CVVs already entered.
            cvvCode.setText("");
            item.setCvvCode(null);
            cvvCode.setTag(item);

            // Only the selected card shows its CVV field. INVISIBLE keeps the row height the same.
            radioButton.setChecked(item.isSelected);

            if (item.isSelected) {
                cvvCode.setVisibility(View.VISIBLE);
            } else {
                cvvCode.setVisibility(View.INVISIBLE);

            }

            viewGroup.setTag(item);
            cardView.setTag(item);


            // Reports the position from bind time, which stays valid only until the list changes
            // without a rebind.
            trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    legendPaymentInterface.didClickOnRemoveCard(position);
                    Log.d("setOnClickListener", "setOnClickListener");

                }
            });
        }

        /**
         * Hides the keyboard and clears isSelected on every row, including the add row. It then
         * selects the card stored in the tapped view's tag and rebinds all rows, which also clears
         * the CVV fields.
         */
        @Override
        public void onClick(View v) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            for (PaymentCard item : rows) {
                item.isSelected = false;
            }
            PaymentCard item = (PaymentCard) v.getTag();
            item.isSelected = true;
            notifyDataSetChanged();

        }


    }



    /**
     * Holder for the "add new card" row. It stores its item as a tag and forwards taps to
     * didClickOnAddNewCard.
     */
    class AddNewCardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ViewGroup viewGroup;

        AddNewCardViewHolder(View itemView) {
            super(itemView);

            viewGroup = (ViewGroup) itemView.findViewById(R.id.wrapper_view);
            viewGroup.setOnClickListener(this);
        }

        public void bindVehicle(PaymentCard item) {
            viewGroup.setTag(item);

        }

        @Override
        public void onClick(View v) {
            legendPaymentInterface.didClickOnAddNewCard();

        }


    }
}

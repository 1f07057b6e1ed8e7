/*
 * Shows the bookable time slots of one schedule item in a RecyclerView and turns a tap on a slot
 * into the next booking step. Rows come only from setData, and each ViewHolder remembers the slot
 * it last bound. Tapping a slot with no remaining uses only shows a toast. Tapping an open slot
 * writes its times, capacity and the slot itself into the shared LegendScheduleItem. That item is
 * parcelled, together with the optional module, into an intent for LegendActivityScheduleDetails,
 * and the hosting LegendSlotPickerActivity then finishes.
 */
package com.albelix.legend.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleDetails;
import com.albelix.legend.LegendSlotPickerActivity;
import com.albelix.legend.modal.ActivitySlot;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.OrderItem;
import com.albelix.module.LegendModule;

import java.util.ArrayList;

import org.parceler.Parcels;

public class ActivitySlotListAdapter  extends RecyclerView.Adapter<ActivitySlotListAdapter.ViewHolder> {


    private Context context;
    private LegendModule module;
    /**
     * One item shared by every row. Each click overwrites its time, slot and capacity fields
     * before it is sent on.
     */
    private LegendScheduleItem scheduleItem;
    private ArrayList<ActivitySlot> rows = new ArrayList<>();


    public interface LegendCartListInterface{
        void didClickOnRemove(OrderItem item);
        void didClickOnDetail(OrderItem item);

    }

    //constructer

    public ActivitySlotListAdapter(Context context, LegendScheduleItem scheduleItem, LegendModule module) {
        this.context = context;
        this.scheduleItem=scheduleItem;
        this.module=module;
    }


    public ActivitySlot getItem(int position){
        ActivitySlot row=null;

        // An out-of-range position or a null list gives null instead of throwing.
        try {
            row = this.rows.get(position);
        } catch (Exception e) {
            return null;
        }

        return row;
    }


        public void setData(ArrayList<ActivitySlot> rows)
        {
            this.rows = rows;
            this.notifyDataSetChanged();
        }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.legend_slot_item_cell, parent, false));
        return vh;
    }

    @Override
    public void onBindViewHolder(ActivitySlotListAdapter.ViewHolder holder, int position) {
        ActivitySlot row = getItem(position);
        holder.bindVehicle(row);
    }

    public void removeItem(OrderItem item) {
        this.rows.remove(item);
        this.notifyDataSetChanged();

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

        TextView titleView;
        TextView availabilityView;
        ViewGroup wrapperView;

        ActivitySlot row;

        ViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(R.id.title_view);
            this.availabilityView = itemView.findViewById(R.id.availability_item);
            this.wrapperView = itemView.findViewById(R.id.wrapper_view);
            itemView.setOnClickListener(this);
        }

        public void bindVehicle(ActivitySlot cal) {
            this.titleView.setText(cal.getTimeToDisplay());
            this.availabilityView.setText(cal.getAvailabilityString(availabilityView.getContext()));
            // Slots with more than zero remaining uses get the available styling. Zero or fewer
            // get the disabled background and text colour.
            if(cal.getRemainingUses()>0) {
                this.wrapperView.setBackgroundResource(R.drawable.legend_slot_bg);
                this.titleView.setTextColor(ContextCompat.getColor(context, R.color.legend_slot_available_text_color));
            } else {
                this.wrapperView.setBackgroundResource(R.drawable.legend_slot_disabled_bg);
                this.titleView.setTextColor(ContextCompat.getColor(context, R.color.legend_slot_disabled_text_color));
            }
            // Kept so that onClick acts on the slot this recycled holder currently shows.
            row=cal;
        }

        @Override
        public void onClick(View v) {
                // Exactly zero remaining uses stops here with a toast, and no booking state is
                // changed.
                if(row.getRemainingUses()==0){
                    Toast.makeText(v.getContext(),R.string.slot_not_available,Toast.LENGTH_SHORT).show();
                    return;
                }else{
                    Intent intent =new Intent(v.getContext(), LegendActivityScheduleDetails.class);
                    scheduleItem.setStartTime(row.getStartTime());
                    scheduleItem.setEndTime(row.getEndTime());
                    scheduleItem.setSlot(row);
                    scheduleItem.setBookableItemType(LegendActivityScheduleDetails.BookableItemType.ACTIVITY);
                    // The activity type and a null facility are set on every pass, so an earlier
                    // choice on this shared item does not carry over.
                    scheduleItem.setSelectedFacility(null);
                    scheduleItem.classRemainingAttendeeCapacity=row.getRemainingUses();
                    scheduleItem.maximumAttendeeCapacity=row.getMaximumUses();

                    // The module extra is added only when a module was given. Both extras are
                    // stored under these string keys.
                    if (module!=null)
                        intent.putExtra("Module_PARCEL_KEY",Parcels.wrap(module.getClass(),module));
                    intent.putExtra("LegendScheduleItem.PARCEL_KEY",Parcels.wrap(LegendScheduleItem.class,scheduleItem));
                    // Casts the view's context to LegendSlotPickerActivity. When the picker was
                    // opened with fromDetail, RESULT_OK is set so whoever started it for a result
                    // gets that code. The picker finishes in both cases.
                    if(((LegendSlotPickerActivity)v.getContext()).getIntent().getBooleanExtra("fromDetail",false))
                        ((LegendSlotPickerActivity)v.getContext()).setResult(Activity.RESULT_OK);
                    v.getContext().startActivity(intent);
                    ((LegendSlotPickerActivity)v.getContext()).finish();
                }



        }

    }
}

/*
 * Binds MFScheduleItem rows to schedule cards in a RecyclerView and groups them under sticky
 * section headers. setData supplies the list that getItem, getItemCount and the header callbacks
 * all read. Section titles use the module's timezone when it has one, otherwise this adapter's
 * timezone field, otherwise the item's default title. Each tap opens MFActivityScheduleDetail with
 * the module and the item packed through Parceler, and the adapter's public flags travel along as
 * extras.
 */
package com.albelix.mfClass.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.mfClass.MFActivityScheduleDetail;
import com.albelix.mfClass.model.MFEventStatusType;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.mfClass.model.MFSessionStatusType;
import com.albelix.module.MFBookingModule;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

import org.parceler.Parcels;

public class MFScheduleListAdapter extends RecyclerView.Adapter<MFScheduleListAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

   /**
    * Backing list. setData replaces the reference without copying it, and a null list counts as
    * zero rows.
    */
   private ArrayList<MFScheduleItem> rows = new ArrayList<>();
    public MFScheduleItem lastSelectedSchool;
    /**
     * These flags are read at tap time, not at bind time, and they apply to every row.
     */
    public Boolean isShowFav =false;
    public Boolean isFromEventTypeDetail =false;
    /**
     * Scratch value written by bindVehicle for each row and read later in the same call, so it
     * only reflects the last bound row.
     */
    public Boolean isCancelled =false;
    MFBookingModule module;
    /**
     * Set only by the two-argument constructor. onClick casts it to Activity, so taps need an
     * Activity here.
     */
    private Context context;
    /**
     * Fallback timezone for section titles, used only when the module or its timezone is null.
     */
    public String timezone=null;
    public MFScheduleListAdapter(Context context, MFBookingModule module) {
        super();
        this.context=context;
        this.module=module;
    }

    public MFScheduleListAdapter( MFBookingModule module) {
        this.module=module;
    }
    /**
     * Returns null instead of throwing for an out-of-range position or a null list, because every
     * exception is caught.
     */
    public MFScheduleItem getItem(int position) {
        try {
            return rows.get(position);
        }catch (Exception e){
            return null;
        }
    }

    /**
     * notifyDataSetChanged rebinds all rows and headers, since the whole list may differ.
     */
    public void setData(ArrayList<MFScheduleItem> rows){
        this.rows = rows;
        notifyDataSetChanged();
    }

    @Override
    public MFScheduleListAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return new MFScheduleListAdapter.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_schedule_list_item, parent, false)
        );
    }

    /**
     * All field binding is done by the holder.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MFScheduleItem schoolItem = getItem(position);
            holder.bindVehicle(schoolItem);
    }

    /**
     * Catching NullPointerException turns a null list into zero rows.
     */
    @Override
    public int getItemCount() {
        try {
            return rows.size();
        }catch (NullPointerException e){
            return 0;
        }
    }
    /**
     * This method can be used to show section header.
     * @param position
     * @return unique headerId as per position
     */

    @Override
    public long getHeaderId(int position) {
        // Rows whose items share a section id are grouped under one sticky header. A null from
        // getItem would throw here, so the position must hold an item.
        return getItem(position).getListSectionId();
    }

    /**
     * RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the inflated
     * section_view.
     */
    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.section_view, parent, false);
        return new RecyclerView.ViewHolder(view){};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        MFScheduleItem item = getItem(position);
        // The module is null-checked first, so an adapter built without a module still reaches the
        // timezone field. The root of section_view must be a TextView for the cast above.
        if (module!=null && module.timezone!=null)
           textView.setText(item.getSectionTitle(module.timezone));
        else if (timezone!=null)
            textView.setText(item.getSectionTitle(timezone));
        else
            textView.setText(item.getSectionTitle());
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }
    /**
     * The MFScheduleListAdapter, associated with the ViewHolder gives the MFScheduleItem item
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The item last bound, which onClick sends to the detail screen along with its id.
         */
        private MFScheduleItem row;

        TextView title,desc, time, waitStatus,loc,trainer,highlight,bookingStatus;// for possible view items

        TextView timeMeridiem;
        View verticalStripe;
        ViewHolder(final View view) {
            super(view);
            title  = (TextView)view.findViewById(R.id.mf_schedule_list_item_title);
            desc = (TextView)view.findViewById(R.id.mf_schedule_list_item_desc);
            time = (TextView)view.findViewById(R.id.mf_schedule_list_item_time);
            waitStatus = (TextView)view.findViewById(R.id.mf_schedule_list_item_wait_status);
            loc = (TextView)view.findViewById(R.id.mf_schedule_list_item_loc);
            trainer = (TextView)view.findViewById(R.id.mf_schedule_list_item_trainer);
            highlight =(TextView)view.findViewById(R.id.mf_schedule_highlight_flag);
            verticalStripe = view.findViewById(R.id.mf_schedule_verticalStripe);
            bookingStatus = (TextView)view.findViewById(R.id.mf_schedule_list_item_booking_status);

            view.setOnClickListener(this);

        }

        /**
         * Most optional parts set their visibility in every branch, including when a null is
         * caught, so a recycled card does not keep the previous row's visibility. Title and time
         * only change their text, and the reservation and status checks are outside any try.
         */
        public void bindVehicle(MFScheduleItem row) {
            this.row = row;
            try { title.setText(row.getTitle()); }catch (NullPointerException np){}
            try { time.setText(row.getTimeForList(time.getContext())); }catch (NullPointerException np){}

            // A null name hides the trainer with GONE. A null leader is caught as an exception and
            // uses INVISIBLE instead, so the line keeps its space.
            try {
                if (row.getLeader().getName()!=null) {
                    trainer.setVisibility(View.VISIBLE);
                    trainer.setText(row.getLeader().getName());

                } else {
                    trainer.setVisibility(View.GONE);
                }
            }catch (NullPointerException np)
            {
                trainer.setVisibility(View.INVISIBLE);
            }
            try {
                // With a cell theme, the label and the stripe share its background color and both
                // are made visible. Without one, both are removed.
                if (row.cellTheme != null) {
                    highlight.setText(row.getCellTheme().getText());
                    highlight.setBackgroundColor(row.getCellTheme().getBackgroundColor());
                    highlight.setTextColor(row.getCellTheme().getFontColor());
                    highlight.setVisibility(View.VISIBLE);
                    verticalStripe.setBackgroundColor(row.getCellTheme().getBackgroundColor());
                    verticalStripe.setVisibility(View.VISIBLE);
                } else {
                    highlight.setVisibility(View.GONE);
                    verticalStripe.setVisibility(View.GONE);
                }
            }catch (NullPointerException np){}
            // Site and subsite are joined by a hyphen, for example North-Studio 2. If either is
            // null, the view turns INVISIBLE and keeps its space.
            try{
                desc.setText(row.getSite().getName() +"-"+ row.getSubSite().getName());
                desc.setVisibility(View.VISIBLE);}catch (NullPointerException e){
                desc.setVisibility(View.INVISIBLE);
            }

            // loc shows the levels name when levels exist. It is removed with GONE otherwise, and
            // also on a caught null.
            try {
                if (row.levels != null) {
                    loc.setVisibility(View.VISIBLE);
                    loc.setText(row.levels.getName());
                } else {
                    loc.setVisibility(View.GONE);
                }
            }catch (NullPointerException np){
                loc.setVisibility(View.GONE);
            }

            // The availability badge shows only when reservations are enabled and the row supplies
            // a space string. The row also chooses the badge drawable and text color.
            if(row.getReservation().getEnabled()) {
                if (row.getAvailableSpaceString() != null) {
                    String avString = row.getAvailableSpaceString();
                    waitStatus.setVisibility(View.VISIBLE);
                    waitStatus.setText(avString);
                    waitStatus.setBackgroundResource(row.availabilityDisplayDrawable());
                    waitStatus.setTextColor(row.availabilityDisplayColor());
                } else {
                    waitStatus.setVisibility(View.GONE);
                }
            }else {
                waitStatus.setVisibility(View.GONE);
            }

            // isCancelled becomes true only when a short event status name exists and the status
            // is CANCELLED. Every other case resets it to false.
            if(row.getEventStatusDisplayShortName()!=null)
            {
                if(row.eventStatus== MFEventStatusType.CANCELLED)
                {
                    isCancelled=true;
                }else {
                    isCancelled=false;
                }
            }else {
                isCancelled=false;
            }

            // This block runs after the availability block so it can override it. When a booking
            // status exists on a cancelled event, the availability badge is hidden and only the
            // booking status shows.
            if(row.getBookingStatusDisplayShortName()!=null)
            {
                String bookingString = row.getBookingStatusDisplayShortName();
                if(isCancelled)
                {
                    waitStatus.setVisibility(View.GONE);
                }
                bookingStatus.setText(bookingString);
                bookingStatus.setVisibility(View.VISIBLE);
                bookingStatus.setBackgroundResource(row.getBookingStatusBgResource());
            } else {
                bookingStatus.setVisibility(View.GONE);
            }

        }

        private boolean showAvailabilityInfo(MFSessionStatusType status) {
            return status != MFSessionStatusType.BOOKED && status != MFSessionStatusType.BOOKED;
        }

        /**
         * Puts the two flags, the Parceler-wrapped module and item, and the item id into the
         * intent. It then starts the detail screen for a result with request code 23 on the
         * activity held in context.
         */
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(view.getContext(), MFActivityScheduleDetail.class);
            intent.putExtra("isShowFavourite",isShowFav);
            intent.putExtra("isFromEventTypeDetail",isFromEventTypeDetail);
            intent.putExtra("Module_PARCEL_KEY", org.parceler.Parcels.wrap(MFBookingModule.class,module));
            intent.putExtra("detail_view_article_id",row.id);
            intent.putExtra("MFScheduleItem_PARCEL_KEY", org.parceler.Parcels.wrap(MFScheduleItem.class,row));
            ((Activity) context).startActivityForResult(intent,23);
        }
    }

}

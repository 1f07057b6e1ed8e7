/*
 * Adapts a list of check-in passes for a RecyclerView and draws four kinds of row: an active pass
 * card, an expired pass row, a previous-passes button and a history section header.
 * getItemViewType picks the kind for each position from a sentinel check-in id, missing fields, or
 * validity compared with the current time. onCreateViewHolder and onBindViewHolder then switch on
 * that number. setData replaces the list and the member whose details appear on active cards, and
 * the button row sends its clicks to the registered LoadMoreClickListener.
 */
package com.albelix.checkin;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.news.News;
import com.albelix.news.NewsDetailActivity;
import com.albelix.news.NewsListViewActivity;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.Parcels;

public class PassesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CheckInPass> rows = new ArrayList<>();
    private Context context;
    public int type = 0;
    private LoadMoreClickListener onLoadMoreClickListener;
    private InterFitUser interFitUser;
    /**
     * A check-in id with this value marks the row as the history section header rather than a real
     * pass.
     */
    public static final int CHECK_IN_HISTORY_SECTION_ID = -5865225;
    public PassesListAdapter(Context context, ArrayList<CheckInPass> rows) {
        this.context = context;
        this.rows = rows;
    }

    /**
     * The id is just the position, so it changes whenever rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Any failure, such as an index out of range, returns null instead of throwing.
     */
    public CheckInPass getItem(int position) {
        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the caller's list reference itself, not a copy, along with the member, then redraws
     * every row.
     */
    public void setData(ArrayList<CheckInPass> data,InterFitUser interFitUser) {
        rows = data;
        this.interFitUser = interFitUser;
        this.notifyDataSetChanged();

    }


    /**
     * Header sentinel gives 4. Null validity together with a null entry code gives 2 (button).
     * Validity later than now gives 0 (active card). Anything else, including validity exactly
     * equal to now, gives 1 (expired row).
     */
    @Override
    public int getItemViewType(int position) {
        CheckInPass cidata = getItem(position);
        if(cidata.getCheckInId() == CHECK_IN_HISTORY_SECTION_ID)
        {
           return 4;
        }
        if(cidata.getValidity() == null && cidata.getEntryPassCode() == null)
        {
            return 2;
        }
        if(cidata.getValidity().compareTo(new Date()) == 1)
        {
            return 0;
        }
        return 1;

    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 4, and any value not matched below, produces the section header holder.
        if (viewType == 0) {
            return new ViewHolderNew(LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.check_in_active_pass_cell, parent, false));
        } else if (viewType == 2) {
            return new ViewHolderButton(LayoutInflater.from(parent.getContext()).inflate(R.layout.material_flat_button, parent, false));
        }
        else if (viewType == 1){
            return new ViewHolderOld(LayoutInflater.from(parent.getContext()).inflate(R.layout.check_in_old_pass, parent, false));
        }
        return new SectionHolderButton(LayoutInflater.from(parent.getContext()).inflate(R.layout.check_in_old_pass_section, parent, false));
    }

    /**
     * Type 4 binds nothing, so the header shows its layout exactly as inflated.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        CheckInPass row = getItem(position);
        if(viewType == 0) ((ViewHolderNew)holder).bindRow(row);
        else if(viewType == 2) ((ViewHolderButton)holder).bindRow(row);
        else if(viewType == 1) ((ViewHolderOld)holder).bindRow(row);
    }

    class SectionHolderButton extends RecyclerView.ViewHolder {
        public void bindRow(CheckInPass row) {}
        SectionHolderButton(View itemView) {
            super(itemView);
        }
    }

    /**
     * Button row. Its click is passed on only if a load-more listener has been set.
     */
    class ViewHolderButton extends RecyclerView.ViewHolder implements View.OnClickListener{
        Button buttonView;

        ViewHolderButton(View itemView) {
            super(itemView);
            buttonView = (Button) itemView.findViewById(R.id.material_button);
            buttonView.setOnClickListener(this);
        }

        public void bindRow(CheckInPass row) {
          buttonView.setText(R.string.previous_passes);
        }

        @Override
        public void onClick(View v) {
            if(onLoadMoreClickListener != null) {
                onLoadMoreClickListener.onClick(v);
            }
        }
    }

    /**
     * Expired pass row showing issue date and time, location name and address, and the entry pass
     * code.
     */
    class ViewHolderOld extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView dayView,timeView,titleView,passView,locationView;

        ViewHolderOld(View itemView) {
            super(itemView);

            dayView = (TextView) itemView.findViewById(R.id.day_view);
            timeView = (TextView) itemView.findViewById(R.id.time_view);
            titleView = (TextView) itemView.findViewById(R.id.title_view);
            locationView = (TextView) itemView.findViewById(R.id.location_view);
            passView = (TextView) itemView.findViewById(R.id.pass_view);
        }

        public void bindRow(CheckInPass row) {
            dayView.setText(row.getIssuedDateShortToDisplay());
            timeView.setText(row.getIssuedTimeToDisplay());
            titleView.setText(row.getLocation().getName());
            locationView.setText(row.getLocation().getFullAddressForCheckInCode());
            passView.setText(row.getEntryPassCode());
        }

        @Override
        public void onClick(View v) {

        }
    }

    class ViewHolderNew extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView publishDateView,passView;
        ViewGroup memberView,birthDayView,memberIdView,fromTimeView,toTimeView,partnerView;
        private CheckInPass row;

        ViewHolderNew(View itemView) {
            super(itemView);
            passView = (TextView) itemView.findViewById(R.id.pass_number);
            fromTimeView = (ViewGroup) itemView.findViewById(R.id.from_time);
            toTimeView = (ViewGroup) itemView.findViewById(R.id.to_time);
            partnerView = (ViewGroup) itemView.findViewById(R.id.partner);
            memberView = (ViewGroup) itemView.findViewById(R.id.member_name);
            birthDayView = (ViewGroup) itemView.findViewById(R.id.birth_day);
            memberIdView = (ViewGroup) itemView.findViewById(R.id.member_id);
        }

        /**
         * The from and to times are filled only when the issue time and validity exist. Member
         * name, birth date and id rows are hidden when no member has been given through setData.
         */
        public void bindRow(CheckInPass row) {
            this.row = this.row;
            passView.setText(row.getEntryPassCode());
            if(row.getTimeIssued() != null) {
                updateView(row.getIssuedDateToDisplay(),row.getIssuedTimeToDisplay(), fromTimeView);
            }
            if(row.getValidity() != null) {
                updateView(row.getValidUntilDateToDisplay(), row.getIssuedValidUntilTimeToDisplay(), toTimeView);
            }
            updateView(partnerView.getContext().getString(R.string.INTERFIT_PARTNER),row.getLocation().getFullAddressForRecentCheckInCode(),partnerView);
            if(interFitUser != null) {
                updateView(partnerView.getContext().getString(R.string.MEMBER),interFitUser.getFullName(),memberView);
                updateView(partnerView.getContext().getString(R.string.DATE_OF_BIRTH),interFitUser.getBirthDayToDisplay(),birthDayView);
                updateView(partnerView.getContext().getString(R.string.MEMBER_ID),Integer.toString(interFitUser.getMemberId()),memberIdView);
            }else{
                memberView.setVisibility(View.GONE);
                birthDayView.setVisibility(View.GONE);
                memberIdView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(v.getContext(), NewsDetailActivity.class);
            intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, ((NewsListViewActivity) context).getModule()));
            intent.putExtra("News_PARCEL_KEY", Parcels.wrap(News.class, row));
            v.getContext().startActivity(intent);
        }

        /**
         * Sets the label in upper case and the value unchanged. The container must hold views with
         * the ids label_view and title_view.
         */
        public void updateView(String title1,String title2, ViewGroup container){
            TextView label_v = (TextView) container.findViewById(R.id.label_view);
            TextView title_v = (TextView) container.findViewById(R.id.title_view);
            label_v .setText(title1.toUpperCase());
            title_v .setText(title2);
        }
    }

    public LoadMoreClickListener getOnLoadMoreClickListener(){ return onLoadMoreClickListener;}

    public void setOnLoadMoreClickListener(LoadMoreClickListener onLoadMoreClickListener) {
        this.onLoadMoreClickListener = onLoadMoreClickListener;
    }

    public interface LoadMoreClickListener {
        void onClick(View v);
    }
    /**
     * Returns 0 when rows is null, so a null list passed to setData shows an empty list.
     */
    @Override
    public int getItemCount() {
        try {
            return rows.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * Removes the row from the shared list and animates only that row's removal instead of
     * redrawing everything.
     */
    public void remove(int position) {
        rows.remove(position);
        notifyItemRemoved(position);
    }

}

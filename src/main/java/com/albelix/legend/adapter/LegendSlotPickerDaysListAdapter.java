/*
 * Binds a list of LegendActivityDateSection days to day cells, with a sticky month header above
 * each run of days that share a month id. The selected row index is the one piece of shared state:
 * the constructor, setSelected_row_index and a tap all write it, and onBindViewHolder reads it to
 * highlight one cell. A tap also calls onClickCell on the context, so the context must be a
 * LegendSlotPickerActivity; with more than six days it must also be an Activity for the width
 * calculation. Each cell shows a spinner while its day loads and, once loaded, a dot coloured by
 * slot availability.
 */
package com.albelix.legend.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.legend.LegendSlotPickerActivity;
import com.albelix.legend.modal.LegendActivityDateSection;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public class LegendSlotPickerDaysListAdapter extends RecyclerView.Adapter<LegendSlotPickerDaysListAdapter.ViewHolder>
        implements StickyRecyclerHeadersAdapter {
    private static final String TAG = "MFMonthRecyclerViewAdap";

    private ArrayList<String> dates = new ArrayList<>();
    ArrayList<LegendActivityDateSection> sections = new ArrayList<>();
    /**
     * Adapter position of the highlighted day; there is no range check, so a value outside the
     * list highlights no cell.
     */
    int selected_row_index = 0;

    private Context mContext;

    public LegendSlotPickerDaysListAdapter(ArrayList<LegendActivityDateSection> sections, int day, Context context) {
        this.sections = sections;
        this.selected_row_index = day;
        this.mContext = context;
    }

    /**
     * Does not notify the adapter; the caller must refresh the list for the new highlight to
     * appear.
     */
    public void setSelected_row_index(int index) {
        this.selected_row_index = index;
    }

    /**
     * Returns null instead of throwing when i is out of range.
     */
    public LegendActivityDateSection getItem(int i) {
        try {
            return this.sections.get(i);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Swaps the list without notifying, so the caller must call notifyDataSetChanged; item count,
     * header ids and bindings all read this list.
     */
    public void setData(ArrayList<LegendActivityDateSection> sections) {
        this.sections = sections;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.legend_slot_picker_month_list_item,
                parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        LegendActivityDateSection section = this.sections.get(position);

        // With seven or more days each cell is set to a seventh of the screen width, e.g. 1080 px
        // / 7 = 154 px after integer division; with six or fewer the layout's own width is kept.
        // The cast requires the context to be an Activity.
        if (this.sections.size() > 6) {

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) this.mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int widthPixels = metrics.widthPixels;
            // calculate the desired width based on the number of columns
            int columnWidth = widthPixels / 7;

            // set the width of the itemView
            holder.itemView.getLayoutParams().width = columnWidth;
        }

        holder.dayView.setText(section.day);
        holder.dateView.setText(section.date);

        // The listener captures this bind's position; notifyDataSetChanged rebinds every row,
        // which refreshes the captured positions and clears the highlight from the previously
        // selected cell.
        holder.wrapperView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onClick: clicked on textview" + position);
                selected_row_index = position;
                ((LegendSlotPickerActivity) mContext).onClickCell(selected_row_index);
                notifyDataSetChanged();
            }
        });

        try {
            // A loading day that is also the selected one keeps whatever background and text
            // colour its view already has; only unselected loading cells are reset.
            if (section.isLoading) {
                holder.loadingIndicator.setVisibility(View.VISIBLE);
                if (selected_row_index != position) {
                    holder.dateView.setBackgroundColor(Color.TRANSPARENT);
                    holder.dateView.setTextColor(Color.BLACK);
                }
            } else {

                holder.loadingIndicator.setVisibility(View.GONE);

                if (selected_row_index == position) {
                    holder.dateView.setBackground(mContext.getDrawable(R.drawable.legend_slot_picker_selected_day_bg));
                    holder.dateView.setTextColor(Color.WHITE);
                } else {
                    holder.dateView.setBackgroundColor(Color.TRANSPARENT);
                    holder.dateView.setTextColor(Color.BLACK);

                }
            }
            // The dot stays hidden until the day has loaded, then uses the available colour when
            // the day has free slots and the disabled colour otherwise.
            if(section.isLoaded)
            {
                // dot colour shows whether the day has available slots
                holder.dotView.setVisibility(View.VISIBLE);
                if(section.hasAvailableSlots)
                {
                    int color = ContextCompat.getColor(holder.dotView.getContext(),R.color.legend_slot_available_text_color);
                    holder.dotView.setColorFilter(color);
                }
                else {
                    int color = ContextCompat.getColor(holder.dotView.getContext(),R.color.legend_slot_disabled_text_color);
                    holder.dotView.setColorFilter(color);
                }
            }
            else{
                holder.dotView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adjacent days that return the same month id share one sticky header, so this id decides how
     * days are grouped under headers.
     */
    @Override
    public long getHeaderId(int position) {
        return this.sections.get(position).getListMonthId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The month_view layout's root must be a TextView, since it is cast directly.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.month_view, parent, false);
        TextView textView = ((TextView) view);
        textView.setTextColor(Color.BLACK);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the header
        // view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header shows the month of the day at the given position.
        TextView textView = (TextView) holder.itemView;
        LegendActivityDateSection section = this.sections.get(position);

        textView.setTextColor(Color.BLACK);

        // set the month name in the header
        textView.setText(section.month);
    }

    @Override
    public int getItemCount() {
        return this.sections.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView dayView, dateView;
        ViewGroup wrapperView;
        ProgressBar loadingIndicator;
        ImageView dotView;

        public ViewHolder(View view) {
            super(view);

            // Views are looked up once per holder so each bind reuses them without searching the
            // layout again.
            dayView = (TextView) view.findViewById(R.id.day_view);
            dateView = (TextView) view.findViewById(R.id.date_view);
            wrapperView = (ViewGroup) view.findViewById(R.id.wrapper_view);
            loadingIndicator = (ProgressBar) view.findViewById(R.id.loadingIndicator);
            dotView = (ImageView) view.findViewById(R.id.dots);
        }
    }
}

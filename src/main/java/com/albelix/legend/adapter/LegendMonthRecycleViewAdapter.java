/*
 * Shows a strip of day cells for the schedule, grouped under sticky month headers. Each cell shows
 * the day name with a larger bold date beneath it. Tapping a cell stores its position in
 * selected_row_index, tells the hosting LegendActivityScheduleList, and redraws every cell so only
 * that position gets the inverted theme colours. The Context passed in is cast both to Activity,
 * to read the screen width, and to LegendActivityScheduleList, so it must be both.
 */
package com.albelix.legend.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.legend.LegendActivityScheduleList;
import com.albelix.legend.modal.LegendHeaderMonth;
import com.albelix.legend.modal.LegendScheduleSection;
import com.albelix.utils.MFStyle;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public class LegendMonthRecycleViewAdapter extends RecyclerView.Adapter<LegendMonthRecycleViewAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter {

    private static final String TAG = "LegendMonthRecyclerViewAdap";
    private Context mContext;
    private ArrayList<String> dates = new ArrayList<>();

    ArrayList<LegendScheduleSection> sections = new ArrayList<>();
    private ArrayList<LegendHeaderMonth> monthsArray = new ArrayList<>();
    /**
     * Position of the highlighted cell. onBindViewHolder compares each position against it, and
     * the cell click listener overwrites it.
     */
    int selected_row_index = 0;

    /**
     * The lists are kept by reference, not copied. Changes the caller makes to sections only show
     * up after a notify call.
     */
    public LegendMonthRecycleViewAdapter(ArrayList<LegendScheduleSection> sections, ArrayList<LegendHeaderMonth> monthsArray, int selected_row_index, Context context) {
        this.sections = sections;
        this.monthsArray = monthsArray;
        this.selected_row_index = selected_row_index;
        this.mContext = context;

    }

    /**
     * Changes the highlight only. It does not notify, so the caller must refresh the adapter for
     * the change to appear.
     */
    public void setSelected_row_index(int selected_row_index) {
        this.selected_row_index = selected_row_index;
    }

    /**
     * Returns null for an index outside sections instead of throwing, because every exception from
     * the lookup is caught.
     */
    public LegendScheduleSection getItem(int position) {
        try {
            return sections.get(position);
        } catch (Exception ex) {
            return null;
        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.mf_month_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.itemView.setBackgroundColor(MFStyle.getInstance().getThemeColor());


        // With seven or more days, each cell is forced to a seventh of the screen width so a week
        // fits across. For example, 1080 px wide gives 1080 / 7 = 154 px per cell (integer
        // division). With six or fewer days, the layout's own width is kept.
        if (sections.size() > 6) {

            // Fit seven days across the screen width
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int columnWidth = width / 7;
            holder.itemView.getLayoutParams().width = columnWidth;


        }


        // Builds "day\ndate". The spans run from just after the newline to the end, so only the
        // date is doubled in size and bolded. For "Mon\n12", indexOf is 3, so both spans cover
        // characters 4 to 6.
        String strDay = sections.get(position).day + "\n" + sections.get(position).date;
        SpannableStringBuilder str = new SpannableStringBuilder();
        SpannableString dateSpan = new SpannableString(strDay);
        dateSpan.setSpan(new RelativeSizeSpan(2f), strDay.indexOf('\n') + 1, strDay.length(), 0);
        dateSpan.setSpan(new StyleSpan(Typeface.BOLD), strDay.indexOf('\n') + 1, strDay.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(dateSpan);
        holder.dateText.setText(str);
        // The listener captures the position from bind time. This stays correct because each click
        // calls notifyDataSetChanged, which rebinds every cell.
        holder.dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The index is updated before the full refresh so the rebind repaints both the old
                // and the new selected cell.
                selected_row_index = position;
                ((LegendActivityScheduleList) mContext).onClickCell(position);
                notifyDataSetChanged();

            }
        });
        try {
            // The selected cell swaps the theme colour and its contrast colour between background
            // and text. All other cells use the normal pairing.
            if (selected_row_index == position) {

                holder.dateText.setBackgroundColor(MFStyle.getInstance().getThemeContrastColor());
                holder.dateText.setTextColor(MFStyle.getInstance().getThemeColor());

            } else {
                holder.dateText.setBackgroundColor(MFStyle.getInstance().getThemeColor());
                holder.dateText.setTextColor(MFStyle.getInstance().getThemeContrastColor());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Neighbouring positions that return the same month id share one sticky header.
     */
    @Override
    public long getHeaderId(int position) {
        return sections.get(position).getListMonthId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The header layout's root view must be a TextView, because onBindHeaderViewHolder casts
        // itemView to one.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.month_view, parent, false);

        view.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        TextView textView = (TextView) viewholder.itemView;
        LegendScheduleSection section = sections.get(position);
        textView.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        textView.setText(section.month);

    }



    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView dateText;
        CardView cardView;


        public ViewHolder(View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.dateLabel);
        }

    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}

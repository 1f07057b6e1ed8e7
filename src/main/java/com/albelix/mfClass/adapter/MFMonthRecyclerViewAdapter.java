/*
 * Draws one day cell per MFBookingSection, grouped under sticky month headers and colored from the
 * shared MFStyle theme. The highlighted cell is tracked in selected_row_index. A tap stores its
 * position, reports it to the hosting MFActivityScheduleList through onClickCell, and rebinds all
 * cells so the highlight moves. For this reason the context must be that activity, which also
 * supplies the display metrics used for cell width.
 */
package com.albelix.mfClass.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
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
import com.albelix.mfClass.MFActivityScheduleList;
import com.albelix.mfClass.model.MFBookingSection;
import com.albelix.mfClass.model.MFHeaderMonth;
import com.albelix.utils.MFStyle;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.ArrayList;

public class MFMonthRecyclerViewAdapter extends RecyclerView.Adapter<MFMonthRecyclerViewAdapter.ViewHolder> implements StickyRecyclerHeadersAdapter {
    private static final String TAG = "MFMonthRecyclerViewAdap";

    private ArrayList<String> dates = new ArrayList<>();
    ArrayList<MFBookingSection> sections=new ArrayList<>();

    private ArrayList<MFHeaderMonth> monthsArray = new ArrayList<>();
    /**
     * Index of the highlighted cell. setSelected_row_index changes it without notifying, so the
     * caller must refresh the list before the change shows.
     */
    int selected_row_index = 0;
    private Context mContext;

    public MFMonthRecyclerViewAdapter( ArrayList<MFBookingSection> sections,ArrayList<MFHeaderMonth> monthsArray, int selected_row_index, Context mContext) {
        this.sections=sections;
        this.monthsArray=monthsArray;
        this.selected_row_index=selected_row_index;
        this.mContext=mContext;
    }

    public void setSelected_row_index(int selected_row_index) {
        this.selected_row_index = selected_row_index;
    }

    /**
     * Returns null on an out-of-range position, because the exception is caught.
     */
    public MFBookingSection getItem(int position) {
        try {
            return sections.get(position);
        }catch (Exception e){
            return null;
        }
    }

    @Override
    public MFMonthRecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mf_month_list_item, parent, false);
        MFMonthRecyclerViewAdapter.ViewHolder holder = new MFMonthRecyclerViewAdapter.ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.itemView.setBackgroundColor(MFStyle.getInstance().getThemeColor());

        // With more than six days, each cell is set to a seventh of the screen width so that seven
        // fit across. For example, 1080 px gives 1080 / 7 = 154 px after integer division. With
        // six or fewer days, the layout's own width is kept.
        if (sections.size() > 6){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            int width1 = width / 7;
            holder.itemView.getLayoutParams().width = width1;
        }
        // Cell text is the day name, a newline, then the date.
        String day = String.valueOf(sections.get(position).day + "\n" + sections.get(position).date);
        SpannableStringBuilder str = new SpannableStringBuilder();
        SpannableString spanString = new SpannableString(day);
        // Both spans run from just after the newline to the end, so only the date line is doubled
        // in size and bold. For example, in "Mon\n14" the newline is at index 3, so the spans
        // cover indices 4 to 6.
        spanString.setSpan(new RelativeSizeSpan(2f), day.indexOf('\n') + 1, day.length(), 0);
        spanString.setSpan(new StyleSpan(Typeface.BOLD), day.indexOf('\n') + 1, day.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(spanString);
        holder.dateText.setText(str);
        // The listener captures the position as it was at bind time.
        holder.dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_row_index = position;
                ((MFActivityScheduleList) mContext).onClickCell(position);
                // Rebinding every cell clears the old highlight and draws the new one.
                notifyDataSetChanged();
            }
        });

        // The selected cell swaps the two theme colors: contrast background with theme text. Every
        // other cell uses theme background with contrast text.
        try {
            if (selected_row_index == position) {
                holder.dateText.setBackgroundColor(MFStyle.getInstance().getThemeContrastColor());
                holder.dateText.setTextColor(MFStyle.getInstance().getThemeColor());
            } else {
                holder.dateText.setBackgroundColor(MFStyle.getInstance().getThemeColor());
                holder.dateText.setTextColor(MFStyle.getInstance().getThemeContrastColor());
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * This method can be used to show section header in this case Month included.
     * @param position
     * @return unique id as per position
     */
    @Override
    public long getHeaderId(int position) {

        // Consecutive days with the same month id share one sticky header.
        return sections.get(position).getListMonthId();
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // The header background is set once, at creation, from the theme color.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.month_view, parent, false);
        view.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        return new RecyclerView.ViewHolder(view){};
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The root of month_view must be a TextView. It shows the section's month in the contrast
        // color.
        TextView textView = (TextView) holder.itemView;
        MFBookingSection item = sections.get(position);
        textView.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        textView.setText(item.month);
    }


    @Override
    public int getItemCount() {
        return sections.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView dateText;
        CardView cardView;

        public ViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.dateLabel);
        }
    }
}

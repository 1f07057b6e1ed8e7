/*
 * Builds the location filter list by putting a synthetic "show all" Site at position 0 ahead of
 * the given sites. Each entry's canShow flag marks it as selected. The constructor reconciles
 * those flags between the real sites and the show-all entry. getView then draws the pin and text
 * colour from them, and the show-all flag, while set, overrides every individual selection.
 */
package com.albelix.legend.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendActivitySection;
import com.albelix.legend.modal.Site;

import java.util.ArrayList;
import java.util.List;

public class ActivityLocationFilterListAdapter extends ArrayAdapter {

    private List<Site> listData;
    private Context context;

    /**
     * Created lazily by getShowAll and reused by every setData. It stays null if no context was
     * supplied.
     */
    private Site showAll = null;


    /**
     * Id given to the synthetic entry so that callers can tell it apart from real sites.
     */
    public final static String SHOW_ALL_LOCATION_ID="SHOW_ALL_LOCATION_ID";



    public ActivityLocationFilterListAdapter(Context context,List<Site> data)
    {
        super(context,R.layout.gs_activity_location_filter_cell);
        this.context = context;

        listData = new ArrayList<>();
        listData.add(this.getShowAll());
        listData.addAll(data);
        // This local shadows the field of the same name. It becomes true as soon as at least one
        // site has canShow set.
        boolean showAll = false;
        // Stays true only if every given site is selected.
        boolean allShown = true;

        for(LegendActivitySection s : data)
        {
            if(s.canShow)
            {

                showAll = true;
            }
            else
            {
                allShown=false;
            }
        }

        // Example: with site A selected and site B not, show-all is cleared and A stays selected.
        if(showAll)
        {
            this.getShowAll().canShow=false;
        }


        // every site selected (or none given): fall back to the "show all" entry
        if(allShown)
        {
            this.getShowAll().canShow=true;;

            // Every site is cleared, so only the show-all entry stays marked. With an empty list
            // nothing is cleared and show-all stays set.
            for(LegendActivitySection s : data)
            {
                s.canShow=false;
            }
        }

    }

    public void setData(List<Site> data)
    {
        // Unlike the constructor, this does not reconcile canShow flags. It only rebuilds the list
        // with show-all first.
        listData = new ArrayList<>();

        listData.add(this.getShowAll());
        listData.addAll(data);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Includes the show-all row, so the count is the number of sites plus one.
        return listData.size();
    }

    public Site getShowAll()
    {
        if(showAll==null && this.context!=null)
        {
            showAll = new Site();
            showAll.setName(context.getResources().getString(R.string.select_all_location));
            showAll.canShow=true;
            showAll.setId(SHOW_ALL_LOCATION_ID);
        }
        return showAll;
    }

    @Override
    public boolean areAllItemsEnabled() {

        return true;
    }

    @Override
    public LegendActivitySection getItem(int position) {
        return (LegendActivitySection) listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.gs_activity_location_filter_cell, null);
        }
        TextView titleTextView = (TextView) convertView
                .findViewById(androidx.media.R.id.title);
        LegendActivitySection section = getItem(position);
        titleTextView.setText(section.getName());
        ImageView pinView = ((ImageView) convertView.findViewById(R.id.pin));

        // While show-all is selected, only row 0 gets the pin and every other row is drawn as
        // unselected. Otherwise each selected site shows the pin with blue text.
        if(position==0 && showAll.canShow)
        {
            pinView.setVisibility(View.VISIBLE);
            titleTextView.setTextColor(Color.BLACK);
        }
        else if(section.canShow && !showAll.canShow)
        {
            pinView.setVisibility(View.VISIBLE);
            titleTextView.setTextColor(Color.BLUE);
        } else {
            pinView.setVisibility(View.INVISIBLE);
            titleTextView.setTextColor(Color.BLACK);
        }
        return convertView;
    }


}

/*
 * Lists LegendFacility names in a ListView, reusing row views through a holder kept in each view's
 * tag. The row count comes from the list given to the constructor, while getItem reads the list
 * given to setData, so both need the same list, as the picker dialog supplies.
 */
package com.albelix.legend.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albelix.factorgym.R;
import com.albelix.legend.modal.LegendFacility;

import java.util.ArrayList;

public class LegendFacilityAdapter extends ArrayAdapter<LegendFacility> {

    boolean isChecked;
    private Context context;
    private ArrayList<LegendFacility> rows = new ArrayList<LegendFacility>();

    public LegendFacilityAdapter(Activity act, int textViewResourceId, ArrayList<LegendFacility> objects) {
        super(act, textViewResourceId, objects);
        context = act;

    }

    /**
     * Reads from rows rather than the superclass list, and returns null for an out-of-range
     * position.
     */
    @Override
    public LegendFacility getItem(int position) {

        try {
            return rows.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<LegendFacility> rows) {
        this.rows  = rows;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LegendFacility bookableItem = getItem(position);
        View view = convertView;
        // Only a new row is inflated and given a holder; a recycled convertView already carries
        // its holder in its tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout parameters declared on the XML root are not
            // applied.
            view = layoutInflater.inflate(R.layout.gs_activity_details_bookableitem, null);

            ViewHandle holder = new ViewHandle();
            holder.titleView = (TextView) view.findViewById(R.id.title_view);
            view.setTag(holder);

        }
        ViewHandle holder = (ViewHandle) view.getTag();
        holder.titleView.setText(bookableItem.getName());

        return view;
    }

    class ViewHandle {
        public TextView titleView;
    }

}

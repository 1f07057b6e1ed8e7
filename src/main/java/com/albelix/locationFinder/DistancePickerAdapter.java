/*
 * Supplies strings to a spinner and paints both the closed row and the dropdown rows with the
 * theme colours from MFStyle. getView reuses convertView or inflates view_spinner_item and fills
 * its text1 field, while getDropDownView relies on the base adapter's simple_list_item_1 row.
 */
package com.albelix.locationFinder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albelix.factorgym.R;
import com.albelix.utils.MFStyle;

public class DistancePickerAdapter extends ArrayAdapter<String> {

    private Activity activity;
    private String[] items;
    public DistancePickerAdapter(Activity activity,String[] items) {
        super(activity, android.R.layout.simple_list_item_1, items);
        this.activity = activity;
        this.items = items;

    }

    /**
     * Reads from the array passed in, not from the adapter's internal list.
     */
    @Override
    public String getItem(int position) {
        return items[position];
    }



    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The base row for simple_list_item_1 is a TextView, so the cast holds. The null check is
        // a fallback that builds a plain TextView.
        TextView view = (TextView) super.getView(position, convertView, parent);

        if (view == null) {
            view = new TextView(this.activity);
        }
        view.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        view.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        view.setText(getItem(position));
        return view;    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView keeps its earlier inflation; only its text and colours are
            // reset.
            convertView = this.activity.getLayoutInflater().inflate(R.layout.view_spinner_item, null);
        }

        TextView view = (TextView) convertView.findViewById(R.id.text1);

        view.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        view.setTextColor(MFStyle.getInstance().getThemeContrastColor());

        view.setText(getItem(position));

        return convertView;

    }
}

/*
 * Builds the rows of the location filter from the sites, with a made-up first row that stands for
 * every location, and decides which rows carry the pin. The constructor reads each site's canShow
 * flag once to set that first row and may clear the sites' flags. getView then works out each pin
 * from those flags, and getShowAll returns the first row object itself.
 */
package com.albelix.gsActivity.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsActivity.entity.ActivitySite;

import java.util.ArrayList;
import java.util.List;

/**
 * The location filter: "all locations" first, then each site; a pin marks what is shown. With no site chosen, or
 * every site chosen, "all locations" is the one chosen.
 */
public class ActivityLocationListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<ActivitySection> rows = new ArrayList<>();
    private final ActivitySite showAll;

    public ActivityLocationListAdapter(Activity context, ArrayList<ActivitySite> sites) {
        this.context = context;
        showAll = new ActivitySite();
        showAll.setId("SHOW_ALL_LOCATION_ID");
        showAll.setName(context.getString(R.string.select_all_location));
        rows.add(showAll);
        rows.addAll(sites);
        // Take three sites as an example. If none is shown, anyShown is false and "all" is chosen;
        // if two are shown, "all" is not chosen and two pins show; if all three are shown, "all"
        // is chosen. An empty site list counts as all shown.
        boolean anyShown = false;
        boolean allShown = true;
        for (ActivitySite site : sites) {
            anyShown |= site.canShow;
            allShown &= site.canShow;
        }
        showAll.canShow = !anyShown || allShown;
        // When every site was chosen, their flags are cleared so that only the "all" row carries a
        // pin; this changes the caller's own site objects.
        if (allShown) {
            for (ActivitySite site : sites) {
                site.canShow = false;
            }
        }
    }

    public ActivitySection getShowAll() {
        return showAll;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ActivitySection getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.gs_activity_location_filter_cell, parent, false);
        }
        ActivitySection section = getItem(position);
        ((TextView) convertView.findViewById(R.id.title)).setText(section.getName());
        // A site's pin shows only while the "all" row is not chosen, so choosing "all" hides every
        // site's pin whatever its flag says.
        boolean chosen = position == 0 ? showAll.canShow : section.canShow && !showAll.canShow;
        convertView.findViewById(R.id.pin).setVisibility(chosen ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}

/*
 * Supplies an AdapterView with one row per club, showing the name and an address line built from
 * city and street. The adapter holds the list reference as given, and setDat replaces it as a
 * whole.
 */
package com.albelix.myfitapplib;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.albelix.config.Club;
import com.albelix.factorgym.R;

import java.util.ArrayList;

/**
 * Rows of the club search: club name and its city and street.
 */
public class AdapterClubSearchList extends BaseAdapter {
    private final Context context;
    private ArrayList<Club> clubs;

    public AdapterClubSearchList(Context context, ArrayList<Club> clubs) {
        this.context = context;
        this.clubs = clubs;
    }

    /**
     * Null becomes an empty list, so getCount never meets null. notifyDataSetChanged makes the
     * view redraw with the new data.
     */
    public void setDat(ArrayList<Club> clubs) {
        this.clubs = clubs == null ? new ArrayList<Club>() : clubs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Relies on clubs being non-null, and the constructor stores whatever it is given.
        return clubs.size();
    }

    @Override
    public Club getItem(int position) {
        return clubs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return clubs.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row view is reused. Both texts are set on every call, so nothing from the
        // row's earlier club remains.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.club_search_list_item, parent, false);
        Club club = getItem(position);
        // Only null parts are left out. City "Berlin" with no street gives "Berlin", and both give
        // "Berlin, Hill Rd". An empty city string still adds a part, giving ", Hill Rd".
        ArrayList<String> address = new ArrayList<>();
        if (club.getCity() != null) {
            address.add(club.getCity());
        }
        if (club.getStreet() != null) {
            address.add(club.getStreet());
        }
        ((TextView) view.findViewById(R.id.club_list_item_title)).setText(club.getName());
        ((TextView) view.findViewById(R.id.club_list_item_desc)).setText(TextUtils.join(", ", address));
        return view;
    }
}

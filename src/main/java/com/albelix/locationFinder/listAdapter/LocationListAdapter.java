/*
 * Shows a list of locations, each row giving name, address and printable distance; tapping a row
 * opens LocationDetailView for that location. The list is held in the vehicles field and setData
 * replaces it and redraws every row. Each holder keeps the location it was last bound to, so a
 * click always opens the current row's location.
 */
package com.albelix.locationFinder.listAdapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.locationFinder.Location;
import com.albelix.locationFinder.LocationDetailView;

import java.util.ArrayList;

public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder> {


    Activity context;
    private ArrayList<Location> vehicles = new ArrayList<Location>();


    public LocationListAdapter(Activity context, ArrayList<Location> vehicles) {
        this.context = context;
        this.vehicles = vehicles;
    }

    /**
     * Any exception, such as an out-of-range position or a null list, yields null instead of
     * throwing.
     */
    public Location getItem(int position) {
        try {
            return vehicles.get(position);
        } catch (Exception e) {
            return null;
        }
    }

    public void setData(ArrayList<Location> locations) {
        this.vehicles = locations;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.location_list_cell, parent, false));
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // A null location is passed on to bindVehicle, whose catch leaves the row's earlier text
        // in place.
        holder.bindVehicle(getItem(position));
    }


    @Override
    public int getItemCount() {
        try {
            return vehicles.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title;
        TextView address;
        TextView distance;
        private Location location;

        ViewHolder(View itemView) {
            super(itemView);
            // The whole row is the click target, handled by this holder's onClick.
            itemView.setOnClickListener(this);
            title = (TextView) itemView.findViewById(androidx.media.R.id.title);
            address = (TextView) itemView.findViewById(R.id.address);
            distance = (TextView) itemView.findViewById(R.id.distance);
        }

        /**
         * The location is stored before the views are filled, so a click still opens this location
         * even if filling the views fails.
         */
        public void bindVehicle(Location location) {

            this.location = location;
            try {

                title.setText(this.location.getName());
                address.setText(this.location.getAddress());
                distance.setText(this.location.getPrintableDistance());

            } catch (NullPointerException e) {

            }
        }

        @Override
        public void onClick(View v) {

            // Uses the adapter's Activity to start the detail screen for the bound location.
            LocationDetailView.call(context, location);

        }
    }
}

package com.albelix.locationFinder.extend;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.model.LatLngBounds;
import com.albelix.factorgym.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete adapter whose results are {@link PlaceAutocomplete} objects wrapping a placeId
 * and the textual description of the place. The first row is the current location row, or a
 * "no network connection" row when offline.
 */
public class PlaceAutocompleteAdapter  extends ArrayAdapter<PlaceAutocompleteAdapter.PlaceAutocomplete> implements Filterable{

    private static final String TAG = "PlaceAutocompleteAdapter";

    private boolean connectionStatus = true;

    /**
     * Current results of this adapter.
     */
    private ArrayList<PlaceAutocomplete> mResultList;

    /**
     * Context
     */
    private Context context;


    private GoogleApiClient mGoogleApiClient;

    /**
     * The search bounds.
     */
    private LatLngBounds mBounds;

    /**
     * Constructor
     *
     * @param context  Context
     * @param resource Layout resource
     * @param bounds   Used to specify the search bounds
     *
     */
    public PlaceAutocompleteAdapter(Context context, int resource,GoogleApiClient googleApiClient,
                                    LatLngBounds bounds) {
        super(context, resource);
        this.context=context;
        this.mGoogleApiClient=googleApiClient;
        this.mBounds=bounds;
        mResultList = new ArrayList<PlaceAutocomplete>();
        mResultList.add(currentLocationRow());

        if(!isNetworkConnected()){
            connectionStatus=false;
        }

        List<CharSequence> suggestions=new ArrayList<>();
    }

    /**
     * Sets the bounds for all subsequent queries.
     */
    public void setBounds(LatLngBounds bounds) {
        mBounds = bounds;
    }

    /**
     * Returns the number of current results, or 1 when offline.
     */
    @Override
    public int getCount() {
        if(!connectionStatus){
            return 1;
        }
        return mResultList.size();
    }

    /**
     * Returns an item from the current results.
     */
    @Override
    public PlaceAutocomplete getItem(int position) {
        try {
            return mResultList.get(position);
        }catch(IndexOutOfBoundsException e ){
            return new PlaceAutocomplete("","");
        }


    }

    /**
     * Returns the filter for the current set of autocomplete results.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                FilterResults results = new FilterResults();

                Log.d("constraint",constraint.toString());
                //First Checking Network Connection.
                if(!isNetworkConnected()){
                    connectionStatus=false;
                    return null;
                }

                connectionStatus=true;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if(!connectionStatus){
                    notifyDataSetChanged();
                }
                else {
                    if (results != null && results.count > 0) {
                        // At least one result, update the data.
                        notifyDataSetChanged();
                    } else {
                        // No results, invalidate the data set.
                        notifyDataSetInvalidated();
                    }
                }
            }
        };
    }

    //Checking the Network Connection Status.
    private boolean isNetworkConnected() {
        ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        return true;
    }

    /**
     * Returns the Current Location Row shown in the dropdown
     *
     * @return PlaceAutocomplete
     */
    private PlaceAutocomplete currentLocationRow(){
        return  new PlaceAutocomplete(context.getResources().getString(R.string.my_location), context.getResources().getString(R.string.my_location));
    }

    /**
     * Returns the view for a specific item in the list of autocomplete results.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row=convertView;
        if(position==0 && !connectionStatus){
             row = LayoutInflater.from(parent.getContext()).inflate(R.layout.no_network_connection_header_cell,null);
            TextView messageHeader= (TextView) row.findViewById(R.id.title);
            PlaceAutocomplete item = getItem(position);
            messageHeader.setText(parent.getResources().getString(R.string.no_network_connection));
        }else{
            PlaceAutocomplete item = getItem(position);
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.autocomplete_list_item, null);
            TextView textView1 = (TextView) row.findViewById(R.id.title_text);
            textView1.setText(item.description);
        }

        return row;
    }

    /**
     * Holder for an autocomplete result.
     */
    public class PlaceAutocomplete {

        public CharSequence placeId;
        public CharSequence description;

        PlaceAutocomplete( CharSequence placeId, CharSequence description) {
            this.placeId = placeId;
            this.description = description;
        }

        @Override
        public String toString() {
            return description.toString();
        }
    }
}

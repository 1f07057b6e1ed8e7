/*
 * call wraps the Location with Parceler into the intent. onCreate unwraps it, titles the action
 * bar with the gym's name, and hands the location to LocationDetailAdapter, which builds the rows.
 */
package com.albelix.locationFinder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.locationFinder.listAdapter.LocationDetailAdapter;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

import org.parceler.Parcels;

/**
 * A gym's detail: call, website and save buttons, then its address (navigate), phone, website and
 * e-mail rows.
 */
public class LocationDetailView extends BaseActivity {

    public static void call(Activity activity, Location location) {
        Intent intent = new Intent(activity, LocationDetailView.class);
        // onCreate reads the extra back under this same key, so both strings must change together.
        intent.putExtra("PARCEL_KEY_Location", Parcels.wrap(Location.class, location));
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_finder_detail_view);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // There is no null check here; the activity relies on being started through call, which
        // always puts the extra.
        Location location = Parcels.unwrap(getIntent().getParcelableExtra("PARCEL_KEY_Location"));
        getActiveActionBar().setTitle(location.getName());
        RecyclerView listView = findViewById(R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new LocationDetailAdapter(this, location));
    }
}

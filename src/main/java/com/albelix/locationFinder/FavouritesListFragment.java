/*
 * Shows the favourite gyms stored on the device in a recycler list, with an empty-state message
 * when there are none. onCreateView builds the adapter with no rows, and each onResume fills it
 * from LocationsDataSource. The adapter's row-removed callback checks the empty state again after
 * a delete.
 */
package com.albelix.locationFinder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.extend.BaseFragment;
import com.albelix.home.LocationFinderModule;
import com.albelix.locationFinder.listAdapter.LocationFavouritesListAdapter;
import com.albelix.locationFinder.requests.LocationsDataSource;
import com.albelix.utils.FlashMessage;

import java.util.ArrayList;

import org.parceler.Parcels;

/**
 * The favourites tab of the gym finder: the gyms saved on the detail screen, deleted with the
 * trash button. The list is read again whenever the tab comes back, so a gym saved or removed on
 * the detail screen shows at once.
 */
public class FavouritesListFragment extends BaseFragment {
    private LocationFavouritesListAdapter adapter;
    private FlashMessage flashMessage;

    /**
     * Wraps the module with Parceler under Module_PARCEL_KEY in the fragment arguments, which
     * survive re-creation of the fragment.
     */
    static Fragment newInstance(LocationFinderModule module) {
        FavouritesListFragment fragment = new FavouritesListFragment();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(LocationFinderModule.class, module));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        View view = inflater.inflate(R.layout.location_favourites_list, container, false);
        flashMessage = view.findViewById(R.id.flash_message);
        RecyclerView listView = view.findViewById(R.id.recycler_view);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Starts with no rows; onResume supplies the data, so rows appear only once the fragment
        // resumes.
        adapter = new LocationFavouritesListAdapter(getActivity(), new ArrayList<Location>());
        adapter.setLocationFavouritesListAdapterListener(new LocationFavouritesListAdapter.LocationFavouritesListAdapterListener() {
            @Override
            public void didRemoveRow() {
                showEmptyMessage();
            }
        });
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new data source reads the whole favourites store on every resume. The empty check runs
        // only after the new data is set, so it sees the current count.
        adapter.setData(new LocationsDataSource(getActivity()).getAll());
        showEmptyMessage();
    }

    private void showEmptyMessage() {
        // When rows exist, the message is hidden again, so it never stays over a filled list.
        if (adapter.getItemCount() == 0) {
            flashMessage.setTitleText(getString(R.string.location_favourites_empty_title));
            flashMessage.setSubTitleText(getString(R.string.location_favourites_empty_message));
            flashMessage.hideButton();
            flashMessage.present();
        } else {
            flashMessage.hide(false);
        }
    }
}

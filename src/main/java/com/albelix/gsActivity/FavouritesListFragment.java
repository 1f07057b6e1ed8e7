/*
 * Lists the member's stored favourites of the GS activity type as two-line rows (name, site). It
 * rereads them from Realm on every resume, so changes made on the detail screen show when the
 * member comes back. A tap opens the detail screen for that activity. An empty list shows a flash
 * message with no button.
 */
package com.albelix.gsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.albelix.factorgym.R;
import com.albelix.gsActivity.extend.GSBaseFragment;
import com.albelix.gsClass.GSActivityScheduleDetails;
import com.albelix.module.GSActivityModule;
import com.albelix.module.Module;
import com.albelix.myfitapplib.App;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFFavourite;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * The activities the member marked as favourite on their detail screen (name, site); a tap opens the activity.
 */
public class FavouritesListFragment extends GSBaseFragment {
    /**
     * This type value picks, out of all stored favourites, those that belong to GS activities.
     */
    public static final int FAVOURITE_TYPE_GS_ACTIVITY = 3;

    private final List<MFFavourite> favourites = new ArrayList<>();
    private ListView listView;
    private FlashMessage flashMessage;

    /**
     * The module and club id travel in the arguments bundle so they are restored when the fragment
     * is recreated.
     */
    static FavouritesListFragment newInstance(GSActivityModule module, int clubId) {
        FavouritesListFragment fragment = new FavouritesListFragment();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(GSActivityModule.class, module));
        args.putInt("clubId", clubId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gs_favourites_list_fragment, container, false);
        flashMessage = view.findViewById(R.id.flash_message);
        listView = view.findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent = new Intent(getActivity(), GSActivityScheduleDetails.class);
                // Rows are built from favourites in the same order, so the list position indexes
                // favourites directly.
                intent.putExtra("detail_view_article_id", favourites.get(position).getId());
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, getModule()));
                // 333 is the detail type that MyBookingsListFragment also passes for activity-type
                // bookings.
                intent.putExtra("GS_DETAIL_TYPE_PARCEL_KEY", 333);
                getActivity().startActivityForResult(intent, 23);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is cleared before refilling, so favourites removed elsewhere disappear on
        // return.
        favourites.clear();
        // Realm results are copied into the fragment's own list, which the click handler then
        // reads by position.
        favourites.addAll(App.getRealmInstance().where(MFFavourite.class).equalTo("type", FAVOURITE_TYPE_GS_ACTIVITY).findAll());
        List<Map<String, String>> rows = new ArrayList<>();
        for (MFFavourite favourite : favourites) {
            Map<String, String> row = new HashMap<>();
            row.put("name", favourite.getName());
            row.put("site", favourite.getMeta1());
            rows.add(row);
        }
        // simple_list_item_2 shows "name" in text1 and "site" (meta1) in text2.
        listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "site"}, new int[]{android.R.id.text1, android.R.id.text2}));
        // The empty-state message has no button because there is nothing to retry.
        if (rows.isEmpty()) {
            flashMessage.setTitleText(getString(R.string.gs_favourites_empty_title));
            flashMessage.setSubTitleText(getString(R.string.gs_favourites_empty_summary));
            flashMessage.hideButton();
            flashMessage.present();
        } else {
            // Hidden without animation when there is at least one favourite.
            flashMessage.hide(false);
        }
    }
}

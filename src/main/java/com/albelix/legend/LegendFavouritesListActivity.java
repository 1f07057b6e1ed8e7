/*
 * Lists the member's Legend favourites from the local Realm store, reloading them on each resume
 * so changes made elsewhere appear. An empty-state message shows whenever the list has no rows,
 * and the adapter reports removals back through didRemoveRow.
 */
package com.albelix.legend;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.factorgym.R;
import com.albelix.legend.adapter.LegendFavouriteListAdapter;
import com.albelix.myfitapplib.App;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFFavourite;

import java.util.ArrayList;

// LEGEND_FAVOURITE: the classes and activities the member marked as favourite (stored in Realm).
public class LegendFavouritesListActivity extends LegendBaseActivity implements LegendFavouriteListAdapter.FavouritesListAdapterListener {
    private LegendFavouriteListAdapter adapter;
    private FlashMessage flashMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_favourites_list_activity);
        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        flashMessage = findViewById(R.id.flash_message);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list; rows arrive in onResume, which runs after onCreate.
        adapter = new LegendFavouriteListAdapter(this, new ArrayList<MFFavourite>(), getLegendModule());
        adapter.setFavouritesListAdapterListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Realm results are copied into an ArrayList, so the adapter's list of rows is a
        // snapshot that later Realm changes do not extend or shrink.
        adapter.setData(new ArrayList<>(App.getRealmInstance().where(MFFavourite.class)
                .equalTo("type", MFFavourite.FAVOURITE_TYPE_LEGEND).findAll()));
        // Reuses the removal handler to show or hide the empty message after reloading.
        didRemoveRow();
    }

    @Override
    public void didRemoveRow() {
        // Runs after each load and after the adapter removes a row; with no items the flash
        // message states the list is empty and hides its button.
        if (adapter.getItemCount() == 0) {
            flashMessage.setTitleText(getString(R.string.legend_favourites_empty));
            flashMessage.hideButton();
            flashMessage.present();
        } else {
            flashMessage.hide(false);
        }
    }
}

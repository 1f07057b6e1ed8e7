/*
 * Lists the favourites stored in Realm for one of two module kinds. onCreate picks the adapter
 * from the module's runtime type and starts it with an empty list. Later methods repeat that
 * choice by checking which adapter field is non-null. onResume reloads the favourites of the
 * matching type and hands them to that adapter. didRemoveRow runs after each reload and on the
 * adapters' callback, and switches between the empty-state message and the list.
 */
package com.albelix.mfClass;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.albelix.blClass.adapter.BLFavouriteListAdapter;
import com.albelix.factorgym.R;
import com.albelix.mfClass.adapter.MFActivityScheduleFavouriteListAdapter;
import com.albelix.module.BLModule;
import com.albelix.module.MFBookingModule;
import com.albelix.myfitapplib.App;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFFavourite;
import com.albelix.utils.ServerLogRequest;

import java.util.ArrayList;

/**
 * The favourite classes of a booking module (MF_SCHEDULE_ITEM_FAVOURITE with an MFBookingModule,
 * BL_MY_FAVOURITE with a BLModule), kept in Realm; swipe to delete, tap to open their class list.
 */
public class MFFavouritesListActivity extends BaseActivity implements MFActivityScheduleFavouriteListAdapter.FavouritesListAdapterListener,
        BLFavouriteListAdapter.FavouritesListAdapterListener {
    /**
     * onCreate sets exactly one of mfAdapter and blAdapter and leaves the other null; that null
     * check is how onResume and didRemoveRow tell the module kind apart.
     */
    private MFActivityScheduleFavouriteListAdapter mfAdapter;
    private BLFavouriteListAdapter blAdapter;
    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already present while the base activity's
        // onCreate runs.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_favourites_list_activity);
        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        flashMessage = findViewById(R.id.flash_message);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Any module that is not a BLModule is cast to MFBookingModule, so only these two kinds
        // can open this screen without a ClassCastException.
        if (getModule() instanceof BLModule) {
            blAdapter = new BLFavouriteListAdapter(this, new ArrayList<MFFavourite>(), (BLModule) getModule());
            blAdapter.setFavouritesListAdapterListener(this);
            recyclerView.setAdapter(blAdapter);
        } else {
            mfAdapter = new MFActivityScheduleFavouriteListAdapter(this, new ArrayList<MFFavourite>(), (MFBookingModule) getModule());
            mfAdapter.setFavouritesListAdapterListener(this);
            recyclerView.setAdapter(mfAdapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The Realm "type" value follows the adapter chosen in onCreate, so each kind lists only
        // its own favourites.
        int type = blAdapter != null ? MFFavourite.FAVOURITE_TYPE_BL : MFFavourite.FAVOURITE_TYPE_MF;
        // The Realm results are copied into a plain ArrayList before they reach the adapter; the
        // query reruns on every resume, so the list matches what is stored each time the screen
        // returns to the front.
        ArrayList<MFFavourite> favourites = new ArrayList<>(App.getRealmInstance().where(MFFavourite.class).equalTo("type", type).findAll());
        if (blAdapter != null) {
            blAdapter.setData(favourites);
        } else {
            mfAdapter.setData(favourites);
        }
        // Called after setData so the count it checks is the freshly loaded one; zero favourites
        // shows the empty message right away.
        didRemoveRow();
    }

    @Override
    public void didRemoveRow() {
        // Reads the count from whichever adapter is in use; after a swipe-delete the adapter calls
        // this so the last removal brings up the empty message.
        int count = blAdapter != null ? blAdapter.getItemCount() : mfAdapter.getItemCount();
        if (count == 0) {
            flashMessage.setTitleText(getString(R.string.mf_favourites_empty_title));
            flashMessage.setSubTitleText(getString(R.string.mf_favourites_empty_message));
            flashMessage.hideButton();
            flashMessage.present();
        } else {
            flashMessage.hide(false);
        }
    }
}

/*
 * Hosts a screen module: it resolves the screen id, titles the action bar with the module name and
 * places a ScreenFragment in the fragment container, passing the module in as a Parceler-wrapped
 * argument. Results from activities started here are forwarded to whatever fragment sits in that
 * container.
 */
package com.albelix.screen;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.albelix.factorgym.R;
import com.albelix.module.ScreenModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.ServerLogRequest;

import org.parceler.Parcels;

public class ScreenActivity extends BaseActivity {
    public String screenId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the event type is already in place while the base class's
        // onCreate runs.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_activity);

        ActionBarUtils.setActionBar(ScreenActivity.this, true);

        // The module's screen id wins; the intent extra is used only when there is no screen
        // module or its id is null.
        if(getScreenModule() != null) {
            this.screenId =  getScreenModule().getScreenId();
        }
        if(this.screenId == null) {
            this.screenId = getIntent().getStringExtra("detail_view_article_id");
        }
        getActiveActionBar().setTitle(getModule().getName());
        updateActionBar();
        loadFragment();
    }

    protected ScreenModule getScreenModule() {
        return (ScreenModule) getModule();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The fragment reads its module from the "Module_PARCEL_KEY" argument, not from this
     * activity's screenId, and replace drops any fragment already in the container.
     */
    public void loadFragment() {
        Fragment mmTileFragment = new ScreenFragment();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(module));
        mmTileFragment.setArguments(args);
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction.replace(R.id.fragment_container, mmTileFragment);
        fragmentTransaction.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
            // With no fragment in the container this throws, and the catch drops the result
            // silently.
            fragment.onActivityResult(requestCode, resultCode, data);
        } catch (NullPointerException ex) {
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}

/*
 * Hosts the activity module's tab screen. onCreate records a module-open log type, inflates the
 * layout, and on first creation only places a TabFragment carrying the module and, if present, the
 * source info. It then sets up the action bar and starts a GS login when the config reports the
 * user id is not synced.
 */
package com.albelix.gsActivity;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentTransaction;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsClass.GSBaseActivity;
import com.albelix.module.GSActivityModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;

import org.parceler.Parcels;

public class TabActivity extends GSBaseActivity {

    private int clubId;
    @Override
    protected void onStart() {
        super.onStart();

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The log type is set before super.onCreate so it is already in place while the base class
        // initialises.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);

        super.onCreate(savedInstanceState);

        // Defaults to 0 when the launching intent has no clubId.
        clubId = getIntent().getIntExtra("clubId", 0);
        setContentView(R.layout.activity_tabs);

        // On recreation the fragment manager restores the existing TabFragment, so adding one
        // again would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            TabFragment fragment = new TabFragment();
            Bundle fragmentArguments = new Bundle();
            fragmentArguments.putParcelable("Module_PARCEL_KEY", Parcels.wrap(GSActivityModule.class, getModule()));


            // Source info is optional and is only put into the arguments when present.
            if(sourceInfo != null) {
                fragmentArguments.putParcelable("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
            }

            fragment.setArguments(fragmentArguments);
            transaction.replace(R.id.default_content_fragment, fragment);
            transaction.commit();
        }


        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        // A GS login runs only when the config says the user id is not synced.
        if (!Config.getInstance().isGSSyncUserId()) {
            loginGs();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

}

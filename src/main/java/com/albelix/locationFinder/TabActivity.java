/*
 * Hosts the location finder in a TabFragment and puts a distance spinner in the action bar. The
 * spinner starts at DEFAULT_DISTANCE_INDEX; each new selection is stored and passed to every
 * registered DistanceFilerChangeListener as the chosen index.
 */
package com.albelix.locationFinder;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.FragmentTransaction;

import com.albelix.factorgym.R;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;

import java.util.ArrayList;

public class TabActivity extends BaseActivity {

    public final static int DEFAULT_DISTANCE_INDEX = 1;
    protected int lastSelectedDistanceIndex = DEFAULT_DISTANCE_INDEX;
    private ArrayList<DistanceFilerChangeListener> distanceFilerChangeListener = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.location_finder_tabs);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();


        // The fragment is added only on first creation; after recreation the fragment manager
        // restores it. The "clubId" extra, 0 when absent, is passed on under
        // "ModelHomeScreen_PARCEL_KEY".
        if (savedInstanceState == null) {

            // initialise the fragment
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            TabFragment tabFragment = new TabFragment();
            Bundle arguments = new Bundle();
            updateBundleWithCommonParcel(arguments);
            arguments.putInt("ModelHomeScreen_PARCEL_KEY", getIntent().getIntExtra("clubId", 0));
            tabFragment.setArguments(arguments);

            transaction.replace(R.id.default_content_fragment, tabFragment);
            transaction.commit();
        }

        // initialise the action bar drop down
        DistancePickerAdapter adapter = new DistancePickerAdapter(this, getResources().getStringArray(R.array.distance_key));
        adapter.setDropDownViewResource(R.layout.action_bar_layout_drop_list);
        getActionBarSpinner().setAdapter(adapter);
        getActionBarSpinner().setSelection(lastSelectedDistanceIndex, false);
        getActionBarSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Choosing the index already stored, including the spinner's report of its preset
                // index, notifies no listener.
                if (lastSelectedDistanceIndex == i) {
                    // user select the same item from spinner.
                    return;
                }
                lastSelectedDistanceIndex = i;
                int distanceDidChangeSize = distanceFilerChangeListener.size();
                // Listeners are called in the order they were registered.
                for(int x = 0;  x < distanceDidChangeSize; x++) {
                    distanceFilerChangeListener.get(x).distanceDidChange(i);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void addDistanceFilerChangeListener(DistanceFilerChangeListener listener) {
        // Registering the same listener twice has no effect, so each change reaches it once.
        if (!distanceFilerChangeListener.contains(listener)) {
            distanceFilerChangeListener.add(listener);
        }
    }

    public static interface DistanceFilerChangeListener<E> {
        void distanceDidChange(int index);
    }
}

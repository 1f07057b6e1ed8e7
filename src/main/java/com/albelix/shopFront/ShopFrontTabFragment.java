/*
 * Hosts the discovery tabs: a bottom navigation bar swaps a playlist fragment and a filter
 * fragment into rlContainer through the activity's fragment manager. The hosting activity passes
 * shopFrontId through setShopFrontId before the fragment is added. The fragment keeps it in saved
 * state so a recreated instance can still build both tabs.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.extend.BaseFragment;
import com.albelix.module.ShopFrontModule;

public class ShopFrontTabFragment extends BaseFragment {
    private String shopFrontId;

    /**
     * The empty public constructor lets the framework recreate the fragment; such an instance gets
     * its id only from saved state.
     */
    public ShopFrontTabFragment() {
    }
@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {

    return inflater.inflate(R.layout.shop_front_activity_tab_fragment, container, false);
}


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            // Saved state is used only when the setter has not already supplied an id.
            if (savedInstanceState != null && shopFrontId == null) {
                shopFrontId = savedInstanceState.getString("shopFrontId");
            }
            BottomNavigationView navigationView = view.findViewById(R.id.bot_nav);
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Both tab fragments are built once per view creation and reused, so switching tabs
            // swaps the same two instances.
            final Fragment playListFragment = PlayListFragment.newInstance(getModule(),shopFrontId);
            final ShopfrontFilterFragment filterFragment = ShopfrontFilterFragment.newInstance(getModule(),shopFrontId);
            filterFragment.needGoButton =true;
            navigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                    Fragment fragment;
                    switch (menuItem.getItemId()) {
                        case R.id.action_featured:
                            fragment = playListFragment;
                          
                            break;
                        case R.id.action_filter:
                            fragment = filterFragment;
                          
                            break;

                        // Any other menu item falls back to the playlist tab.
                        default:
                            fragment = playListFragment;
                    }

                    fragmentManager.beginTransaction().replace(R.id.rlContainer, fragment).commit();
                    return true;
                }
            });
            // Selecting the item programmatically runs the listener above, which puts the playlist
            // tab in place first.
            navigationView.setSelectedItemId(R.id.action_featured);
            
    }



    @Override
    public ShopFrontModule getModule(){
    return (ShopFrontModule) super.getModule();
}

    public String getShopFrontId() {
        return shopFrontId;
    }

    public void setShopFrontId(String shopFrontId) {
        this.shopFrontId = shopFrontId;
    }

    /**
     * Stored under shopFrontId, the key onViewCreated reads back after recreation.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("shopFrontId", shopFrontId);
    }

}

/*
 * Opens a shop front module and fills default_content_fragment with either a single
 * PlayListFragment or the tabbed ShopFrontTabFragment. The shop front id comes from the module
 * when there is one, otherwise from the intent extra detail_view_article_id. Without a module, or
 * with discovery disabled, it shows the playlist directly. Otherwise it adds the tab fragment, and
 * then only on first creation.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.view.Menu;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SourceInfo;

import org.parceler.Parcels;

public class ShopFrontTabActivity extends BaseActivity {
    private String shopFrontId;



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
if(getModule()!=null){
    setTitle(getModule().name);
}
        // The module's id wins; the intent extra is read only when that yields null.
        if (getshopFrontModule()!= null) {
            shopFrontId =getshopFrontModule().getShopFrontId();
        }
        if (shopFrontId == null) {
            try {
                shopFrontId = getIntent().getStringExtra("detail_view_article_id");
            } catch (NullPointerException e) {
             
            }
        }

        setContentView(R.layout.activity_tabs);
        // This branch replaces the fragment on every creation, recreation included, passing the
        // module, the id and the source info when present.
        if(getshopFrontModule() == null || !getshopFrontModule().isDiscoveryEnabled()){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();

            PlayListFragment fr = new PlayListFragment();
            Bundle b = new Bundle();
            b.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,module));
            b.putString("ModelHomeScreen_PARCEL_KEY", this.shopFrontId);
            if(sourceInfo != null){
                b.putParcelable("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
            }
            fr.setArguments(b);
            ft.replace(R.id.default_content_fragment, fr);
            ft.commit();
        } else if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ShopFrontTabFragment fr = new ShopFrontTabFragment();
            // The id reaches the tab fragment through its setter, not the arguments bundle; the
            // fragment saves it in its own state.
            fr.setShopFrontId(shopFrontId);
            Bundle b = new Bundle();
            b.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,getModule()));
            if(sourceInfo != null){
                b.putParcelable("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
            }
            fr.setArguments(b);

            ft.replace(R.id.default_content_fragment, fr);
            ft.commit();
        }


        ActionBarUtils.setActionBar(this,true);
        updateActionBar();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);
    }

    public ShopFrontModule getshopFrontModule(){
        return (ShopFrontModule) getModule();
    }


}

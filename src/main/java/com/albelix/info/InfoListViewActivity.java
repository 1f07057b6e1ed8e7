/*
 * Shows a module's info entries as a flat list of category headers and items, loaded through
 * InfoRequest, and lets the user switch between the layouts the module supports. onCreate builds
 * the views and posts the first load. loadDataFromServer fills the adapter on success, or shows a
 * retry flash message on failure, and both paths run on the UI thread. The shared state is
 * currentLayout: getDefaultLayout seeds it from the saved choice, the menu button advances it with
 * getNextLayout, and setLayout applies it to the grid and the adapter. setLayout then invalidates
 * the menu, so onPrepareOptionsMenu shows the icon of the layout that comes next.
 */
package com.albelix.info;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.module.InfoModule;
import com.albelix.module.Module;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.GridRecyclerView;

import java.util.ArrayList;

import org.parceler.Parcels;

public class InfoListViewActivity extends BaseActivity {

    private InfoModule module;
    private InfoListAdapter infoListAdapter;




    GridRecyclerView listView;

    private Menu menu;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    /**
     * The layout in effect, which setLayout and onPrepareOptionsMenu both read, so it must be
     * assigned before either runs.
     */
    InfoLayoutOptions currentLayout;
    private int clubId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The log event type is set ahead of super.onCreate, so it is already in place while the
        // base class is created.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        clubId = getIntent().getIntExtra("clubId",0);

        setContentView(R.layout.news_list);
        ActionBarUtils.setActionBar(this, true);
        getActiveActionBar().setTitle(getModule().getName());
        updateActionBar();

        listView = (GridRecyclerView)findViewById(R.id.recycler_view);
        // Chosen before any data arrives, because the first setLayout call only happens after a
        // successful load.
        currentLayout = getDefaultLayout();

        // The adapter starts with no data and is filled later by loadDataFromServer.
        infoListAdapter = new InfoListAdapter(this, null);
        listView.setAdapter(infoListAdapter);
        listView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);

        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh passes true, so the request is marked force-refresh, while the
                // first load passes false.
                loadDataFromServer(true);
            }
        });
        flashMessage = (FlashMessage)findViewById(R.id.flash_message);
        // Posted so the spinner is turned on once the layout is attached, and only then does the
        // first load start, without forcing a refresh.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadDataFromServer(false);
            }
        });
        isSubscribedClub();

    }



    /**
     * Fires an InfoRequest for this module's id. The callbacks may arrive off the UI thread, so
     * each one switches with runOnUiThread before it touches any view.
     */
    private void loadDataFromServer(boolean forceRefresh) {

        InfoRequest request = new InfoRequest(new BaseApiClient.Listener<ArrayList<Info>>() {
            @Override
            public void onSuccessResponse(final BaseApiClient client, final ArrayList<Info> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A single category holding a single item opens the item directly
                        if(response.size() == 2 && response.get(0).getIsHeader() && !response.get(1).getIsHeader() && redirectForSingleItem){
                            // Example: a response of [header, item] with redirectForSingleItem set
                            // opens InfoDetailActivity for the item, passing the module and the
                            // item as parcels, then finishes this activity so that back does not
                            // return to a one-entry list.
                            Intent detailIntent = new Intent(InfoListViewActivity.this, InfoDetailActivity.class);
                            detailIntent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, getModule()));
                            detailIntent.putExtra("Info_PARCEL_KEY", Parcels.wrap(Info.class, response.get(1)));
                            startActivity(detailIntent);
                            finish();
                            return;
                        }
                        try {
                            infoListAdapter.setData(response);
                            // Re-applies the current layout without animation, so the span lookup
                            // and the adapter type match the new data.
                            setLayout(false);
                            swipeRefreshLayout.setRefreshing(false);
                            flashMessage.hide(false);
                            hideProgressWheel(true);
                            // An empty list still clears the spinner, and the message hidden just
                            // above is re-shown with a no-news notice.
                            if (response == null || response.size() == 0) {
                                flashMessage.setSubTitleText(getString(R.string.No_News_found_));

                                flashMessage.present();
                            }
                        } catch (NullPointerException ignored) {
                            ignored.printStackTrace();
                        }
                    }
                });

            }
            @Override
            public void onErrorResponse(final BaseApiClient client, final MFResponseError error) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Clears earlier entries so that stale items are not shown under the
                            // error message.
                            infoListAdapter.setData(new ArrayList<Info>());
                            swipeRefreshLayout.setRefreshing(false);
                            flashMessage.setTitleText(error.getTitle());

                            flashMessage.setSubTitleText(error.getDescription());
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            // Retry hides the message, forces a fresh request and shows the
                            // progress wheel, which the next callback hides again.
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage message) {
                                    flashMessage.hide(true);
                                    loadDataFromServer(true);
                                    showProgressWheel();
                                }
                            });

                            flashMessage.present();
                            hideProgressWheel(true);
                        }  catch (NullPointerException ignored) {
                            ignored.printStackTrace();
                        }
                    }
                });
            }


        },getModule().getId());
        request.setForceRefresh(forceRefresh);
        request.fire();

    }

    /**
     * Returns the supported option whose string form equals the layout saved in Config for this
     * module id. With no saved value or no match, it falls back to the module's default layout.
     */
    private InfoLayoutOptions getDefaultLayout(){
        InfoModule module = (InfoModule)getModule();
        String activeLayout= Config.getInstance().getActiveModuleLayout(module.getId());
        if(activeLayout != null){
            for (InfoLayoutOptions infoLayoutOption : module.supportedLayoutOptions) {
                if(infoLayoutOption.toString().equals(activeLayout)){
                    return infoLayoutOption;
                }
            }
        }
        return module.defaultLayout;
    }

    /**
     * Cycles through supportedLayoutOptions. Example: with two options and the current one at
     * index 1, the last index, it wraps to 0. If currentLayout is not in the list, indexOf gives
     * -1 and the increment yields 0.
     */
    private InfoLayoutOptions getNextLayout(){

        InfoModule module = (InfoModule)getModule();
        int currentIndex = module.supportedLayoutOptions.indexOf(currentLayout);
        if(currentIndex == module.supportedLayoutOptions.size() - 1){
            currentIndex = 0;
        }else{
            ++currentIndex;
        }
        return module.supportedLayoutOptions.get(currentIndex);
    }

    private void setLayout(boolean animated){
        // The grid layout uses two columns and every other option uses one.
        int numberOfColumns = currentLayout == InfoLayoutOptions.GRID_VIEW ? 2 : 1;
        final GridLayoutManager layoutManager = new GridLayoutManager(this, numberOfColumns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Headers take the whole row, so in a two-column grid each category title spans
                // both columns while items fill one cell each.
                return infoListAdapter.getItem(position).getIsHeader() ? layoutManager.getSpanCount() : 1;
            }
        });
        listView.setLayoutManager(layoutManager);
        // The adapter's type is set from the layout id before notifyDataSetChanged, so the rebound
        // rows use the new layout.
        infoListAdapter.type = currentLayout.id;
        infoListAdapter.notifyDataSetChanged();

        if (animated){
            listView.scheduleLayoutAnimation();
        }
        // Makes onPrepareOptionsMenu run again, so the switch icon updates to the layout after the
        // new one.
        invalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.news_switch, menu);
        this.menu = menu;

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        InfoLayoutOptions nextLayout = getNextLayout();
        // Item 0 of the inflated menu shows the icon of the layout a tap would switch to, not of
        // the current one.
        menu.getItem(0).setIcon(nextLayout.icon);
        updateMenuColor(menu);
        // The switch is hidden when the module offers one layout or none, since cycling would
        // change nothing.
        if(((InfoModule)getModule()).supportedLayoutOptions.size() <= 1){
            menu.getItem(0).setVisible(false);
        }else{
            menu.getItem(0).setVisible(true);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
      switch (item.getItemId()){
          case R.id.news_switch:
              currentLayout = getNextLayout();
              // The choice is saved per module id, so getDefaultLayout can restore it next time.
              Config.getInstance().setActiveModuleLayout(getModule().getId(), currentLayout.name);
              // Fades the list out over 100 ms, swaps the layout when the fade ends, then fades
              // back in. The listener is cleared on the fade-in so the swap does not run a second
              // time.
              listView.animate().alpha(0).setDuration(100).setListener(new AnimatorListenerAdapter() {
                  @Override
                  public void onAnimationEnd(Animator animation) {
                      setLayout(true);
                      listView.animate().alpha(1).setDuration(100).setListener(null);
                  }
              });
              return true;
          case android.R.id.home:
              // After finishing, home still falls through to the superclass call below.
              finish();
      }
        return super.onOptionsItemSelected(item);
    }
}

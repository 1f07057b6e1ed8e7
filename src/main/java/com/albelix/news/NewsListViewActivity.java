/*
 * Shows a news module's items in a pull-to-refresh RecyclerView whose layout the user cycles
 * through with a menu button. onCreate attaches the adapter with no data, then posts a first
 * non-forced load; pull-to-refresh and the error retry button reload with force set. Each
 * successful load hands the list to the adapter and reapplies currentLayout through setLayout.
 * setLayout changes the GridLayoutManager span count, sets the adapter's view type and updates the
 * menu icon to show the next layout. The chosen layout is saved per module in Config, and
 * getDefaultLayout restores it on the next launch.
 */
package com.albelix.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.module.NewsModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.GridRecyclerView;

import java.util.ArrayList;

public class NewsListViewActivity extends BaseActivity {

    private int clubId;
    GridRecyclerView listView;
    private NewsModule module;
    private FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NewsListAdapter newsListAdapter;
    NewsLayoutOptions currentLayout;
    private Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        clubId = getIntent().getIntExtra("clubId", 0);
        setContentView(R.layout.news_list);

        ActionBarUtils.setActionBar(this,true);
        getActiveActionBar().setTitle(getModule().getName());
        updateActionBar();

        listView = (GridRecyclerView)findViewById(R.id.recycler_view);
        currentLayout = getDefaultLayout();
        // Starts with a null list, so the adapter reports zero rows until the first response
        // arrives.
        newsListAdapter = new NewsListAdapter(this, null);
        listView.setAdapter(newsListAdapter);
        listView.setHasFixedSize(true);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadDataFromServer(true);
                    }
                }
        );
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        // Posting defers the spinner and the first request until the message loop runs after the
        // view is attached, instead of running them inside onCreate.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadDataFromServer(false);
            }
        });
        isSubscribedClub();
    }

    private void loadDataFromServer(boolean forceRefresh) {
        NewsRequest request = new NewsRequest(new BaseApiClient.Listener<ArrayList<News>>() {
            @Override
            public void onSuccessResponse(BaseApiClient request, final ArrayList<News> response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            swipeRefreshLayout.setRefreshing(false);
                            newsListAdapter.setData(response);
                            // setLayout runs before the menu check below, so its setLayoutIcon
                            // call may make item 0 visible again; the empty-list check then hides
                            // it afterwards.
                            setLayout(false);
                            flashMessage.hide(false);
                            if(menu != null){
                                if(response == null || response.size() == 0){
                                    menu.getItem(0).setVisible(false);
                                }
                            }
                            if (response == null || response.size() == 0){
                                flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                                flashMessage.present();
                            }
                        } catch (NullPointerException e) {

                            e.printStackTrace();
                        }
                        hideProgressWheel(true);
                    }
                });
            }

            @Override
            public void onErrorResponse(BaseApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // Replacing the list with an empty one clears rows left from an
                            // earlier load, so only the error message and its retry button remain
                            // on screen.
                            newsListAdapter.setData(new ArrayList<News>());
                            swipeRefreshLayout.setRefreshing(false);
                                flashMessage.setTitleText(error.getTitle());
                                flashMessage.setSubTitleText(error.getDescription());
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                    @Override
                                    public void onClicked(FlashMessage message) {
                                        // Retry hides the message, reloads with force set and
                                        // shows the progress wheel until one of these callbacks
                                        // calls hideProgressWheel again.
                                        flashMessage.hide(true);
                                        loadDataFromServer(true);
                                        showProgressWheel();
                                    }
                                });
                            flashMessage.present();

                        } catch (NullPointerException ignored) {
                        }
                        hideProgressWheel(true);
                    }
                });
            }
        }, getModule().getId());
        // False for the first load from onCreate, true for pull-to-refresh and retry.
        request.setForceRefresh(forceRefresh);
        request.fire();
    }

    private NewsLayoutOptions getDefaultLayout() {
        NewsModule module = (NewsModule)getModule();
        // Looks up the layout last saved for this module; if nothing was saved, or the saved
        // identifier matches no supported option's toString(), the module's defaultLayout is used.
        String activeIdentifier = Config.getInstance().getActiveModuleLayout(module.getId());
        if (activeIdentifier != null) {
            for (NewsLayoutOptions option :module.supportedLayoutOptions) {
                if (option.toString().equals(activeIdentifier)) {
                    return option;
                }
            }
        }
        return module.defaultLayout;
    }

    private NewsLayoutOptions getNextLayout() {
        NewsModule module = (NewsModule)getModule();
       // Cycles through supportedLayoutOptions with wrap-around: with three options, index 2 goes
       // back to 0, and a currentLayout missing from the list gives indexOf -1, which becomes
       // index 0.
       int newIndex = module.supportedLayoutOptions.indexOf(currentLayout);
        if (newIndex == (module.supportedLayoutOptions.size() - 1)) {
            newIndex = 0;
        } else {
            newIndex += 1;
        }
        return module.supportedLayoutOptions.get(newIndex);
    }

    private void setLayout(boolean animate) {
        // The grid layout gets two columns; every other layout is a single column in the same
        // GridLayoutManager.
        int spanCount = 1;
        if (currentLayout == NewsLayoutOptions.GRID_VIEW) {
            spanCount = 2;
        }
        try{
            GridLayoutManager newsLayoutManager = new GridLayoutManager(this, spanCount);
            listView.setLayoutManager(newsLayoutManager);
            // Because getItemViewType returns this type, notifyDataSetChanged makes RecyclerView
            // create new holders inflated with the new layout.
            newsListAdapter.type = currentLayout.id;
            newsListAdapter.notifyDataSetChanged();
            if (animate) {
                listView.scheduleLayoutAnimation();
            }
            setLayoutIcon();
        }
        catch (Exception e){

        }

    }

    private void setLayoutIcon() {

        // onCreateOptionsMenu may not have run yet; a later setLayout call sets the icon once the
        // menu exists.
        if (menu == null) {
            return;
        }

        NewsLayoutOptions nextLayout = getNextLayout();
        // The button shows the icon of the layout a tap would switch to, not the current one.
        menu.getItem(0).setIcon(nextLayout.icon);
        updateMenuColor(menu);
        NewsModule module = (NewsModule)getModule();
        if(module.supportedLayoutOptions.size() <= 1){
            //No icons will be displayed for a single layout
            menu.getItem(0).setVisible(false);
        }
        else {
            menu.getItem(0).setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.news_switch, menu);
        this.menu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.news_switch:
                currentLayout = getNextLayout();
                // Saves the new layout under this module's id so getDefaultLayout can restore it.
                Config.getInstance().setActiveModuleLayout(getModule().getId(), currentLayout.name);
                // Fades the list out over 100 ms, switches layout with a layout animation when the
                // fade ends, then fades back in. The animator keeps its listener, so clearing it
                // on the fade-in stops that animation's end from running setLayout again.
                listView.animate().alpha(0.0F).setDuration(100L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        setLayout(true);
                        listView.animate().alpha(1.0F).setDuration(100L).setListener(null);
                    }
                });
                return true;
            case android.R.id.home:
                finish();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

/*
 * Shows a module's event types in a RecyclerView whose layout the user can cycle through from a
 * menu item. On start the swipe spinner is shown and loadDataFromServer posts the module's filters
 * to the server. The success handler fills EventTypeListAdapter, applies the current layout and
 * logs a success event; the error handler shows a FlashMessage with a retry button and logs a
 * failure event. The chosen layout is saved per module id in Config and read back by
 * getDefaultLayout on the next launch. The menu field is set only once the options menu is built,
 * so each menu update checks it for null first.
 */
package com.albelix.eventTypeList;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.module.EventTypeModule;
import com.albelix.module.NewsModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.GridRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventTypeListActivity extends EventTypeBaseActivity {
    GridRecyclerView listView;
    private Menu menu;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EventTypeListAdapter newsListAdapter;
    private EventTypeModule module;
    private FlashMessage flashMessage;
    EventTypeLayoutOptions currentLayout;
    private int clubId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set ahead of super.onCreate, so the log event type is already in place while the base
        // class runs its own creation.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        clubId = getIntent().getIntExtra("clubId",0);
        setContentView(R.layout.news_list);
        ActionBarUtils.setActionBar(this, true);
        getActiveActionBar().setTitle(getModule().getName());
        updateActionBar();
        listView = (GridRecyclerView) findViewById(R.id.recycler_view);
        currentLayout = getDefaultLayout();
        // The adapter starts with null rows; its getItemCount returns 0 for that, so the list
        // stays empty until the first response arrives.
        this.newsListAdapter = new EventTypeListAdapter(this, null, (EventTypeModule) getModule());
        listView.setAdapter(this.newsListAdapter);
        listView.setHasFixedSize(true);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(true);
            }
        });
        flashMessage = findViewById(R.id.flash_message);

        // Posted so the spinner is switched on once the layout is attached, after which the first
        // load runs.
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
     * Builds a request for the current module id whose body is {"data": {"filter": module
     * filters}}, then fires it. Both callbacks hop to the UI thread, stop the progress wheel at
     * the end whatever happens, and log a success or failure event. Retry buttons call this method
     * again.
     */
    private void loadDataFromServer(final boolean pullRefresh) {
        final ArrayList<Event> currentModuleList = new ArrayList<>();
        JSONArray newsJsonList = new JSONArray();
        final EventTypeModule module = (EventTypeModule) getModule();

        final EventRequest eventRequest = new EventRequest(new SLApiClient.ResultListener<EventRequest>() {
            @Override
            public void onSuccessResponse(SLApiClient request, final EventRequest response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A NullPointerException anywhere in this block skips the remaining steps,
                        // including the event log, but hideProgressWheel below still runs.
                        try {
                            swipeRefreshLayout.setRefreshing(false);
                            newsListAdapter.setData(response.newsList);
                            // Rebuilds the layout manager for the current layout and refreshes the
                            // switch icon before the flash message is cleared.
                            setLayout(false);
                            flashMessage.hide(false);

                            // Runs after setLayout, so these lines decide the final visibility of
                            // the layout switch: shown when rows came back and the module offers
                            // more than one layout, hidden when the list is empty.
                            if (menu != null) {
                                menu.getItem(0).setVisible(((EventTypeModule) getModule()).supportedLayoutOptions.size() > 1);
                                if (response == null || response.newsList.size() == 0) {
                                    menu.getItem(0).setVisible(false);
                                }
                            }
                            if (response == null || response.newsList.size() == 0) {
                                flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                                flashMessage.present();
                            }

                            // The same log sequence is used for failure: set the event type
                            // header, clear sourceId, add details, attach the request with its
                            // success flag, then save before submit.
                            KinesisEventLog eventLog = getEventLogger();
                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_EVENT_TYPE_LIST_SUCCESS.getValue());
                            eventLog.addHeaderParam("sourceId", null);

                            addDetail(null, eventLog, null, null);

                            eventLog.setSLApiDetails(request, true);
                            eventLog.save();
                            eventLog.submit();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        hideProgressWheel(true);
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {


                            // Error code 1007 gets fixed title and description strings from
                            // resources, and its retry turns the spinner back on; the list keeps
                            // whatever rows it already had.
                            if (error.getCode() == 1007) {
                                swipeRefreshLayout.setRefreshing(false);
                                flashMessage.setTitleText(getString(R.string.default_user_authentication_error_title));
                                flashMessage.setSubTitleText(getString(R.string.default_user_authentication_description));
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                    @Override
                                    public void onClicked(FlashMessage message) {
                                        swipeRefreshLayout.setRefreshing(true);
                                        loadDataFromServer(true);
                                        flashMessage.hide(true);
                                    }
                                });
                                flashMessage.present();
                                Log.d("test", "tes");
                            } else {
                                // Any other error clears the list and shows the server's own title
                                // and description, with a retry that shows the progress wheel
                                // instead.
                                newsListAdapter.setData(new ArrayList<Event>());
                                swipeRefreshLayout.setRefreshing(false);
                                flashMessage.setTitleText(error.getTitle());
                                flashMessage.setSubTitleText(error.getDescription());
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                    @Override
                                    public void onClicked(FlashMessage message) {
                                        flashMessage.hide(true);
                                        loadDataFromServer(true);
                                        showProgressWheel();
                                    }
                                });

                                flashMessage.present();


                            }
                            KinesisEventLog eventLog = getEventLogger();
                            eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_EVENT_TYPE_LIST_FAILURE.getValue());
                            eventLog.addHeaderParam("sourceId", null);

                            addDetail(null, eventLog, null, null);

                            eventLog.setSLApiDetails(request, false);
                            eventLog.setApiError(error);
                            eventLog.save();
                            eventLog.submit();
                        } catch (NullPointerException e) {

                        }

                        hideProgressWheel(true);
                    }
                });

            }
        }, getModule().getId());
        // If building the body throws JSONException the request is still fired, without the data
        // parameter.
        try {
            JSONObject data = new JSONObject();
            data.put("filter", new JSONObject(module.getFilters()));
            eventRequest.addBodyParam("data", data);
            Log.d("data", String.valueOf(data));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        eventRequest.fire();


    }


    /**
     * Matches the layout string saved for this module id against each supported option's toString.
     * With nothing saved, or no match, it falls back to the module's defaultLayout.
     */
    private EventTypeLayoutOptions getDefaultLayout() {
        final EventTypeModule module = (EventTypeModule) this.getModule();

        final String cachedLayout = Config.getInstance().getActiveModuleLayout(module.getId());
        if (cachedLayout != null) {
            for (EventTypeLayoutOptions l : module.supportedLayoutOptions) {
                if (l.toString().equals(cachedLayout)) {
                    return l;
                }
            }
        }
        return module.defaultLayout;
    }


    /**
     * Cycles through supportedLayoutOptions and wraps at the end: with [LIST, GRID, CARD] and
     * current CARD, index 2 equals size - 1, so it returns LIST. If the current layout is not in
     * the list, indexOf gives -1, which increments to 0, the first option.
     */
    private EventTypeLayoutOptions getNextLayout() {
        final EventTypeModule module = (EventTypeModule) this.getModule();
        int nextIndex = module.supportedLayoutOptions.indexOf(currentLayout);
        if (nextIndex == module.supportedLayoutOptions.size() - 1) {
            nextIndex = 0;
        } else {
            nextIndex++;
        }
        return module.supportedLayoutOptions.get(nextIndex);
    }

    /**
     * Gives GRID_VIEW two columns and every other layout one. It then pushes the layout id into
     * the adapter so every row is recreated with the matching item view. Any exception is
     * swallowed, leaving the previous layout on screen.
     */
    private void setLayout(boolean animate) {
        int columns = currentLayout == EventTypeLayoutOptions.GRID_VIEW ? 2 : 1;
        try {
            final GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columns);
            listView.setLayoutManager(gridLayoutManager);
            this.newsListAdapter.type = currentLayout.id;
            this.newsListAdapter.notifyDataSetChanged();
            if (animate) {
                listView.scheduleLayoutAnimation();
            }

            setLayoutIcon();
        } catch (Exception ex) {

        }
    }

    /**
     * The menu icon shows the layout a tap will switch to, not the current one. The switch is
     * hidden when the module offers one layout or none.
     */
    private void setLayoutIcon() {
        if (menu == null)
            return;
        final EventTypeLayoutOptions nextLayout = this.getNextLayout();
        menu.getItem(0).setIcon(nextLayout.icon);
        super.updateMenuColor(menu);

        if(((EventTypeModule) getModule()).supportedLayoutOptions.size() <= 1) {
            menu.getItem(0).setVisible(false);
        }else {
            menu.getItem(0).setVisible(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The switch menu is inflated, and the menu field set, only when a default layout exists;
        // otherwise menu stays null and all menu updates are skipped.
        EventTypeLayoutOptions eventLayoutOption = this.getDefaultLayout();
        if (eventLayoutOption != null) {
            getMenuInflater().inflate(R.menu.news_switch, menu);
            this.menu = menu;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.news_switch:
                // The new layout is saved under the module id before the fade, so it is restored
                // on the next launch even if the activity closes mid-animation.
                currentLayout = this.getNextLayout();
                Config.getInstance().setActiveModuleLayout(this.getModule().getId(), currentLayout.name);

                // Fades the list out over 100 ms, swaps the layout with the layout animation, then
                // fades back in; the listener is cleared on the fade-in so its end does not call
                // setLayout again.
                listView.animate().alpha(0f).setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        setLayout(true);
                        listView.animate().alpha(1f).setDuration(100).setListener(null);
                    }
                });
                return true;
            case android.R.id.home:
                // No return here, so after finish the item also reaches the superclass handler.
                finish();
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}

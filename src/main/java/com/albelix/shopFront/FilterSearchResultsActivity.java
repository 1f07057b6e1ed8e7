/*
 * Shows the results of a tag filter search in a vertical list with pull-to-refresh. onCreate reads
 * the selected sections, an optional filter config id and the shopfront id from the intent, wires
 * the views, then posts the first load. loadData builds a GetFilterResultsApi request whose body
 * holds, per section, the ids of the selected items plus their relative tag ids, along with the
 * account id, shopfront id, every non-null intent extra whose key starts with "client_" and the
 * filter config id, then fires it. Both callbacks switch to the UI thread, stop the refresh
 * spinner, update the list or the message panel and submit an event log. The filter button simply
 * finishes, returning to the previous screen.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.FilterSearchResultsAdapter;
import com.albelix.shopFront.api.GetFilterResultsApi;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.parceler.Parcels;

public class FilterSearchResultsActivity extends BaseActivity {

    RecyclerView listView;
    private FilterSearchResultsAdapter playListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    /**
     * Taken from the intent; it becomes both the shopfrontId body field and the sourceId and
     * widget id in the event logs.
     */
    private String collectionId;
    /**
     * Sections unwrapped from the intent parcel; loadData iterates them directly, so they must be
     * present before the first load.
     */
    public ArrayList<TagGroupSection> rows;

    TextView title;
    TextView filter;
    private String tagFilterConfigId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filter_serach_results_activity);
        ActionBarUtils.setActionBar(this,true);
        updateActionBar();
        getActiveActionBar().setTitle("");
        // The parcel comes under a fixed key, and the config id key is separate and may be absent,
        // in which case no filterConfigId is sent.
        this.rows = Parcels.unwrap(getIntent().getParcelableExtra("TagGroupSection_PARCEL_KEY"));
        try {
            this.tagFilterConfigId = getIntent().getStringExtra("TagGroupConfig_PARCEL_KEY");

        } catch (NullPointerException ex) {

        }
        try {
            if (collectionId == null) {
                this.collectionId = getIntent().getStringExtra("detail_view_article_id");
            }
        } catch (NullPointerException ex) {
        }
        title = (TextView) findViewById(R.id.title);
        filter = findViewById(R.id.filter);
        title.setText(getResources().getString(R.string.shopfront_filter_results));
        filter.setText(getResources().getString(R.string.filter_button_label));
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to the screen that launched this one, where the filter can be
                // changed.
                finish();
            }
        });

        listView = (RecyclerView) findViewById(R.id.recycler_view);
        listView.addItemDecoration(new DividerItemDecoration());
        LinearLayoutManager horizontalLayoutmanager = new LinearLayoutManager(this);
        horizontalLayoutmanager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(horizontalLayoutmanager);

        // The adapter starts with no data and is filled by setData when a response arrives.
        playListAdapter = new FilterSearchResultsAdapter(this, null);
        listView.setAdapter(playListAdapter);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        float dp = getResources().getDisplayMetrics().density;
        // Posting defers the first load until the view is attached, so the refresh indicator can
        // be shown while the request runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });

    }

    private void loadData() {
        GetFilterResultsApi getFilterResultsApi = new GetFilterResultsApi(collectionId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient apiClient, Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is treated as a raw list of result rows; null or empty
                        // leads to the no-results message below.
                        ArrayList rows = (ArrayList) response;
                        getActiveActionBar().setTitle("");
                        swipeRefreshLayout.setRefreshing(false);
                        playListAdapter.setData(rows);
                        // Hiding the panel first clears any earlier error before the empty-result
                        // check decides whether to show it again.
                        flashMessage.hide(false);
                        if(rows == null || rows.size() == 0){
                            flashMessage.setTitleText(getString(R.string.search_no_results_title_label));
                            flashMessage.setSubTitleText(getString(R.string.search_no_results_label));
                            flashMessage.hideButton();
                            flashMessage.present();
                        }

                        hideProgressWheel(true);

                        KinesisEventLog eventLog = getEventLogger();

                        // A success event is logged with the collection id as both source and
                        // widget id, plus the API call details.
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId", collectionId);

                        eventLog.addBodyParam("shopfront-widgetId", collectionId);
                        eventLog.setSLApiDetails(apiClient, true);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient apiClient, MFResponseError mfError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(mfError.getTitle());
                        flashMessage.setSubTitleText(mfError.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        // Retry hides the error, issues a fresh request and shows the progress
                        // wheel until one of the callbacks hides it.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadData();
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();

                        hideProgressWheel(true);

                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.setApiError(mfError);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_FAILURE.getValue());
                        eventLog.addHeaderParam("sourceId", collectionId);
                        eventLog.addBodyParam("shopfront-widgetId", collectionId);
                        eventLog.setSLApiDetails(apiClient, false);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });
        // Add filter criteria
        for (TagGroupSection section : rows) {
            // For example, a section with id s1 whose selected item a has relative ids b and c
            // adds s1 with the array a, b, c; ids are appended in order with no removal of
            // duplicates, and sections with nothing selected are left out.
            ArrayList<String> sectionSelectedItems = new ArrayList<>();
            for (TagGroupListItem item : section.items) {
                if (item.isSelected){
                    sectionSelectedItems.add(item.id);
                    for (String id : item.relativeTagIds) {
                        sectionSelectedItems.add(id);
                    }
                }
            }
            if (!sectionSelectedItems.isEmpty()){
                getFilterResultsApi.addBodyParam(section.id, new JSONArray(sectionSelectedItems));
            }
        }

        // Adding account id in body
        String accountId = Config.getCurrentAccountId();
        if(accountId != null){
            getFilterResultsApi.addBodyParam("accountId", accountId);
        }

        // Adding shopFrontID in body.
        if(this.collectionId != null){
            getFilterResultsApi.addBodyParam("shopfrontId", this.collectionId);
        }

        // Adding custom client extras to the request body
        Bundle activityContext = getIntent().getExtras();
        // Extras whose key starts with "client_" are forwarded under their own key, prefix
        // included; null values are skipped.
        if (activityContext != null) {
            for (String key : activityContext.keySet()) {
                if (key.startsWith("client_") && activityContext.get(key) != null) {
                    getFilterResultsApi.addBodyParam(key, activityContext.get(key));
                }
            }
        }

        if (this.tagFilterConfigId != null){
            getFilterResultsApi.addBodyParam("filterConfigId", this.tagFilterConfigId);

        }

        // The request runs asynchronously and reports back only through the listener given above.
        getFilterResultsApi.fire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Casts the base activity's module, so it only works when this screen was opened for a
     * ShopFrontModule.
     */
    public ShopFrontModule getshopFrontModule() {
        return (ShopFrontModule) getModule();
    }

}

/*
 * Loads a shopfront's playlist and shows it in a vertical list with pull-to-refresh. The shopfront
 * id comes from the module when one is attached, falling back to an intent extra. onCreate wires
 * the views, hands the screen width in pixels to the adapter and posts the first load. loadData
 * fires a GetPlayListApi request; its callbacks switch to the UI thread, stop the spinner, fill
 * the list or show a message panel, and submit a success or failure event log. An empty result
 * shows a no-news message with no retry button, while an error offers a retry that runs the
 * request again.
 */
package com.albelix.shopFront;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.PlayListAdapter;
import com.albelix.shopFront.api.GetPlayListApi;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.ServerLogRequest;

import java.util.ArrayList;

public class PlayListActivity extends BaseActivity {

    RecyclerView listView;
    private PlayListAdapter playListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    private String shopFrontId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the event type is already in place while the base class
        // creates the activity.
        this.setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_playlist_activity);
        // The title comes from the module's name only when a module is attached; otherwise the
        // default title stays.
        if (getModule() != null ){
            setTitle(getModule().name);
        }
        ActionBarUtils.setActionBar(this,true);
        updateActionBar();

        // The module's shopfront id wins; the intent extra is read only when that is still null.
        if (getshopFrontModule() != null)
            shopFrontId = getshopFrontModule().getShopFrontId();
        try {
            if (shopFrontId == null)
               shopFrontId = getIntent().getStringExtra("detail_view_article_id");
        } catch (NullPointerException ex) {
        }
        listView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager horizontalLayoutmanager = new LinearLayoutManager(this);
        listView.setLayoutManager(horizontalLayoutmanager);

        // The display width in pixels goes to the adapter, which receives it at construction
        // rather than measuring the list.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        playListAdapter = new PlayListAdapter(this, null,width);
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
        // Posting waits until the view is attached, so the refresh indicator shows during the
        // first request.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
    }

    private void loadData() {
        GetPlayListApi getPlayListApi = new GetPlayListApi(shopFrontId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient apiClient, Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList rows = (ArrayList) response;
                        swipeRefreshLayout.setRefreshing(false);
                        playListAdapter.setData(rows);
                        flashMessage.hide(false);
                        // An empty or null list clears the title and hides the button, so the
                        // panel shows only the no-news text.
                        if (rows == null || rows.size() == 0) {
                            flashMessage.setTitleText("");
                            flashMessage.hideButton();
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }
                        hideProgressWheel(true);
                        // The success event uses the shopfront id as source and as a body field,
                        // along with the API call details.
                        KinesisEventLog eventLog = getEventLogger();

                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId", shopFrontId);
                        eventLog.setSLApiDetails(apiClient, true);
                        eventLog.addBodyParam("shopfrontId", shopFrontId);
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
                        // Retry hides the error, issues a new request and shows the progress wheel
                        // until a callback hides it.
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
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_FAILED.getValue());
                        eventLog.addHeaderParam("sourceId", shopFrontId);
                        eventLog.setSLApiDetails(apiClient, false);
                        eventLog.addBodyParam("shopfrontId", shopFrontId);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }
        });

        // The request is asynchronous; results arrive only through the listener above.
        getPlayListApi.fire();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Casts the base activity's module, so callers must open this screen with a ShopFrontModule or
     * none at all.
     */
    public ShopFrontModule getshopFrontModule() {
        return (ShopFrontModule) getModule();
    }

}

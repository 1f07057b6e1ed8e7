/*
 * Shows one playlist collection as a header block (image, title, subtitle, description) above a
 * vertical list of rows, fetched for a collection id taken from the launching intent. onCreate
 * wires the list, adapter, pull-to-refresh and message view, then posts a first refresh that calls
 * loadData. loadData fires GetPlayListCollectionApi, and its callbacks run on the UI thread to
 * either store the returned header and rows or clear the header and show the error with a retry
 * button. Both paths log an event keyed by the collection id. The header field is the state that
 * updateView reads to decide which header views appear.
 */
package com.albelix.shopFront;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.PlayListViewAllAdapter;
import com.albelix.shopFront.api.GetPlayListCollectionApi;
import com.albelix.shopFront.modal.PlayListHeader;
import com.albelix.shopFront.modal.PlayListSection;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

public class PlayListViewAllActivity extends BaseActivity {

    /**
     * Sent to the API as the collection to load and logged as both sourceId and
     * shopfront-widgetId; null if the intent lacks the extra.
     */
    private String collectionId;
    /**
     * Written by the success callback and set to null by the error callback; updateView hides
     * every header view while it is null.
     */
    private PlayListHeader header;
    private PlayListViewAllAdapter playListAdapter;
    private FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mf_playlist_viewall_activity);
        ActionBarUtils.setActionBar(this,true);
        updateActionBar();
        getActiveActionBar().setTitle("");


        if (collectionId == null) {
            try {
                // If the extra is missing, collectionId stays null and loadData still fires with
                // it.
                collectionId = getIntent().getStringExtra("detail_view_article_id");
            } catch (NullPointerException e) {
              
            }
        }

        // Set up the playlist list view
        listView = (RecyclerView) findViewById(R.id.recycler_view);
        listView.addItemDecoration(new DividerItemDecoration());

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(mLayoutManager);

        // The adapter starts with no data and is only filled by setData in the success callback.
        playListAdapter = new PlayListViewAllAdapter(this,null);
        listView.setAdapter(playListAdapter);

        // Swipe Refresh
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);

        // A pull reruns the whole request; both callbacks stop the indicator, so a request that
        // never answers leaves it spinning.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });

        // Custom "No Results" display view
        flashMessage = findViewById(R.id.flash_message);

        // Start the refresh "swipe" indicator and run the loadData() method
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                // Posted to the view's message queue, so the indicator and the first load run
                // after onCreate has returned.
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });

        float density = getResources().getDisplayMetrics().density;
    }


    /**
     * Builds a new API client on every call, so a pull or retry during a running load fires a
     * second request and whichever answers last sets the view.
     */
    private void loadData(){

        GetPlayListCollectionApi apiClient = new GetPlayListCollectionApi(collectionId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient SLApiClient, Object result) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is cast to PlayListSection, and its header feeds both the
                        // action bar title and the header block.
                        PlayListSection data =(PlayListSection) result;
                        getActiveActionBar().setTitle(data.header.title);
                        header=data.header;
                        // Stop the swipe refresh indicator
                        swipeRefreshLayout.setRefreshing(false);
                        // The adapter receives the data before updateView, and header is assigned
                        // before updateView runs, so the block shows this response's header.
                        playListAdapter.setData(data);
                        updateView();
                        // Any earlier error message is hidden first; it is shown again below only
                        // as the empty-list notice.
                        flashMessage.hide(false);
                        // Zero rows present a subtitle-only notice with no button instead of an
                        // empty list.
                        if (data == null  || data.rows.size() == 0) {
                            // Set up the custom message view
                            flashMessage.setTitleText("");
                            flashMessage.hideButton();
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }
                        hideProgressWheel(true);
                        // Success event: event type, sourceId header and widget id body, API
                        // details flagged true, then saved and submitted in that order.
                        KinesisEventLog event = getEventLogger();
                        event.addHeaderParam(
                                "eventType",
                                KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_SUCCESS.getValue()
                        );

                        event.addHeaderParam("sourceId",collectionId);
                        event.addBodyParam("shopfront-widgetId", collectionId);
                        event.setSLApiDetails(SLApiClient,true);
                        event.save();
                        event.submit();
                    }
                });

            }

            @Override
            public void onErrorResponse(final SLApiClient SLApiClient, final MFResponseError error) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing the header makes updateView hide the image, title, subtitle and
                        // description after a failure.
                        header=null;
                        updateView();
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));

                        // The retry listener is replaced on each failure; it hides the message,
                        // reruns loadData and shows the progress wheel.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage view) {
                                flashMessage.hide(true);
                                loadData();
                                showProgressWheel();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);

                        KinesisEventLog event = getEventLogger();
                        // Failure event mirrors the success event but carries the API error and
                        // flags the API details false.
                        event.setApiError(error);
                        event.addHeaderParam(
                                "eventType",
                                KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_FAILURE.getValue()
                        );
                        event.addHeaderParam("sourceId",collectionId);
                        event.addBodyParam("shopfront-widgetId", collectionId);
                        event.setSLApiDetails(SLApiClient,false);
                        event.save();
                        // submit event
                        event.submit();
                    }
                });

            }
        });

        // Pass client_ extras of the activity on as query parameters
        Bundle extras = getIntent().getExtras();
        // Only extras whose key starts with client_ and whose value is non-null are forwarded,
        // keeping the prefix, e.g. extra client_sort = "new" becomes query parameter client_sort =
        // "new".
        if(extras != null) {
            for (String customKey : extras.keySet()) {
                if (customKey.startsWith("client_") && extras.get(customKey) != null) {
                    apiClient.addQueryParam(customKey, extras.get(customKey));
                }
            }
        }


        apiClient.fire();

    }

    /**
     * Sizes the header image to full width and 0.56 of the screen width in height, e.g. 1080 px
     * wide gives (int) 604.8 = 604 px, then shows each header view only when header and that field
     * are non-null and non-empty.
     */
    private void updateView(){

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;

        final ImageView imageView = (ImageView) findViewById(R.id.mf_palyitem_image);
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenWidth * 0.56));

        if(imageView!=null)
        imageView.setLayoutParams(parms);

            // The image is shown only when the URL string is longer than five characters;
            // otherwise it is hidden.
            if (header!=null&&header.image!=null&&header.image.length()>5){
                imageView.setVisibility(View.VISIBLE);
                Uri imgUri= Uri.parse(header.image);
                // Skips the Glide load once the activity is finishing or destroyed.
                if (!isFinishing() && !isDestroyed()) {
                    // Loads a raw Bitmap through a CustomTarget and sets it on the ImageView
                    // itself when ready.
                    Glide.with(this).asBitmap().load(imgUri)
                            .into(new CustomTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // Set the loaded bitmap to the ImageView
                                    if (imageView != null) {
                                        imageView.setImageBitmap(resource);
                                    }
                                }

                                // Nothing is cleared here, so the last bitmap stays in the
                                // ImageView.
                                @Override
                                public void onLoadCleared(@Nullable Drawable placeholder) {
                                }
                            });
                }
            }else{
                imageView.setVisibility(View.GONE);
            }

        TextView title=findViewById(R.id.mf_playitem_title);
            if (header!=null&&header.title!=null&&header.title.length()>0){
                title.setVisibility(View.VISIBLE);
                title.setText(header.title);
            }
            else{
                title.setVisibility(View.GONE);
            }
        TextView subtitle=findViewById(R.id.sub_view);
            if ( header!=null&&header.subTitle!=null&&header.subTitle.length()>0){
                subtitle.setVisibility(View.VISIBLE);
                subtitle.setText(header.subTitle);
            }
            else{
                subtitle.setVisibility(View.GONE);
            }
        TextView description=findViewById(R.id.description_view);
            if (header!=null&&header.description!=null&&header.description.length()>0){
                description.setVisibility(View.VISIBLE);
                description.setText(header.description);
            }
            else{
                description.setVisibility(View.GONE);
            }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    public ShopFrontModule getshopFrontModule(){
        return (ShopFrontModule) getModule();
    }
}

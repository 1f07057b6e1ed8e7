/*
 * Shows a tag's detail screen: a header with image, title, subtitle and description, a list of
 * items below it, and a filter button. On start it reads the tag, shop front and filter-config ids
 * from the intent extras and starts the first load through the swipe-refresh layout. loadData
 * picks between two requests: the tag-info request while no filter sections are stored, and the
 * filter-results request once applyFilter has stored them. Each callback moves to the UI thread,
 * updates the shared tagInfo, the adapter and the flash message, and logs a success or failure
 * event. The filter selections in rows are handed to the filter sheet and drive both the button
 * styling and the filter request body.
 */
package com.albelix.shopFront;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.extend.MFRobotoTextView;
import com.albelix.factorgym.R;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.TagListAdapter;
import com.albelix.shopFront.api.GetFilterResultsApi;
import com.albelix.shopFront.api.GetTagInfo;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagInfo;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.views.DividerItemDecoration;

import java.util.ArrayList;
import java.util.Set;

import org.json.JSONArray;

public class TagListActivity extends BaseActivity {
    /**
     * Set by the tag-info request; stays null until that request succeeds, and is cleared again
     * when it fails. While it is null the filter button is hidden and its click does nothing.
     */
    private TagInfo tagInfo;
    private String tagId;
    private String collectionId;

    private FlashMessage flashMessage;
    RecyclerView listView;
    TextView title;


    public static final String SHOPFRONT__ID = "shopFrontId";
    public static final String FILTER_CONFIG_ID = "filterConfigId";


    private TagListAdapter playListAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    MFRobotoTextView filter;
    /**
     * Filter sections with their per-item selection flags. Null until applyFilter stores a list,
     * and loadData uses that null check to choose which request to send.
     */
    public ArrayList<TagGroupSection> rows;
    /**
     * Optional filter-config id from the intent; when present it is sent with both the tag-info
     * and the filter-results requests.
     */
    public String tagFilterConfigId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_list_activity);
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        getActiveActionBar().setTitle("");

        // All three ids come from intent extras and may stay null if the extra is absent; later
        // code checks collectionId and tagFilterConfigId for null before using them.
        if (tagId == null) {
            try {
                this.tagId = getIntent().getStringExtra("detail_view_article_id");
            } catch (NullPointerException ex) {
                //ignore
            }
        }
        if (collectionId == null) {
            try {
                this.collectionId = getIntent().getStringExtra(SHOPFRONT__ID);
            } catch (NullPointerException ex){
                //ignore
            }
        }
        if (tagFilterConfigId == null) {
            try {
                tagFilterConfigId = getIntent().getStringExtra(FILTER_CONFIG_ID);
            } catch (NullPointerException ex) {
                //ignore
            }
        }


        // Captured as final so the click listener below can hand it to the filter sheet.
        final ShopFrontModule module = getshopFrontModule();

        filter = (MFRobotoTextView)findViewById(R.id.filter);
        filter.setText(getResources().getString(R.string.filter_button_label));
        filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet needs the loaded tagInfo, so taps before the first successful load, or
                // after a failed one, are ignored.
                if (tagInfo != null) {
                    FilterBottomSheetFragment filterBottomSheetFragment = new FilterBottomSheetFragment();
                    filterBottomSheetFragment.tagInfo = tagInfo;
                    // A missing shop front id is passed as an empty string rather than null.
                    filterBottomSheetFragment.shopfrontId = (collectionId != null) ? collectionId : "";
                    filterBottomSheetFragment.module = module;
                    filterBottomSheetFragment.rows = rows;
                    filterBottomSheetFragment.setCancelable(false);
                    filterBottomSheetFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle);
                    filterBottomSheetFragment.show(getSupportFragmentManager(), filterBottomSheetFragment.getTag());
                }
            }
        });

        listView = (RecyclerView)findViewById(R.id.recycler_view);
        listView.addItemDecoration(new DividerItemDecoration());

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        listView.setLayoutManager(linearLayoutManager);


        // Starts with no data; the adapter is filled by setData in the request callbacks.
        playListAdapter = new TagListAdapter(this, null);

        listView.setAdapter(playListAdapter);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);

        // Posting defers the spinner and first load until the layout is attached, so the refresh
        // indicator actually shows while the first request runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
        float density = TagListActivity.this.getResources().getDisplayMetrics().density;
    }
    /**
     * Sends the plain tag-info request until a filter list has been applied; after that,
     * pull-to-refresh and retry re-run the filtered request with the stored selections.
     */
    private void loadData()
    {
        if (rows == null) {
            loadTagInfoData();
        } else {
            loadFilterData();
        }
    }
    /**
     * Builds the tag-info request for tagId with query parameters; the callbacks run on a network
     * thread, so all view work is posted to the UI thread.
     */
    private void loadTagInfoData() {
        GetTagInfo api = new GetTagInfo(this.tagId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient request, final Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored before updateView because updateView reads tagInfo to decide
                        // which header views and whether the filter button are visible.
                        tagInfo = (TagInfo) response;
                        updateView();
                        getActiveActionBar().setTitle(tagInfo != null && tagInfo.title != null ? tagInfo.title : "");
                        swipeRefreshLayout.setRefreshing(false);
                        // The flash message is hidden first and only re-presented when there are
                        // no items, so an error or empty message from an earlier load does not
                        // linger over new results.
                        playListAdapter.setData(tagInfo.items);
                        flashMessage.hide(false);
                        if (tagInfo.items == null || tagInfo.items.size() == 0) {
                            flashMessage.setTitleText(getString(R.string.search_no_results_title_label));
                            flashMessage.setSubTitleText(getString(R.string.search_no_results_label));
                            flashMessage.hideButton();
                            flashMessage.present();
                        }
                        TagListActivity.this.hideProgressWheel(true);
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_TAG_DETAIL_LOAD_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId", tagId);
                        eventLog.addBodyParam("shopfront-widgetId", collectionId);
                        eventLog.addBodyParam("tagId", tagId);
                        eventLog.setSLApiDetails(request, true);
                        eventLog.save();
                        eventLog.submit();
                    }
                });

            }

            // On failure the header is cleared and an error with a retry button is shown; retry
            // calls loadData, so it repeats whichever request rows currently selects.
            @Override
            public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        // Clearing tagInfo makes updateView hide the header and the filter button,
                        // and blocks the filter sheet until a later load succeeds.
                        tagInfo =null;
                        updateView();
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadData();
                                TagListActivity.this.showProgressWheel();
                            }
                        });
                        flashMessage.present();
                        TagListActivity.this.hideProgressWheel(true);
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_TAG_DETAIL_LOAD_FAILED.getValue());
                        eventLog.addHeaderParam("sourceId", tagId);
                        eventLog.addBodyParam("shopfront-widgetId", collectionId);
                        eventLog.addBodyParam("tagId", tagId);
                        eventLog.setSLApiDetails(request, false);
                        eventLog.save();
                        eventLog.submit();

                    }
                });

            }
        });

        // Query parameters are added only when present: the account id, the filter-config id, and
        // any intent extra whose key starts with "client_" and has a non-null value.
        String accountId = Config.getCurrentAccountId();
        if(accountId != null)
        {
            api.addQueryParam("accountId", accountId);
        }
        if (tagFilterConfigId != null) {
            api.addQueryParam(FILTER_CONFIG_ID, tagFilterConfigId);
        }

        Bundle bundle = getIntent().getExtras();
        if(bundle!= null){
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                // For example, an extra "client_region" is forwarded under that same key; extras
                // without the prefix, or with null values, are left out.
                if(key.startsWith("client_")&& !(bundle.get(key)==null))
                    api.addQueryParam(key,bundle.get(key));
            }
        }
        api.fire();
    }
    /**
     * Sends the selected filters for the shop front collectionId in the request body and replaces
     * the listed items with the results; it uses tagInfo, so it expects the tag-info request to
     * have succeeded first.
     */
    private void loadFilterData() {
        GetFilterResultsApi api = new GetFilterResultsApi(collectionId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(final SLApiClient request, final Object response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is treated as the new item list; it replaces tagInfo.items
                        // so the loaded tag now holds the filtered items.
                        ArrayList tempitems = (ArrayList) response;
                        swipeRefreshLayout.setRefreshing(false);
                        tagInfo.items  = tempitems;
                        playListAdapter.setData(tempitems);
                        flashMessage.hide(false);
                        if (tempitems == null || tempitems.size() == 0 ) {
                            flashMessage.setTitleText(getString(R.string.search_no_results_title_label));
                            flashMessage.setSubTitleText(getString(R.string.search_no_results_label));
                            flashMessage.hideButton();
                            flashMessage.present();
                        }
                        TagListActivity.this.hideProgressWheel(true);
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId", collectionId);
                        eventLog.addBodyParam("shopfront-widgetId", collectionId);
                        eventLog.setSLApiDetails(request, true);
                        eventLog.save();
                        eventLog.submit();
                    }
                });


            }


            // Unlike the tag-info error path, tagInfo and the header are kept, so the filter
            // button stays usable after a failed filter request.
            @Override
            public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadData();
                                TagListActivity.this.showProgressWheel();
                            }
                        });
                        flashMessage.present();
                        TagListActivity.this.hideProgressWheel(true);
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_WIDGET_LIST_FAILURE.getValue());
                        eventLog.addHeaderParam("sourceId", collectionId);
                        eventLog.addBodyParam("shopfront-widgetId", collectionId);
                        eventLog.setSLApiDetails(request, false);
                        eventLog.save();
                        eventLog.submit();

                    }
                });

            }
        });
        // Each section with at least one selected item becomes one body entry keyed by the section
        // id. For example, section "color" with item "red" selected, whose relativeTagIds are
        // ["crimson"], gives "color": ["red","crimson"].
        if (rows !=null) {
            for (TagGroupSection section:rows) {
                ArrayList<String> filterIds = new ArrayList<String>();
                for (TagGroupListItem item: section.items) {
                    if (item.isSelected) {
                        filterIds.add(item.id);
                        for (String relativeTagId : item.relativeTagIds) {
                            filterIds.add(relativeTagId);
                        }
                    }
                }
                // Sections with nothing selected are left out of the body rather than sent as
                // empty arrays.
                if (!filterIds.isEmpty()) {
                    api.addBodyParam(section.id, new JSONArray(filterIds));
                }

            }
        }

        // Forwards the same "client_" intent extras as the tag-info request, here as body
        // parameters instead of query parameters.
        Bundle bundle = getIntent().getExtras();
        if(bundle!= null){
            Set<String> keys = bundle.keySet();
            for (String key : keys) {
                if(key.startsWith("client_")&& !(bundle.get(key)==null))
                    api.addBodyParam(key,bundle.get(key));
            }
        }

        // The current tag is also sent as a one-item array under its own tag group id, but only
        // when both ids are non-empty.
        if (tagInfo != null && tagInfo.tagGroupId != null && tagInfo.id != null) {
            if ((tagInfo.tagGroupId.length() > 0) && (tagInfo.id.length() > 0)) {
                ArrayList<String> filterIds = new ArrayList<String>();
                filterIds.add(tagInfo.id);

                api.addBodyParam(tagInfo.tagGroupId, new JSONArray(filterIds));
            }
        }
        String accountId = Config.getCurrentAccountId();
        if(accountId != null) {
            api.addBodyParam("accountId", accountId);
        }
        if (tagFilterConfigId != null) {
            api.addBodyParam(FILTER_CONFIG_ID, tagFilterConfigId);
        }
        api.fire();
    }

    /**
     * Returns true as soon as any item in any section is selected; a null rows list counts as no
     * filter.
     */
    private boolean filterApplied() {

        if (rows == null) {
            return false;
        }

        boolean isApplied = false;
        for (TagGroupSection section: rows) {
            for (TagGroupListItem item: section.items) {
                if (item.isSelected){
                    isApplied = true;
                    // This leaves only the inner loop; the remaining sections are still scanned,
                    // but the result cannot change back to false.
                    break;
                }
            }
        }
        return isApplied;
    }

    /**
     * Uses the filled style with white text and icons when any filter is selected, and the
     * bordered style with tinted text and icons otherwise.
     */
    public void updateFilterButton() {
        if (filterApplied()) {
            filter.setTextColor(Color.WHITE);
            filter.setBackground(getDrawable(R.drawable.filter_button_bg));
            // The compound drawables are tinted with SRC_IN so their shape stays and only their
            // color changes to match the text.
            for (Drawable drawable : filter.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(filter.getContext(), R.color.white), PorterDuff.Mode.SRC_IN));
                }
            }
        } else {
            filter.setTextColor(getResources().getColor(R.color.ios_tint));
            filter.setBackground(getDrawable(R.drawable.filter_button_border_bg));
            for (Drawable drawable : filter.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(filter.getContext(), R.color.ios_tint), PorterDuff.Mode.SRC_IN));
                }
            }
        }
        // Setting a background can replace a view's padding with the drawable's own, so padding is
        // applied again afterwards. At a density of 2.0 this gives 6 px top and bottom and 16 px
        // left and right.
        float density = TagListActivity.this.getResources().getDisplayMetrics().density;
        int pad51 =  (int)(3 * density);
        int pad52 =  (int)(8 * density);
        filter.setPadding(pad52,pad51,pad52,pad51);
    }

    /**
     * Refreshes the header from tagInfo: each part is shown only when its value is non-empty and
     * hidden otherwise, and the filter button is hidden while tagInfo is null.
     */
    public void updateView() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        ImageView imageView = (ImageView)findViewById(R.id.mf_palyitem_image);
        // The header image height is 56% of the screen width; for example, a width of 1080 px
        // gives (int)604.8 = 604 px.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((ViewGroup.LayoutParams.MATCH_PARENT),(int)(width*0.56));
        if (imageView!=null){
            imageView.setLayoutParams(p);
        }
        // An image string of five characters or fewer is treated as no image and the image view is
        // hidden.
        if (tagInfo != null && tagInfo.image != null && tagInfo.image.length() > 5 ) {
            imageView.setVisibility(View.VISIBLE);
            Uri uri = Uri.parse(tagInfo.image);
            // Glide rejects requests bound to a destroyed activity, so the load is skipped once
            // the activity is finishing or destroyed, for example when a response arrives after
            // the user has left.
            if (!isFinishing() && !isDestroyed())
            Glide.with(this).asBitmap().load(uri).into(new CustomTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                    if (imageView != null)
                        imageView.setImageBitmap(resource);
                }

                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }


            });

        } else {
            imageView.setVisibility(View.GONE);
        }
        TextView title = (TextView)findViewById(R.id.mf_playitem_title);
        if ( tagInfo != null && tagInfo.title != null && tagInfo.title.length() > 0 ) {
            title.setVisibility(View.VISIBLE);
            title.setText(tagInfo.title);


        }
        else
        {
            title.setVisibility(View.GONE);
        }

        TextView subTitle = (TextView)findViewById(R.id.sub_view);
        if (tagInfo != null && tagInfo.subTitle != null && tagInfo.subTitle.length()>0 ) {
            subTitle.setVisibility(View.VISIBLE);
            subTitle.setText(tagInfo.subTitle);
        }
        else
        {
            subTitle.setVisibility(View.GONE);
        }
        TextView description = (TextView)findViewById(R.id.description_view);
        if (tagInfo != null && tagInfo.description != null && tagInfo.description.length()>0) {
            description.setVisibility(View.VISIBLE);
            description.setText(tagInfo.description);
        } else {
            description.setVisibility(View.GONE);
        }
        // Hiding the button while tagInfo is null matches the click handler, which needs tagInfo
        // to open the sheet.
        filter.setVisibility(tagInfo == null? View.GONE:View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Casts the base activity's module to the shop front type; this module is handed to the filter
     * sheet.
     */
    public ShopFrontModule getshopFrontModule() {
        return (ShopFrontModule) getModule();
    }

    /**
     * Stores the selected filter sections, restyles the button and reloads. A non-null list sends
     * the filtered request, while null falls back to the tag-info request.
     */
    public void applyFilter(ArrayList<TagGroupSection> selectedRows) {

        this.rows = selectedRows;
        updateFilterButton();
        showProgressWheel();
        loadData();
    }

}

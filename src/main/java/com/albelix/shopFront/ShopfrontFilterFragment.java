/*
 * Loads a shop front's tag groups from the server into a selectable list, then asks the server how
 * many results the chosen tags match and opens a results screen for them. The view callbacks start
 * loadData, which fills the adapter, stores the filter config id and reports it through the
 * callback. loadCount reads the adapter's selected items, plus any fixed tagInfo tag, config id
 * and account id, into a count request. It then hands the count to the callback and the go button.
 * The fields count, tagFilterConfigId, needGoButton, tagInfo and callBack are shared by these
 * steps.
 */
package com.albelix.shopFront;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.extend.ActivityBaseFragment;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.module.Module;
import com.albelix.module.ShopFrontModule;
import com.albelix.myfitapplib.App;
import com.albelix.shopFront.adapter.ShopFrontFilterAdapter;
import com.albelix.shopFront.api.GetFilterListApi;
import com.albelix.shopFront.api.GetFilterResultsCountApi;
import com.albelix.shopFront.modal.TagGroupListItem;
import com.albelix.shopFront.modal.TagGroupSection;
import com.albelix.shopFront.modal.TagInfo;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.parceler.Parcels;

public class ShopfrontFilterFragment extends ActivityBaseFragment {
    RecyclerView listView;
    ArrayList<TagGroupSection> rows;
    ShopFrontFilterAdapter adapter;
    SwipeRefreshLayout swipeRefreshLayout;
    private TabLayout mSlidingTabLayout;
    FlashMessage flashMessage;
    String shopFrontId;
    TagInfo tagInfo;
    RelativeLayout goButton;
    TextView goButtonTitle;
    ProgressBar goButtonLoader;
    /**
     * Set to true by pageDidLoad; the shown code never reads it.
     */
    boolean isVisible = false;

    /**
     * Filled from the list response, then sent with each count request, passed to the callback and
     * put on the intent for the results activity.
     */
    public String tagFilterConfigId;

    /**
     * When false, the go button stays hidden and the options menu is not inflated; it defaults to
     * false here.
     */
    boolean needGoButton = false;
    /**
     * Optional listener; every call to it is null-checked, so the fragment also works with none
     * attached.
     */
    ShopfrontFilterCountCallBack callBack;

    /**
     * Last match count from the server, or 0 after a failed request; goButtonSetVisibilty picks
     * the button title from it.
     */
    int count = 0;

    /**
     * The module is wrapped as a ShopFrontModule parcel, and the home screen id is stored under
     * the key that onCreateView reads back as shopFrontId.
     */
    static ShopfrontFilterFragment newInstance(Module module, String homeScreenId) {
        ShopfrontFilterFragment f = new ShopfrontFilterFragment();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,
                module));
        args.putString("ModelHomeScreen_PARCEL_KEY", homeScreenId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View fragment_view = inflater.inflate(R.layout.shopfront_filterlist, container, false);
        setHasOptionsMenu(true);

        // Assumes the fragment was built by newInstance; with no arguments getArguments returns
        // null and this throws.
        shopFrontId = getArguments().getString("ModelHomeScreen_PARCEL_KEY");
        listView = (RecyclerView)fragment_view.findViewById(R.id.recycler_view);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(layoutManager);

        // The screen width in pixels is handed to the adapter along with the rows and this
        // fragment.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int screenWidth = displaymetrics.widthPixels;
        adapter = new ShopFrontFilterAdapter(getActivity(), rows, screenWidth, this);
        listView.setAdapter(adapter);

        swipeRefreshLayout = (SwipeRefreshLayout)fragment_view.findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        // Pull-to-refresh is enabled only while rows is null, and the listener below also loads
        // only in that case.
        swipeRefreshLayout.setEnabled(rows !=null ? false:true);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (rows == null) {
                    loadData();
                }
            }
        });

        goButton = (RelativeLayout) fragment_view.findViewById(R.id.mf_go_button);
        goButtonTitle = fragment_view.findViewById(R.id.goButtonTitle);
        goButtonLoader = fragment_view.findViewById(R.id.goButtonLoader);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The results activity gets the adapter's current query data as a parcelled list,
                // the filter config id, and the shop front id under the article id key.
                Intent  intent = new Intent(fragment_view.getContext(), FilterSearchResultsActivity.class);
                intent.putExtra("TagGroupSection_PARCEL_KEY",Parcels
                        .wrap(ArrayList.class, adapter.getQueryData()));
                intent.putExtra("TagGroupConfig_PARCEL_KEY",tagFilterConfigId);
                intent.putExtra("detail_view_article_id", shopFrontId);
                fragment_view.getContext().startActivity(intent);
            }
        });

        float bottom = getResources().getDisplayMetrics().density;

        return  fragment_view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        flashMessage = (FlashMessage) view.findViewById(R.id.flash_message);
        // Posting defers the work until the view is attached, so the refresh spinner can show;
        // data loads only when rows is still null.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                if (rows == null) {
                    swipeRefreshLayout.setRefreshing(true);
                    loadData();
                }
            }
        });
    }

    @Override
    public void pageDidLoad() {
        this.isVisible = true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible, it reloads when the bus reports that an update is needed. A
        // NullPointerException, such as one from a view not yet created, is swallowed.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            //Refresh data only when moving to this page
            try {
                if(GSBus.getInstance().isNeedToUpdateBookingsList()) {
                    loadData();
                    swipeRefreshLayout.setRefreshing(true);
                }
            } catch (NullPointerException ignored) {
            }
        }
    }

    public ShopFrontModule getModule() {
        return (ShopFrontModule) super.getModule();
    }

    /**
     * Hands the adapter's current query data to the callback without any network call.
     */
    public void applyFilterData() {
        if (callBack != null) {
            callBack.applyFilter(adapter.getQueryData());
        }
    }

    /**
     * Marks the callback as loading, builds the count request from the current selection and fires
     * it. Both response paths clear the go button loader, refresh the button, report the count and
     * end the loading state on the UI thread.
     */
    public void loadCount() {

        if (callBack != null) {
            callBack.isLoading(true);
        }
        GetFilterResultsCountApi api = new GetFilterResultsCountApi(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient sender, Object result) {

                // If the fragment has lost its activity, the response is dropped before any UI
                // work.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // The result is unboxed as an Integer count.
                        count = (int)result;
                        if (callBack != null) {
                            callBack.filterCount(count);
                        }
                        showGoButtonLoader(false);
                        goButtonSetVisibilty();
                        if (callBack != null) {
                            callBack.isLoading(false);
                        }
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient sender, MFResponseError error) {

                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        // A failed count request is treated as zero matches, so the button shows
                        // the no-results label.
                        count = 0;
                        if (callBack != null) {
                            callBack.filterCount(count);
                        }
                        showGoButtonLoader(false);
                        goButtonSetVisibilty();
                        if (callBack != null) {
                            callBack.isLoading(false);
                        }
                    }
                });

            }
        });

        // Each section with a selection adds one body param, keyed by the section id, holding the
        // selected item ids, each followed by its relativeTagIds. For example, section s1 with
        // item a selected (relatives [b]) and item c unselected sends s1 as ["a","b"]. Sections
        // with nothing selected are left out.
        for(TagGroupSection item:adapter.getQueryData()) {

            ArrayList<String> selectedTags = new ArrayList<String>();
            for(TagGroupListItem records:item.items) {

                if (records.isSelected) {
                    selectedTags.add(records.id);

                    for(String relativeTagId:records.relativeTagIds) {
                        selectedTags.add(relativeTagId);
                    }
                }
            }
            if (!selectedTags.isEmpty()) {
                api.addBodyParam(item.id, new JSONArray(selectedTags));
            }
        }

        if (tagFilterConfigId != null) {
            api.addBodyParam("filterConfigId", tagFilterConfigId);
        }

        // A fixed tag is sent as its own group with a single id, but only when both its group id
        // and id are non-null and non-empty.
        if (tagInfo != null) {
            if (tagInfo.tagGroupId != null && tagInfo.id != null) {

                if (tagInfo.tagGroupId.length() > 0 && tagInfo.id.length() > 0) {
                    ArrayList<String> idss = new ArrayList<>();
                    idss.add(tagInfo.id);
                    api.addBodyParam(tagInfo.tagGroupId, new JSONArray(idss));
                }
            }
        }

        String accountId = Config.getCurrentAccountId();
        if (accountId != null) {
            api.addBodyParam("accountId", accountId);
        }

        // The title is cleared and the loader shown before firing; both response handlers hide the
        // loader and set a new title.
        goButtonTitle.setText("");
        showGoButtonLoader(true);
        api.fire();
    }

    /**
     * Fetches the tag groups for shopFrontId and, on the UI thread, fills the adapter or shows an
     * error with a retry button. It logs a success or failure event in either case.
     */
    final void loadData() {

        GetFilterListApi api = new GetFilterListApi(shopFrontId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient sender, Object result) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        // The stored config id is replaced only when the response carries one;
                        // otherwise the earlier value is kept.
                        if(((GetFilterListApi)sender).tagFilterConfigId != null) {
                            tagFilterConfigId = ((GetFilterListApi)sender).tagFilterConfigId;
                            if (callBack != null) {
                                callBack.filterConfigId(tagFilterConfigId);
                            }
                        }

                        ArrayList<TagGroupSection> data = (ArrayList<TagGroupSection>)result;

                        swipeRefreshLayout.setRefreshing(false);

                        // The group that tagInfo already fixes is removed, matching ids
                        // case-insensitively, so it cannot be chosen again in the list.
                        if (tagInfo != null) {
                          data.removeIf(item -> item.id.equalsIgnoreCase(tagInfo.tagGroupId));
                        }

                        adapter.setData(data);
                        // After a fresh list the button is re-evaluated; with no selections yet,
                        // it stays hidden.
                        if (needGoButton) {
                            goButtonSetVisibilty();
                        }

                        // The message is hidden first and shown again only with the empty-list
                        // text when no groups came back.
                        flashMessage.hide(false);

                        if(data == null || data.size() == 0)
                        {
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }

                        hideProgressWheel(true);

                        // The success event carries the shop front id both as the header sourceId
                        // and as a body param.
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType",
                                KinesisEventLog.ServerLogEventType
                                        .MF_SHOPFRONT_LOAD_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId", shopFrontId);
                        eventLog.setSLApiDetails(sender, true);
                        eventLog.addBodyParam("shopfrontId", shopFrontId);
                        eventLog.save();
                        eventLog.submit();
                    }
                });
            }

            @Override
            public void onErrorResponse(SLApiClient sender, MFResponseError error) {

                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);

                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        // Retry hides the message and calls loadData again; the refresh spinner is
                        // not restarted here.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadData();
                            }
                        });
                        flashMessage.present();
                        hideProgressWheel(true);

                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType",
                                KinesisEventLog.ServerLogEventType
                                        .MF_SHOPFRONT_LOAD_FAILED.getValue());
                        eventLog.addHeaderParam("sourceId", shopFrontId);
                        eventLog.setSLApiDetails(sender, false);
                        eventLog.addBodyParam("shopfrontId", shopFrontId);
                        eventLog.save();
                        eventLog.submit();

                    }
                });
            }
        });
        api.fire();
    }

    /**
     * Clears the adapter's selections; it does not request a new count.
     */
    public void clearAll() {
        adapter.resetData();
    }

    private void showGoButtonLoader(boolean show) {
        goButtonLoader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the button only when needGoButton is set and at least one item in any section is
     * selected. The break ends only the inner loop, which is enough since hasFilters stays true.
     * The title uses the plural string when count is above 1, the singular when it is exactly 1,
     * and the no-results label for 0.
     */
    public void goButtonSetVisibilty() {

        if (!needGoButton) {
            goButton.setVisibility(View.GONE);
            return;
        }

        boolean hasFilters = false;
        for(TagGroupSection item:adapter.getQueryData()) {
            for(TagGroupListItem records:item.items) {
                if (records.isSelected) {
                    hasFilters = true;
                    break;
                }
            }
        }
        goButton.setVisibility(hasFilters ? View.VISIBLE : View.GONE);
        if (count > 0) {
            // For example, count 3 selects found_n_items and formats it with 3.
            String title = String.format(App.instance().getString(count > 1 ? R.string.found_n_items : R.string.found_n_item),count);
            goButtonTitle.setText(title);
        } else {
            goButtonTitle.setText(App.instance().getString(R.string.search_no_results_title_label));
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Without the go button, no filter menu or title is added.
        if (!needGoButton)
            return;

        setTitle(getModule().getName());
        getActivity().getMenuInflater().inflate(R.menu.shopfront_filter_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Clear all resets the selections, then the event still goes to the superclass, whose
        // result is returned.
        if (item.getItemId() == R.id.clearAll) {
            clearAll();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void userDidClickOnLoginButton() {
    }

    /**
     * Receives filter events. applyFilter gets the query data, filterCount gets the count or 0 on
     * error, filterConfigId follows each list load that returns an id, and isLoading brackets
     * every count request that gets a response.
     */
    public interface ShopfrontFilterCountCallBack {
        public void applyFilter(ArrayList<TagGroupSection> data);
        public void filterCount(int count);
        public void filterConfigId(String tagFilterConfigId);
        public void isLoading(boolean state);
    }
}

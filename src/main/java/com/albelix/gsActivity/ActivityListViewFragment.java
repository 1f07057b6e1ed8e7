/*
 * Shows the schedule items of an activity module in an expandable list grouped either by site or
 * by activity type, with a right-hand drawer for choosing sites and a search box that filters by
 * title. onCreateView wires the views and starts loadDateFromServer, whose listener stores the
 * returned sites, types and activities on the UI thread and then calls applyFilter. applyFilter
 * rebuilds the filteredSections and filteredActivities collections it shares with the list adapter
 * from the loaded activities, the search text, the sites' canShow flags and sectionBy, sorting
 * sections by name and items by title. Tab changes, drawer taps (through tableUpdateHandler) and
 * search text changes all end in applyFilter. Tapping a child row opens GSActivityScheduleDetails
 * for that item.
 */
package com.albelix.gsActivity;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.adapter.ActivityExpandableListAdapter;
import com.albelix.gsActivity.adapter.ActivityLocationListAdapter;
import com.albelix.gsActivity.api.ActivityList;
import com.albelix.gsActivity.entity.ActivitySection;
import com.albelix.gsActivity.entity.ActivitySite;
import com.albelix.gsActivity.entity.ActivityType;
import com.albelix.gsActivity.extend.GSBaseFragment;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.gsClass.GSActivityScheduleDetails;
import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.module.Module;
import com.albelix.myfitapplib.model.gs.GSGlobalInfo;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.parceler.Parcels;

/**
 * The public types, sites and activities fields stay null until the first successful response, and
 * the drawer, menu and filter code checks activities or sites before using them.
 */
public class ActivityListViewFragment extends GSBaseFragment {
    ActivityExpandableListAdapter listAdapter;
    ExpandableListView listView;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;

    private TabLayout mSlidingTabLayout;

    private ActivityLocationListAdapter locationListAdapter;
    private FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set when a request is fired and cleared by either listener callback; while it is true
     * loadDateFromServer does nothing, so a pull-to-refresh or retry during a request does not
     * start a second one.
     */
    private boolean isLoading;
    private GSGlobalInfo globalInfo;

    /**
     * Both collections are handed to listAdapter at construction and again by applyFilter;
     * filteredActivities is keyed by section id, and each entry in filteredSections has a matching
     * list there.
     */
    private List<ActivitySection> filteredSections = new ArrayList<>();
    private HashMap<String, List<GSScheduleItem>> filteredActivities = new HashMap<>();
    // 1 groups the list by site, 0 by activity type
    private int sectionBy = 1;

    private SearchView searchView;
    /**
     * Null means no title filter; onQueryTextChange turns empty text into null.
     */
    private String queryString = null;
    /**
     * Set by any query change and cleared when the search view closes; applyFilter passes it to
     * the adapter, and after a load the options menu is refreshed only while it is false.
     */
    private boolean isSearching = false;
    /**
     * Created at the end of onCreateView; drawer taps send it an empty message so the filter is
     * re-run from the main message queue.
     */
    private Handler tableUpdateHandler;

    public ActivityListViewFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        isLoading = false;
        // onCreateView assigns sectionBy again together with selecting the default tab, so the
        // value chosen here holds only until the view is created.
        if(getModule() != null && getModule().getDefaultGrouping() != null && getModule().getDefaultGrouping().equals("SITES")){
            sectionBy = 1;
        }else {
            sectionBy = 0;
        }

    }


    /**
     * Packs the module and home-screen value into the fragment arguments under the keys shown; the
     * module is wrapped as GSActivityModule, the type getModule casts to.
     */
    static ActivityListViewFragment newInstance(Module module, int modelHomeScreen){
        ActivityListViewFragment activityListViewFragment = new ActivityListViewFragment();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(GSActivityModule.class,module));
        args.putInt("ModelHomeScreen_PARCEL_KEY",  modelHomeScreen);
        activityListViewFragment.setArguments(args);
        return activityListViewFragment;
    }

    @Override
    public GSActivityModule getModule() {
        return (GSActivityModule)super.getModule();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.gs_activity_activity_list, container, false);
        // Get the listview
        listView = (ExpandableListView)view.findViewById(R.id.list);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int i, int i1, long l) {
                // i is the group position and i1 the child position; the item, the module and the
                // globalInfo from the last successful load travel to the detail screen, which is
                // started from the host activity with request code 23 so the result goes there.
                GSScheduleItem obj = (GSScheduleItem) listAdapter.getChild(i,i1);
                Intent detailViewIntent = new Intent(view.getContext(), GSActivityScheduleDetails.class);
                detailViewIntent.putExtra("GSScheduleItem.PARCEL_KEY", Parcels.wrap(GSScheduleItem.class, obj));
                detailViewIntent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, getModule()));
                detailViewIntent.putExtra("GSGlobalInfo.PARCEL_KEY", Parcels.wrap(GSGlobalInfo.class, globalInfo));
                detailViewIntent.putExtra("GS_DETAIL_TYPE_PARCEL_KEY", 333);
                getActivity().startActivityForResult(detailViewIntent, 23);
                return true;
            }
        });


        flashMessage = (FlashMessage) view.findViewById(R.id.flash_message);
        mDrawerLayout = (DrawerLayout)view.findViewById(R.id.drawer_layout);

        mDrawerList = (ListView)view.findViewById(R.id.left_drawer);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(getActivity(),
                mDrawerLayout, R.string.preferences_test_title, R.string.preferences_test_title) {

            @Override
            public void onDrawerStateChanged(int newState) {
                // The drawer adapter is built lazily, the first time the drawer starts settling
                // once data has loaded; loadDateFromServer resets it to null, so the next opening
                // rebuilds it from the fresh sites.
                if(newState == DrawerLayout.STATE_SETTLING && activities != null && sites.size() > 0) {
                    if (locationListAdapter == null) {
                        locationListAdapter = new ActivityLocationListAdapter(getActivity(), sites);
                        mDrawerList.setAdapter(locationListAdapter);
                    }
                }
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the show-all row: choosing any other row clears show-all. Example
                // with sites A and B and show-all on: tapping A turns A on and show-all off;
                // tapping A again turns A off, and the check below finds no site on and turns
                // show-all back on.
                ActivitySection selectedItem = locationListAdapter.getItem(position);
                Log.d("onItemClick", "1");
                if (selectedItem.canShow) {
                    Log.d("onItemClick", "2");
                    selectedItem.canShow = false;
                } else {
                    Log.d("onItemClick", "3");
                    if (position != 0) {
                        locationListAdapter.getShowAll().canShow = false;
                    }
                    selectedItem.canShow = true;
                }
                // check show all or not
                if(locationListAdapter.getShowAll().canShow){
                    for (ActivitySite site : sites){
                        site.canShow = false;
                    }
                }else if(!selectedItem.canShow){
                    boolean hasShow = false;
                    for (ActivitySite site : sites){
                        if(site.canShow){
                            hasShow = true;
                        }
                    }
                    if(!hasShow){
                        locationListAdapter.getShowAll().canShow = true;
                    }
                }
                locationListAdapter.notifyDataSetChanged();
                // Re-runs applyFilter through the handler after the drawer rows are redrawn.
                tableUpdateHandler.sendEmptyMessage(0);
            }
        });
        setHasOptionsMenu(true);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads everything; the isLoading guard drops the call if a
                // request is already running.
                loadDateFromServer();
            }
        });

        updateRefreshColor(swipeRefreshLayout);

        // The adapter shares the filtered collections, which start empty until applyFilter fills
        // them.
        listAdapter = new ActivityExpandableListAdapter(
                getActivity(), filteredSections, filteredActivities);

        listView.setGroupIndicator(null);
        // setting list adapter
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is enabled only while the first row is visible, so dragging down
                // inside a scrolled list scrolls it instead of starting a reload.
                if (firstVisibleItem == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);
            }
        });


        // Assiging the Sliding Tab Layout View
        mSlidingTabLayout = (TabLayout) view.findViewById(R.id.section_types);


        mSlidingTabLayout.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        mSlidingTabLayout.setTabTextColors(MFStyle.getInstance().getThemeContrastColor(), MFStyle.getInstance().getThemeContrastColor());
        mSlidingTabLayout.setSelectedTabIndicatorColor(MFStyle.getInstance().getThemeContrastColor());

        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 groups by site (sectionBy 1) and tab 1 by activity type (sectionBy 0),
                // matching applyFilter's branch.
                if(tab.getPosition() == 0)
                    sectionBy = 1;
                else
                    sectionBy = 0;
                listAdapter.changeSectionType(sectionBy);
                applyFilter();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Selecting the tab fires the listener above; when nothing has loaded yet applyFilter
        // returns at once, so this only sets the adapter's grouping and sectionBy.
        if(defaultSectionType() == GSActivityModule.ListGrouping.SITES) {
            mSlidingTabLayout.getTabAt(0).select();
            sectionBy = 1;
        } else {
            mSlidingTabLayout.getTabAt(1).select();
            sectionBy = 0;
        }



        // Posted so the spinner is switched on after the layout is attached, showing the load
        // started below.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        int sourceType = ((BaseActivity)getActivity()).sourceInfo.getSourceType();

        // When the module names exactly one activity and the source type is not 2, the list screen
        // is finished and that activity's detail screen opened directly by its id, so no request
        // is made here.
        if((getModule() instanceof GSActivityModule) &&
                getModule().activityList.size() == 1 && sourceType != 2) {
            String activityId = getModule().activityList.get(0);
            getActivity().finish();
            Intent detailViewIntent = new Intent(getActivity(), GSActivityScheduleDetails.class);
            detailViewIntent.putExtra("detail_view_article_id", activityId);
            detailViewIntent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, getModule()));
            detailViewIntent.putExtra("GS_DETAIL_TYPE_PARCEL_KEY", 333);
            getActivity().startActivity(detailViewIntent);
        }else {
            loadDateFromServer();
        }

        // Created after the drawer listener is set up; the handler is only used from drawer taps,
        // which come once the view is shown.
        tableUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                applyFilter();
            }
        };
        return view;
    }

    /**
     * Returns without change until both activities and sites have been loaded. Each item must pass
     * the title search and the site filter, then is appended under its site or type section; the
     * adapter then gets the result, and sections and their items are sorted.
     */
    private void applyFilter() {
        if(activities == null || sites == null)
            return;

        filteredSections.clear();
        filteredActivities.clear();
        for (GSScheduleItem obj : activities ) {

            if (!(queryString == null || queryString.length() <= 0)) {
                // The query is quoted so its characters match literally and compared
                // case-insensitively anywhere in the title; for example "yo" matches "Power Yoga"
                // but not "Spin".
                String regex = String.format("(?i:.*%s.*)", Pattern.quote(queryString));
                if (!obj.getTitle().matches(regex))
                    continue;
            }

            // Read as (drawer adapter exists and show-all is on) or the item's site is marked
            // shown; while the drawer adapter is null, only items whose site has canShow set pass.
            if(locationListAdapter != null && locationListAdapter.getShowAll().canShow || obj.getSite().canShow) {
                String listId = null;
                ActivitySection listRow = null;
                if (sectionBy == 1) {
                    listId = obj.getSite().getId();
                    listRow = obj.getSite();
                } else {
                    listId = obj.getType().getId();
                    listRow = obj.getType();
                }
                listAdapter.changeSectionType(sectionBy);
                List<GSScheduleItem> scheduleList = filteredActivities.get(listId);

                // The first item of a section creates its list and records the section, so each
                // section is added once, in first-seen order until the sort below.
                if (scheduleList == null) {
                    scheduleList = new ArrayList<>();
                    filteredActivities.put(listId, scheduleList);
                    filteredSections.add(listRow);
                }

                scheduleList.add(obj);
            }

        }
        listAdapter.setData(filteredSections, filteredActivities, isSearching);
        // Items inside each section are sorted by title, then sections by name, both using the
        // comparators at the end of the class.
        for(ActivitySection section : filteredSections){
            Collections.sort(filteredActivities.get(section.getId()), sortActivities);
        }
        Collections.sort(filteredSections, rowsSort);

        // With no matching items the flash message subtitle is set to the no-activity text.
        if(filteredActivities.size() == 0){
            flashMessage.setSubTitleText(getString(R.string.gs_no_activity_found_summary));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        setTitle(getString(R.string.gs_tab_discover));
        menu.clear();
        inflater.inflate(R.menu.activity, menu);

        // process search

        searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        if (null != searchView) {
            searchView.setOnQueryTextListener(queryListener);
        }
        int foreColor = MFStyle.getInstance().getThemeContrastColor();
        // The search text, hint and the search and close icons are tinted with the theme contrast
        // colours so they stand out on the themed bar.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setTextColor(foreColor);
        searchAutoComplete.setHintTextColor(MFStyle.getInstance().getThemeLightContrastColor());

        int searchButtonId = R.id.search_button;
        ImageView searchButton = (ImageView) searchView.findViewById(searchButtonId);
        searchButton.setColorFilter(foreColor, PorterDuff.Mode.SRC_IN);

        int closeButtonId = R.id.search_close_btn;
        ImageView closeButton = (ImageView) searchView.findViewById(closeButtonId);
        closeButton.setColorFilter(foreColor, PorterDuff.Mode.SRC_IN);

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the SearchView carry out its normal closing.
                isSearching = false;
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The location filter is shown only when data has loaded and there is more than one site
        // to choose between.
        if(activities == null || sites.size() <= 1) {
            MenuItem locationFilterItem = menu.findItem(R.id.location_filter);
            locationFilterItem.setVisible(false);
        }else{
            MenuItem locationFilterItem = menu.findItem(R.id.location_filter);
            locationFilterItem.setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == R.id.location_filter){
            if (activities == null) {
                return true;
            }

            // The menu item toggles the right-hand site drawer, and does nothing before activities
            // have loaded.
            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            }else{
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Every text change re-filters at once; both callbacks return false so the SearchView keeps
     * its default handling.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            if (TextUtils.isEmpty(newText)) {
                queryString = null;
            } else {
                queryString = newText;
            }
            isSearching = true;
            applyFilter();
            return false;
        }
        @Override
        public boolean onQueryTextSubmit(String query) {
            queryString = query;
            isSearching = true;
            applyFilter();
            return false;
        }
    };

    public ArrayList<ActivityType> types = null;
    public ArrayList<ActivitySite> sites = null;
    public List<GSScheduleItem> activities = null;

    /**
     * Clears the drawer adapter so it is rebuilt from the new sites, then fires the list request
     * for the module's provider.
     */
    private  void loadDateFromServer(){

        if (isLoading == false) {
            locationListAdapter = null;
            GSActivityModule activityModule = getModule();
            ActivityList activityList = new ActivityList(listener,activityModule);
            activityList.providerId = getModule().getProviderIdAsString();
            activityList.fire();
            isLoading = true;
        }
    }

    /**
     * Both callbacks drop the response when the fragment is no longer attached, and otherwise do
     * their work on the UI thread, since they touch views.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<ActivityList>() {
        @Override
        public void onSuccessResponse(final BaseApiClient request, final ActivityList response) {
            if(getActivity() == null){
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                GSBus.getInstance().setNeedToUpdateBookingsList(true);
                sites = response.sites;
                types = response.types;
                activities = response.activities;
                globalInfo = response.globalInfo;

                // In expand-all mode every site and type is marked expanded before the list is
                // rebuilt.
                if(canExpandAll()) {
                    for (ActivitySite site : response.sites) {
                        site.isExpanded = true;
                    }
                    for(ActivityType type : response.types){
                        type.isExpanded = true;
                    }
                }

                int currentSectionType = sectionBy;
                // Any NullPointerException from these view updates is printed and the rest of the
                // callback, including the event log, still runs.
                try {
                    applyFilter();
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                    mSlidingTabLayout.setVisibility(View.VISIBLE);
                    if(isSearching == false) {
                        getActivity().invalidateOptionsMenu();
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                }

                // Logs a success event with HTTP status 200, saves it and submits it.
                KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest)request);
                eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_ACTIVITY_LIST_SUCCESS.getValue());
                eventLog.addHeaderParam("sourceId", null);
                eventLog.addApiParam("success", true);
                eventLog.addApiParam("httpStatus", 200);
                eventLog.save();
                eventLog.submit();
            }
        });
        }

        @Override
        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {

            if(getActivity() == null){
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("ActivityListView", "ActivityListViewFragment 4");
                    // Stops the spinner, shows the error with a retry button and clears isLoading
                    // so a retry can fire a new request.
                    swipeRefreshLayout.setRefreshing(false);
                    showErrorMessage(error.getTitle(), error.getDescription());
                    isLoading = false;

                    KinesisEventLog eventLog = getEventLoggerForRequest((GSBaseRequest)request);
                    eventLog.setApiError(error);
                    eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.GS_ACTIVITY_LIST_FAILURE.getValue());
                    eventLog.addHeaderParam("sourceId",null);
                    eventLog.save();
                    eventLog.submit();
                }
            });
        }
    };

    /**
     * True only when the module sets expand mode EXPAND_ALL.
     */
    public boolean canExpandAll() {
        return getModule() != null && getModule().getExpandMode() != null && getModule().getExpandMode() == GSActivityModule.ExpandMode.EXPAND_ALL;
    }
    /**
     * Falls back to grouping by site when the module or its default grouping is missing.
     */
    public GSActivityModule.ListGrouping defaultSectionType() {
        return getModule() != null && getModule().getDefaultGrouping() != null ? getModule().getDefaultGrouping() : GSActivityModule.ListGrouping.SITES;

    }

    /**
     * The subtitle is replaced only when a description is given; the retry button hides the
     * message, shows the spinner and reloads.
     */
    private void showErrorMessage(String title, String description) {
        flashMessage.setTitleText(title);
        if(description != null)
            flashMessage.setSubTitleText(description);
        flashMessage.setReTryButtonText(getString(R.string.re_try));
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage item) {
                flashMessage.hide(true);
                swipeRefreshLayout.setRefreshing(true);
                loadDateFromServer();
            }
        });
        flashMessage.present();
    }





    /**
     * String.compareTo is case-sensitive, so uppercase names sort first: "Zumba" comes before
     * "aqua".
     */
    public static Comparator<ActivitySection> rowsSort = new Comparator<ActivitySection>() {
        @Override
        public int compare(ActivitySection lhs, ActivitySection rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }
    };

    /**
     * Items within a section are ordered by title using the same case-sensitive comparison.
     */
    public static Comparator<GSScheduleItem> sortActivities = new Comparator<GSScheduleItem>() {
        @Override
        public int compare(GSScheduleItem lhs, GSScheduleItem rhs) {
            return lhs.getTitle().compareTo(rhs.getTitle());
        }
    };

    protected void userDidClickOnLoginButton() {

    }




}

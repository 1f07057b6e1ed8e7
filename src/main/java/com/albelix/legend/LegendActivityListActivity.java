/*
 * Shows a module's schedule items in a pull-to-refresh expandable list, grouped either by site or
 * by activity type, with a title search and a right-hand drawer that filters by site. The item
 * list is loaded through ActivityListApi, and the listener replaces sites, types and activities on
 * the UI thread. Every change funnels into applyFilter, which rebuilds the two collections the
 * list adapter reads: a load finishing, a tab switch, a search edit or a drawer tap. isLoading
 * keeps requests from overlapping, and the drawer adapter is rebuilt lazily after each load.
 * Tapping an item opens LegendSlotPickerActivity for that item.
 */
package com.albelix.legend;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.legend.adapter.ActivityExpandableListAdapter;
import com.albelix.legend.adapter.ActivityLocationFilterListAdapter;
import com.albelix.legend.api.ActivityListApi;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.modal.LegendActivitySection;
import com.albelix.legend.modal.LegendActivityType;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.Site;
import com.albelix.module.GSActivityModule;
import com.albelix.module.LegendModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.DateUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFStyle;
import com.albelix.utils.ServerLogRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * The screen keeps its state in the fields below. sectionBy is 1 to group by site and 0 to group
 * by type, and the raw lists stay null until the first successful load.
 */
public class LegendActivityListActivity extends LegendBaseActivity {
    private FlashMessage flashMessage;
    ExpandableListView listView;
    ActivityExpandableListAdapter listAdapter;
    private TabLayout mSlidingTabLayout;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private SearchView searchView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * This list and the map on the next line are handed to the list adapter at construction.
     * applyFilter clears and refills them in place, so the adapter and this activity share the
     * same instances.
     */
    private List<LegendActivitySection> filteredSections = new ArrayList<>();
    private HashMap<String, List<LegendScheduleItem>> filteredActivities = new HashMap<>();
    private ActivityLocationFilterListAdapter locationListAdapter;
    /**
     * Set while a request is in flight, so that a swipe or a retry during a load does not fire a
     * second request.
     */
    private boolean isLoading;
    private int sectionBy = 1;
    /**
     * Holds null or the current search text. A null value turns off title matching in applyFilter.
     */
    private String queryString = null;
    /**
     * Set by the search listener and consumed once by applyFilter, which passes it to the adapter
     * and then resets it to false.
     */
    private boolean isSearching = false;
    public ArrayList<LegendActivityType> types = null;
    public ArrayList<Site> sites = null;
    public List<LegendScheduleItem> activities = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_activity_activity_list);
        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        isLoading = false;


        if (getModule() != null && getModule().getDefaultGrouping() != null && getModule().getDefaultGrouping().equals("SITES")) {
            sectionBy = 1;

        } else {
            sectionBy = 0;
        }

        listView = (ExpandableListView) findViewById(R.id.list);
        // Wraps both the tapped schedule item and the module with Parceler so the slot picker can
        // rebuild them. It starts that screen with request code 24, and returning true marks the
        // click as handled.
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView l, View v, int groupPosition, int childPosition, long id) {
                LegendScheduleItem activity = (LegendScheduleItem) listAdapter.getChild(groupPosition, childPosition);
                Intent intent = new Intent(v.getContext(), LegendSlotPickerActivity.class);
                intent.putExtra("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, activity));
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, getModule()));
                startActivityForResult(intent, 24);
                return true;
            }
        });

        //Setup flash message
        flashMessage = (FlashMessage) findViewById(R.id.flash_message);

        //Setup drawer
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.string.preferences_test_title,
                R.string.preferences_test_title) {

            // The drawer adapter is built lazily, on the first settling after data is loaded, from
            // the sites list current at that moment. Because loadDateFromServer nulls the adapter,
            // the next drawer movement after a reload builds a fresh one over the new sites.
            @Override
            public void onDrawerStateChanged(int newState) {
                if (newState == DrawerLayout.STATE_SETTLING) {

                    if (activities != null && sites.size() > 0) {
                        if (locationListAdapter == null) {
                            locationListAdapter = new ActivityLocationFilterListAdapter(LegendActivityListActivity.this, LegendActivityListActivity.this.sites);
                            mDrawerList.setAdapter(locationListAdapter);
                        }
                    }
                }
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works out the show-all flag against the per-site flags. Tapping a shown row
                // hides it. Tapping a hidden row shows it, and for any row other than position 0
                // it also turns show-all off. For example, with sites A and B and show-all on,
                // tapping A turns show-all off and A on; tapping A again hides it, no site is left
                // shown, so show-all is switched back on.
                LegendActivitySection section = locationListAdapter.getItem(position);

                if (section.canShow) {
                    section.canShow = false;
                } else {
                    if (position != 0) {
                        locationListAdapter.getShowAll().canShow = false;
                    }
                    section.canShow = true;
                }

                // When show-all ends up on, every site flag is cleared, so a later switch to a
                // single site starts from a clean state.
                if (locationListAdapter.getShowAll().canShow) {

                    for (Site location : sites) {
                        location.canShow = false;
                    }

                } else if (!section.canShow) {

                    boolean have = false;
                    for (Site location : sites) {
                        if (location.canShow) {
                            have = true;
                            break;
                        }
                    }

                    if (!have) {
                        locationListAdapter.getShowAll().canShow = true;
                    }
                }

                locationListAdapter.notifyDataSetChanged();
                // The filter is rerun through the handler's message queue rather than being called
                // directly.
                tableUpdateHandler.sendEmptyMessage(0);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // This goes through the same guarded loader as the first load, so pulling down
                // while a load is running does nothing extra.
                loadDateFromServer();
            }
        });

        updateRefreshColor(swipeRefreshLayout);

        //Setup Adapter for listView
        listAdapter = new ActivityExpandableListAdapter(this, filteredSections, filteredActivities);
        listView.setGroupIndicator(null);
        listView.setAdapter(listAdapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

            }
        });

        mSlidingTabLayout = (TabLayout) findViewById(R.id.section_types);
        mSlidingTabLayout.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        mSlidingTabLayout.setTabTextColors(MFStyle.getInstance().getThemeContrastColor(), MFStyle.getInstance().getThemeContrastColor());
        mSlidingTabLayout.setSelectedTabIndicatorColor(MFStyle.getInstance().getThemeContrastColor());
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // Tab 0 groups by site (sectionBy 1) and every other tab groups by type (sectionBy
                // 0). The adapter is told about the change before the list is rebuilt.
                if (tab.getPosition() == 0) {
                    sectionBy = 1;
                } else {
                    sectionBy = 0;
                }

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


        // Selecting a tab here also runs the tab listener above. Before any data arrives, its
        // applyFilter call returns early because activities is still null.
        if (defaultSectionType() == GSActivityModule.ListGrouping.SITES) {
            mSlidingTabLayout.getTabAt(0).select();
            sectionBy = 1;

        } else {
            mSlidingTabLayout.getTabAt(1).select();
            sectionBy = 0;
        }

        // Posting delays the first load until the layout is attached, so the refresh spinner can
        // be shown while the request runs.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadDateFromServer();
            }
        });

        // The handler is created on the UI thread, so the drawer's messages make applyFilter run
        // there.
        tableUpdateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                applyFilter();
            }
        };

    }

    @Override
    public LegendModule getModule() {
        // Narrows the base module to LegendModule so that its grouping, provider id and filters
        // can be read.
        return (LegendModule) super.getModule();
    }

    private static Handler tableUpdateHandler;

    /**
     * Sections sort by name with String.compareTo, which is case-sensitive: "Zumba" sorts before
     * "aqua" because uppercase letters order first.
     */
    public static Comparator<LegendActivitySection> rowsSort = new Comparator<LegendActivitySection>() {

        @Override
        public int compare(LegendActivitySection section1, LegendActivitySection section2) {
            return section1.getName().compareTo(section2.getName());
        }
    };

    /**
     * Items inside a section sort by title with the same case-sensitive ordering.
     */
    public static Comparator<LegendScheduleItem> sortActivities = new Comparator<LegendScheduleItem>() {

        @Override
        public int compare(LegendScheduleItem activity1, LegendScheduleItem activity2) {
            return activity1.getTitle().compareTo(activity2.getTitle());
        }
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing until both activities and sites have been loaded.
     */
    private void applyFilter() {
        if (this.activities == null) {
            return;
        }

        if (this.sites == null) {
            return;
        }

        filteredSections.clear();
        filteredActivities.clear();
        // When the drawer adapter exists, its show-all row decides. Otherwise show-all holds only
        // while no site has its canShow flag set.
        boolean showAll = locationListAdapter != null ? locationListAdapter.getShowAll().canShow : !isAnySiteShown();

        for (LegendScheduleItem activity : this.activities) {

            if (this.queryString != null && this.queryString.length() > 0) {
                // Pattern.quote makes the query match literally, and wrapping it in .* lets
                // matches() act as a case-insensitive contains. For example, "yoga" matches "Hot
                // Yoga Flow", and "a+b" matches only the literal text "a+b".
                String pattern = String.format("(?i:.*%s.*)", Pattern.quote(queryString)); //will search case insensitive
                boolean matches = activity.getTitle().matches(pattern);
                if (!matches) {
                    continue;
                }
            }

            if (showAll || activity.getSite().canShow) {
                LegendActivitySection section;

                // The grouping key is the item's site when sectionBy is 1, and its type otherwise.
                if (this.sectionBy == 1) {
                    section = activity.getSite();
                } else {
                    section = activity.getType();
                }

                listAdapter.changeSectionType(this.sectionBy);

                // Items are bucketed by section id. A section is added to filteredSections only
                // when its id is first seen, so each section appears once even when many items
                // share it.
                List<LegendScheduleItem> activities = filteredActivities.get(section.getId());
                if (activities == null) {
                    activities = new ArrayList<>();
                    filteredActivities.put(section.getId(), activities);
                    filteredSections.add(section);
                }

                activities.add(activity);
            }
        }

        Collections.sort(filteredSections, rowsSort);

        for (LegendActivitySection section : filteredSections) {
            Collections.sort(filteredActivities.get(section.getId()), sortActivities);
        }

        // The isSearching flag is passed to the adapter before being reset, so it applies to this
        // one rebuild only.
        listAdapter.setData(filteredSections, filteredActivities, this.isSearching);
        isSearching = false;

        // An empty result only sets the flash message's subtitle text here.
        if (filteredActivities.size() == 0) {
            flashMessage.setSubTitleText(getString(R.string.gs_no_activity_found_summary));
        }
    }

    private boolean isAnySiteShown() {
        for (Site site : sites) {
            if (site.canShow) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The menu is cleared before inflating so that repeated calls do not duplicate items.
        setTitle(getString(R.string.gs_tab_discover));

        menu.clear();
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity, menu);

        searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        if (searchView != null) {
            searchView.setOnQueryTextListener(queryListener);
        }

        // The search field's text, hint, search icon and close icon are tinted with the theme
        // contrast color so they stay readable on the themed action bar.
        int textColor = MFStyle.getInstance().getThemeContrastColor();

        SearchView.SearchAutoComplete editText = searchView.findViewById(androidx.mediarouter.R.id.search_src_text);
        editText.setHintTextColor(textColor);
        editText.setTextColor(textColor);

        ((ImageView) searchView.findViewById(androidx.mediarouter.R.id.search_button)).setColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_IN);
        ((ImageView) searchView.findViewById(androidx.mediarouter.R.id.search_close_btn)).setColorFilter(textColor, android.graphics.PorterDuff.Mode.SRC_IN);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The location filter is shown only after activities have loaded and there is more than
        // one site to choose from. invalidateOptionsMenu in the success handler makes this run
        // again after each load.
        if (activities != null && sites.size() > 1) {
            menu.findItem(R.id.location_filter).setVisible(true);
        } else {
            menu.findItem(R.id.location_filter).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Toggles the right-hand drawer, and ignores the tap while nothing has been loaded yet.
        if (id == R.id.location_filter) {

            if (activities == null) {
                return true;
            }

            if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                mDrawerLayout.closeDrawer(Gravity.RIGHT);
            } else {
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextSubmit(String query) {
            LegendActivityListActivity.this.queryString = query;
            isSearching = true;
            applyFilter();
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {

            // Clearing the field sets queryString to null, which removes title filtering. Every
            // keystroke rebuilds the list.
            if (TextUtils.isEmpty(newText)) {
                LegendActivityListActivity.this.queryString = null;
            } else {
                LegendActivityListActivity.this.queryString = newText;
            }

            isSearching = true;
            applyFilter();
            return false;
        }
    };

    private void loadDateFromServer() {
        if (this.isLoading) {
            return;
        }

        this.isLoading = true;
        // The drawer adapter is dropped so that it is rebuilt from the new sites the next time the
        // drawer settles.
        this.locationListAdapter = null;

        ActivityListApi api = new ActivityListApi(Config.getInstance().getLegendBaseUrl(), listener);
        api.providerId = getModule().getProviderIdAsString();

        // If the module's filter string is not valid JSON, the stack trace is printed, api.filter
        // is left unset and the request is still fired.
        try {
            api.filter = new JSONObject(getModule().getFilters());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        api.fire();
    }

    BaseApiClient.Listener listener = new BaseApiClient.Listener<ActivityListApi>() {
        @Override
        public void onSuccessResponse(BaseApiClient request, ActivityListApi response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    GSBus.getInstance().setNeedToUpdateBookingsList(true);

                    // Copies each old site's canShow flag onto the new site with the same id, so
                    // the location filter survives a refresh. Sites that are new default to
                    // whatever the response set.
                    if (LegendActivityListActivity.this.sites != null) {
                        for (Site site : LegendActivityListActivity.this.sites) {
                            for (Site newSite : response.sites) {
                                if (site.getId().equals(newSite.getId())) {
                                    newSite.canShow = site.canShow;
                                }
                            }
                        }
                    }

                    LegendActivityListActivity.this.sites = response.sites;
                    LegendActivityListActivity.this.types = response.types;
                    LegendActivityListActivity.this.activities = response.activities;

                    // canExpandAll returns false in this class, so here the isExpanded flags are
                    // left as the response delivered them.
                    if (canExpandAll()) {
                        for (Site section : response.sites) {
                            section.isExpanded = true;
                        }
                        for (LegendActivityType section : response.types) {
                            section.isExpanded = true;
                        }
                    }

                    int defaultGrouping = sectionBy;

                    // Any NullPointerException thrown while filtering is printed, and the steps
                    // after it still run. This lets the spinner stop and isLoading be cleared.
                    try {
                        applyFilter();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    swipeRefreshLayout.setRefreshing(false);
                    isLoading = false;
                    mSlidingTabLayout.setVisibility(View.VISIBLE);
                    // Makes the menu be prepared again, so the location filter's visibility
                    // reflects the newly loaded sites.
                    invalidateOptionsMenu();

                    //event logging
                    KinesisEventLog logger = getEventLoggerForRequest((LegendBaseRequest) request);
                    logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ACTIVITY_LIST_SUCCESS.getValue());
                    logger.addHeaderParam("sourceId", null);
                    logger.addApiParam("success", true);
                    logger.addApiParam("httpStatus", 200);
                    logger.save();
                    logger.submit();

                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient request, MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // isLoading is cleared first, so the retry button or a swipe can start a new
                    // request.
                    LegendActivityListActivity.this.isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);

                    // A drawer adapter that already exists is emptied, so no site list is offered
                    // after a failed load.
                    if (LegendActivityListActivity.this.locationListAdapter != null) {
                        LegendActivityListActivity.this.locationListAdapter.setData(new ArrayList<Site>());
                    }

                    showErrorMessage(error.getTitle(), error.getDescription());
                    //event logging
                    KinesisEventLog logger = getEventLoggerForRequest((LegendBaseRequest) request);
                    logger.setApiError(error);
                    logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ACTIVITY_LIST_FAILURE.getValue());
                    logger.addHeaderParam("sourceId", null);
                    logger.save();
                    logger.submit();

                }
            });
        }
    };

    @Override
    public KinesisEventLog getEventLoggerForRequest(LegendBaseRequest request) {
        KinesisEventLog log = getEventLogger();
        if (request != null) {
            log.addApiParam("url", request.getUrl());
            log.addApiParam("duration", request.getExecutionTime());
            log.addHeaderParam("authType", request.accessType);
            if (request.tokenExpireTime != null) {
                log.addHeaderParam("tokenExpiry", DateUtils.getISO8601StringFromDate(new Date(request.tokenExpireTime.longValue() * 1000L)));
            }
            if (request.getRequestMethod() == 1) {
                log.addApiParam("body", request.postParams);
                log.addApiParam("params", null);
            } else {
                log.addApiParam("body", null);
                log.addApiParam("params", request.postParams);
            }
        }
        return log;
    }

    /**
     * Falls back to SITES when the module or its grouping is null.
     */
    public GSActivityModule.ListGrouping defaultSectionType() {
        if (getModule() != null && getModule().getDefaultGrouping() != null) {
            return getModule().getDefaultGrouping();
        }
        return GSActivityModule.ListGrouping.SITES;
    }

    /**
     * A null description leaves the current subtitle unchanged. The retry button hides the
     * message, shows the spinner and reloads through the guarded loader.
     */
    private void showErrorMessage(String title, String description) {
        flashMessage.setTitleText(title);
        if (description != null) {
            flashMessage.setSubTitleText(description);
        }
        flashMessage.setReTryButtonText(getString(R.string.re_try));
        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
            @Override
            public void onClicked(FlashMessage fm) {
                flashMessage.hide(true);
                swipeRefreshLayout.setRefreshing(true);
                loadDateFromServer();
            }
        });
        flashMessage.present();
    }

    protected void userDidClickOnLoginButton() {

    }

    /**
     * This is a public hook that returns false here. The success handler checks it before marking
     * every site and type as expanded.
     */
    public boolean canExpandAll() {
        return false;
    }
}

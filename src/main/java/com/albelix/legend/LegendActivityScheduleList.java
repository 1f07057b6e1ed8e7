package com.albelix.legend;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.legend.adapter.CustomLoadingListItemCreator;
import com.albelix.legend.adapter.LegendClassListAdapter;
import com.albelix.legend.adapter.LegendMonthRecycleViewAdapter;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.api.LegendClassRequest;
import com.albelix.legend.modal.LegendHeaderMonth;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.LegendScheduleSection;
import com.albelix.mfClass.adapter.MYStickyRecyclerHeadersDecoration;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.DateUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFBus;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.DividerItemDecoration;
import com.paginate.Paginate;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Shows a module's class schedule either as one list with sticky date headers or as a horizontal
 * strip of day tabs, each tab loading and caching its own pages. Search text and an "available
 * only" toggle filter the cached rows locally, without a new request.
 */
public class LegendActivityScheduleList extends LegendBaseActivity {
    /**
     * Starts as LAYOUT_TAB and only becomes LAYOUT_LIST when the module's layout type is "LIST",
     * so a missing module keeps the tab value while the day strip stays hidden.
     */
    private int layoutStyle  = 0;
    private static final int LAYOUT_TAB = 0;
    private static final int LAYOUT_LIST = 1;
    public static final String GS_LIST_RESERVATION_ITEM_PARCEL_KEY = "GS_LIST_RESERVATION_ITEM_PARCEL_KEY";
    LegendClassListAdapter adapter;
    RecyclerView recyclerView;
    RecyclerView monthScrollView;
    ExtendedFloatingActionButton floating_action_button_toggle;
    private FlashMessage flashMessage;

    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Sent as pageSize on every request. getTotalRecordsInTab compares the rows received against
     * the server total, so the page size only decides how many round trips a long schedule takes.
     */
    public static final int LEGEND_LIMIT_FOR_MAX_PAGE_ITEMS = 100;
    private Paginate paginate;
    private int kPageLimit = LEGEND_LIMIT_FOR_MAX_PAGE_ITEMS;
    /**
     * Changed by refresh and by onLoadMore but never sent. The page number in a request always
     * comes from the current tab's lastLoadedPage.
     */
    private int kPageNumber = 0;

    private String queryString = null;
    private boolean searchEnabled = false;
    // filter by only available
    private boolean showAvailableClassesOnly = false;

    /**
     * Counts loadFromServer calls since the last reset. A success resets it, and so does an error
     * that arrives while rows are on screen. An error with an empty list does not reset it, so
     * repeated failures reach the cap in loadFromServer.
     */
    private int retryCount = 0;
    /**
     * Last scroll deltas of the day strip, written by its scroll listener.
     */
    int monthScrollViewDx = 0;
    int monthScrollViewDy = 0;

    /**
     * Only ever receives the start date, formatted as a UTC timestamp string, in updateDatePicker.
     */
    private ArrayList<String> dates = new ArrayList<>();
    /**
     * Read when giving day sections their titles and cleared on an error with no rows. No other
     * code here fills it.
     */
    ArrayList<LegendScheduleItem> list  = new ArrayList<LegendScheduleItem>();

    /**
     * Rows of the selected tab after the availability and search filters. applyFilter rebuilds it
     * and passes it to the adapter.
     */
    ArrayList<LegendScheduleItem> filteredList  = new ArrayList<LegendScheduleItem>();
    /**
     * One entry per day from today to the module's horizon, built in updateDatePicker and handed
     * to the day strip adapter.
     */
    private ArrayList<LegendScheduleSection> sections = new ArrayList<>();
    ArrayList<LegendHeaderMonth> monthsNameArray = new ArrayList<>();
    /**
     * Index of the selected day tab, counted in days from today. It is also the key into
     * tabSections and the day offset sent with requests in tab layout. In list layout it stays 0.
     */
    private int selectedTabIndex = 0;
    /**
     * Per-tab cache keyed by tab index. It holds loaded pages, the last page number, the server
     * total and the loading and last-page flags.
     */
    private HashMap<Integer,TabSection> tabSections = new HashMap<>();
    LegendMonthRecycleViewAdapter monthRecyclerViewAdapter;

    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void onCreate(Bundle savedInstanceState) {

        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legend_schedule_list_activity);
        setTitle(getModule().getName());

        ActionBarUtils.setActionBar(LegendActivityScheduleList.this,true);
        updateActionBar();
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setHasFixedSize(true);
        floating_action_button_toggle = findViewById(R.id.floating_action_button_toggle);
        floating_action_button_toggle.setText(R.string.mf_Show_available_only);
        floating_action_button_toggle.setTextColor(MFStyle.getInstance().getThemeContrastColor());
        // One empty state set matches every view state, so the theme color applies whether the
        // button is pressed, focused or idle.
        int[][] states = new int[][] { new int[] { } };
        int[] colors = new int[] { MFStyle.getInstance().getThemeColor() };
        ColorStateList myList= new ColorStateList(states, colors);
        floating_action_button_toggle.setBackgroundTintList(myList);
        int[] IconColor = new int[] { MFStyle.getInstance().getThemeContrastColor() };
        ColorStateList myIconList= new ColorStateList(states, IconColor);
        floating_action_button_toggle.setIconTint(myIconList);
        floating_action_button_toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flipping the flag refilters the cached rows at once and sends no request.
                showAvailableClassesOnly = !showAvailableClassesOnly;
                if(showAvailableClassesOnly){
                    floating_action_button_toggle.setText(R.string.mf_Show_all);
                }else{
                    floating_action_button_toggle.setText(R.string.mf_Show_available_only);
                }
                applyFilter();
            }
        });

        monthScrollView = findViewById(R.id.monthScrollView);
        monthScrollView.setVisibility(View.GONE);
        monthScrollView.setBackgroundColor(MFStyle.getInstance().getThemeColor());


        monthScrollView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Log.d(String.valueOf(position), "posi");
            }
        }));

        monthScrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView1, int newState) {
                super.onScrollStateChanged(recyclerView1, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView1, int dx, int dy) {
                super.onScrolled(recyclerView1, dx, dy);
                monthScrollViewDx = dx;
                monthScrollViewDy = dy;
            }
        });

        // The main list is vertical, while initRecyclerView gives the day strip its own horizontal
        // manager.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LegendClassListAdapter(LegendActivityScheduleList.this);
        if(getLegendModule() != null){
            adapter.setShowWaitDetail(getLegendModule().getShowWaitListDetail());
        }
        recyclerView.setAdapter(adapter);
        LegendModule legendModule = (LegendModule) getModule();
        if(legendModule != null){
            // List layout draws the date as sticky headers from the adapter and hides the strip.
            // Any other layout type shows the strip so the user picks one day at a time.
            if(legendModule.getLayoutType().equals("LIST")){
                monthScrollView.setVisibility(View.GONE);
                layoutStyle = LAYOUT_LIST;
                StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
                recyclerView.addItemDecoration(headersDecoration);
            }else{
                monthScrollView.setVisibility(View.VISIBLE);
                layoutStyle = LAYOUT_TAB;
            }
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh() {
                // Pagination is switched off while the current tab is reset and refetched.
                // loadFromServer switches it back on after firing the request.
                paginate.setHasMoreDataToLoad(false);
                kPageNumber = 1;
                resetTabForIndex(selectedTabIndex);
                // Because the tab was reset just before, the page requested here is computed from
                // the cleared tab state, not from the pages shown before the refresh.
                loadFromServer(getNextPageForCurrentTab());

            }
        });

        updateRefreshColor(swipeRefreshLayout);

        flashMessage = findViewById(R.id.flash_message);

        // Opens the details screen for the tapped row. The module travels with it so the details
        // screen shares the same configuration, and the result comes back through
        // onActivityResult.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                LegendScheduleItem item = adapter.getItem(position);
                if(item != null){
                    Intent intent = new Intent(view.getContext(),LegendActivityScheduleDetails.class);
                    intent.putExtra("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, item));
                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, getModule()));
                    startActivityForResult(intent,LegendActivityScheduleDetails.REQUEST_DETAIL);
                }

            }
        }));
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Paginate asks isLoading and hasLoadedAllItems before it calls onLoadMore. Both answer
        // for the selected tab only, so switching tabs changes what "loading" and "done" mean.
        Paginate.Callbacks callbacks = new Paginate.Callbacks() {
            @Override
            public void onLoadMore() {
                kPageNumber++;
                // The page sent is lastLoadedPage + 1 of the current tab. For example, after pages
                // 1 and 2 the request is for page 3, whatever kPageNumber holds.
                loadFromServer(getNextPageForCurrentTab());
            }

            @Override
            public boolean isLoading() {
                return getTabLoading();
            }

            @Override
            public boolean hasLoadedAllItems() {
                getLastPageisLoaded(selectedTabIndex);
                // getLastPageisLoaded creates the tab entry if it is missing, so this never sees a
                // null tab.
                return getLastPageisLoaded(selectedTabIndex);
            }
        };
        if(paginate != null) {
            paginate.unbind();
        }

        // With a threshold of 2, the next page is requested once the user scrolls within two rows
        // of the end. A loading row from the custom creator is appended meanwhile.
        paginate = Paginate.with(recyclerView, callbacks)
                .setLoadingTriggerThreshold(2)
                .addLoadingListItem(true)
                .setLoadingListItemCreator(new CustomLoadingListItemCreator())
                .build();
        // Builds the day sections and starts the first load of the selected tab through
        // initRecyclerView.
        updateDatePicker();
    }

    /**
     * Turns the module's JSON filters into day sections and month headers for the strip, then
     * shows cached rows or fetches the first page. With no filters the strip gets empty sections
     * but a load is still triggered. A filter string that is not valid JSON is swallowed, and then
     * no adapter is set and no load starts.
     */
    public void updateDatePicker(){

        sections.clear();
        monthsNameArray.clear();;
        LegendModule module = (LegendModule)getModule();
        if(module.getFilters() != null){
            try {
                JSONObject firstJsonObject = new JSONObject(module.getFilters());

                // The pattern writes a literal Z and the formatter is set to UTC, so formatting
                // and parsing back stay consistent. The round trip also drops the milliseconds of
                // the current time.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentDateString = format.format(new Date());

                Calendar cal = Calendar.getInstance();
                cal.setTime(new Date());


                // A missing or non-positive untilMidnightInDays leaves the horizon at today.
                // getInt throws for a missing key, and the empty catch absorbs it.
                try {
                    if(firstJsonObject.getInt("untilMidnightInDays") > 0){
                        cal.add(Calendar.DATE, firstJsonObject.getInt("untilMidnightInDays"));
                    }
                } catch (JSONException e) {
                }

                // Moves the horizon to 23:59:59.000 of its day in the device's time zone, so the
                // whole last day is covered.
                cal.set(Calendar.MILLISECOND, 0);
                cal.set(Calendar.SECOND, 59);
                cal.set(Calendar.MINUTE, 59);
                cal.set(Calendar.HOUR_OF_DAY, 23);

                String midnightCurrentDay = format.format(cal.getTime());
                format.setTimeZone(TimeZone.getTimeZone("UTC"));


                SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
                SimpleDateFormat dayFormat = new SimpleDateFormat("E");
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yy");
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                try {
                    Date startDateF = format.parse(currentDateString);
                    Date endDateF = format.parse(midnightCurrentDay);
                    long diff =  endDateF.getTime()  - startDateF.getTime();
                    // Whole days between now and the horizon, rounded down. For example, at 10:00
                    // with untilMidnightInDays 6 the gap is 6 days and 13:59:59, so diffDays is 6
                    // and the loop below adds 7 sections, today included. With a horizon of today
                    // it adds 1.
                    long diffDays = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
                    Log.d(String.valueOf(diffDays),"Numberof Days");


                    Date todayNextDate = startDateF;
                    String todayN = simpleDateFormat.format(todayNextDate);

                    SimpleDateFormat monthformat = new SimpleDateFormat("MMM");
                    monthformat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    String previousMonth = "";
                    Calendar cl = Calendar.getInstance();
                    cl.setTime(startDateF);
                    dates.add(format.format(startDateF));
                    for (int i=0; i<=diffDays; i++){
                        LegendScheduleSection objSectionAppointmentCalendarModel = new LegendScheduleSection();
                        objSectionAppointmentCalendarModel.day = dayFormat.format(startDateF);
                        objSectionAppointmentCalendarModel.date = dateFormat.format(startDateF);
                        objSectionAppointmentCalendarModel.month = monthformat.format(startDateF);
                        objSectionAppointmentCalendarModel.actualDate = startDateF;
                        this.sections.add(objSectionAppointmentCalendarModel);

                        // Compares calendar days as dd-MM-yy strings in UTC. Each match overwrites
                        // the title, so the last matching item in list gives the section its
                        // title.
                        for (int j = 0; j < list.size(); j++){
                            String  modelDate = simpleDateFormat.format(list.get(j).getStartTime());
                            if(modelDate.equals(todayN)){
                                objSectionAppointmentCalendarModel.title = list.get(j).getTitle();
                            }
                        }
                        // In list layout a day whose classList is empty is removed again right
                        // after being added.
                        if(layoutStyle == LAYOUT_LIST && objSectionAppointmentCalendarModel.classList.size() == 0){
                            sections.remove(sections.size() - 1);
                        }
                        // Advance to the next day
                        cl.add(Calendar.DAY_OF_YEAR,1);
                        startDateF = cl.getTime();
                        todayN = simpleDateFormat.format(startDateF);
                        String month = monthformat.format(startDateF);

                        // The month is read from the day just advanced to, and the first pass
                        // always adds a header because previousMonth starts empty. Trace for 30
                        // Jan, 31 Jan, 1 Feb: pass 0 adds "Jan" with index 0, and pass 1 adds
                        // "Feb" with index 1.
                        if (previousMonth == "" || !previousMonth.equals(month)) {
                            LegendHeaderMonth objHeaderMonth = new LegendHeaderMonth();
                            objHeaderMonth.title = month;
                            objHeaderMonth.index = i;
                            monthsNameArray.add(objHeaderMonth);
                            previousMonth = month;
                        }
                    }
                    // initRecyclerView may already fire a request through updateData. applyFilter
                    // then runs against the tab that loadFromServer created, and returns early
                    // while it has no pages.
                    initRecyclerView();
                    applyFilter();

                }catch(ParseException e){
                    e.printStackTrace();
                }

            } catch (JSONException e) {
            }
        } else {
            initRecyclerView();
        }

    }

    /**
     * Binds the day strip to the current sections and month headers and marks selectedTabIndex as
     * chosen. It then shows the selected tab's cached rows or fetches them. Each call adds another
     * header decoration to the strip.
     */
    public void initRecyclerView(){
        LinearLayoutManager layoutManager =
                new LinearLayoutManager(LegendActivityScheduleList.this, LinearLayoutManager.HORIZONTAL, false);
        monthScrollView.setLayoutManager(layoutManager);
        monthRecyclerViewAdapter = new LegendMonthRecycleViewAdapter(sections,monthsNameArray,selectedTabIndex,LegendActivityScheduleList.this);
        monthScrollView.setAdapter(monthRecyclerViewAdapter);
        MYStickyRecyclerHeadersDecoration headersDecoration2 = new MYStickyRecyclerHeadersDecoration(monthRecyclerViewAdapter);
        monthScrollView.addItemDecoration(headersDecoration2);
        updateData();
    }

    /**
     * Switches to the tapped day. Clearing the new tab's loading flag matters: a response for a
     * tab that was not selected returns before clearing that tab's flag, so without this the tab
     * could stay blocked from loading.
     */
    public void onClickCell(int position) {
        this.selectedTabIndex = position;
        if(adapter.getItemCount() > 0) {
            // The list is scrolled to the top only when it has rows, before the new day's data
            // replaces them.
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
        monthRecyclerViewAdapter.setSelected_row_index(position);
        setTabLoading(false);
        updateData();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For either of the two handled request codes the cart is refreshed. The list reloads only
        // when the bus says bookings changed.
        if (requestCode == 23 || requestCode == 32 ) {
            updateCart();
            if(MFBus.getInstance().isNeedToUpdateLegendBookingsList()) {
                swipeRefreshLayout.setRefreshing(true);
                paginate.setHasMoreDataToLoad(false);
                TabSection section = getTabForIndex(selectedTabIndex);
                setTabLoading(false);
                // Refetches the last loaded page rather than the next one. The response replaces
                // that page in the cache under the same page key.
                loadFromServer(section.lastLoadedPage);

            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.legend_login_menu, menu);
        // The search view is themed by looking up its inner bar, text field, search button and
        // close button by their ids, and each is tinted with the theme's contrast color.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        LinearLayout searchBar  =(LinearLayout) searchView.findViewById(androidx.appcompat.R.id.search_bar);
        searchBar.setLayoutTransition(new LayoutTransition());
        if (searchView != null) {
            searchView.setOnQueryTextListener(queryListener);
            menu.findItem(R.id.search).setVisible(true);
        }
        int color = MFStyle.getInstance().getThemeContrastColor();
        SearchView.SearchAutoComplete searchAutoComplete = searchView.findViewById(androidx.mediarouter.R.id.search_src_text);
        searchAutoComplete.setTextColor(color);
        searchView.setQueryHint("Search Here");
        searchAutoComplete.setHintTextColor(color);
        searchView.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        ImageView searchDrawable = searchView.findViewById(androidx.mediarouter.R.id.search_button);
        searchDrawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        ImageView searchCloseIcon = (ImageView)searchView.findViewById(androidx.mediarouter.R.id.search_close_btn);
        searchCloseIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);

        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isSearching keeps a successful load from rebuilding the menu while the user is
                // typing.
                isSearching =true;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchCloseAction();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Clears the query and search state and rebuilds the menu. The rows are only refiltered on the
     * next applyFilter call.
     */
    private void searchCloseAction(){
        isSearching =false;
        queryString = null;
        invalidateOptionsMenu();

    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {

        MenuItem item = menu.findItem(R.id.search);

        // searchEnabled is set in applyFilter whenever the selected tab holds any rows, and
        // cleared on a load error with an empty list.
        if(searchEnabled){
            item.setVisible(true);
        } else {
            item.setVisible(false);
        }
        updateMenuColor(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

         int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
        }else if (id == R.id.login) {
            // The outcome comes back through loginDidCompleted or loginDidFailed, and both reload
            // the current tab.
            callLogin();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns 1 when the selected tab has no cache entry yet, and otherwise the page after the
     * last one stored.
     */
    private int getNextPageForCurrentTab(){
        TabSection section = getTabForIndex(selectedTabIndex);
        if(section != null){
            return section.lastLoadedPage + 1;
        }
        return 1;
    }

    /**
     * Looks up a tab and, when isCreate is set, creates and registers an empty one. So with true
     * it never returns null.
     */
    private TabSection getTabForIndex(int tabIndex, boolean isCreate){
        TabSection tabSection = getTabForIndex(tabIndex);
        if(tabSection != null){
            return tabSection;
        }
        if(isCreate){
            tabSection = new TabSection();
            tabSections.put(tabIndex, tabSection);
        }
        return tabSection;
    }

    private void resetTabForIndex(int tabIndex){
        TabSection tabSection = getTabForIndex(tabIndex);
        if(tabSection == null){
            return;
        }
        tabSection.reset();
    }

    /**
     * Used after login, since cached rows of every tab have to be fetched again, not just the
     * visible one.
     */
    private void resetAllTab(){
        for (Map.Entry<Integer, TabSection> entry : tabSections.entrySet()) {
            TabSection section = entry.getValue();
            if(section != null){
                section.reset();
            }
        }
    }

    /**
     * Plain lookup. It returns null for a tab that has not been created yet, which callers such as
     * applyFilter and the refresh path must allow for.
     */
    private TabSection getTabForIndex(int tabIndex){
        TabSection tabSection = tabSections.get(tabIndex);
        if(tabSection != null){
            return tabSection;
        }
        return null;
    }

    /**
     * Adds up the sizes of all cached pages. For example, pages of 100 and 40 rows give 140, which
     * the success handler compares with the server's total.
     */
    private int getTotalRecordsInTab(int tabIndex){
        TabSection section = getTabForIndex(tabIndex);
        int numRecords = 0;
        if(section != null) {
            for (HashMap.Entry<Integer, ArrayList<LegendScheduleItem>> entry : section.pages.entrySet()) {
                ArrayList<LegendScheduleItem> items = entry.getValue();
                numRecords += items.size();
            }
        }
        return numRecords;
    }

    /**
     * Storing a page also marks it as the last loaded one, even when it replaces an earlier page
     * with the same number.
     */
    private void updateDataStore(int tabIndex, int pageIndex,  ArrayList<LegendScheduleItem> items ){
        TabSection section = getTabForIndex(tabIndex,true);
        section.lastLoadedPage = pageIndex;
        section.pages.put(pageIndex,items);
    }

    private void updateTotalRecords(int tabIndex, int totalRecords ){
        TabSection section = getTabForIndex(tabIndex,true);
        section.totalRecords = totalRecords;
    }

    /**
     * Both loading helpers act on the selected tab and create it when missing, so their null
     * checks always pass.
     */
    private boolean getTabLoading(){
        TabSection section = getTabForIndex(selectedTabIndex,true);
        if(section != null) {
            return section.isLoading;
        }
        return false;
    }

    private void setTabLoading(boolean isLoading){
        TabSection section = getTabForIndex(selectedTabIndex,true);
        if(section != null) {
            section.isLoading = isLoading;
        }
    }

    private void updateLastPageisLoaded(int tabIndex, boolean isLastPage ){
        TabSection section = getTabForIndex(tabIndex,true);
        section.didLoadLastPage = isLastPage;
    }

    /**
     * Creates the tab if needed, so Paginate can ask before any request has been made.
     */
    private boolean getLastPageisLoaded(int tabIndex ){
        TabSection section = getTabForIndex(tabIndex,true);
        return section.didLoadLastPage;
    }

    /**
     * Shows a tab from its cache when at least one page is stored. Otherwise it requests the tab's
     * next page, which is page 1 for a new tab.
     */
    private void updateData(){
        TabSection section = getTabForIndex(selectedTabIndex);
        if(section != null && section.pages.size() > 0){
            applyFilter();
        }else {
            loadFromServer(getNextPageForCurrentTab());
        }
    }

    /**
     * Rebuilds filteredList from the selected tab's cached pages. This runs on every toggle,
     * keystroke and successful load. It reads the tab without a null check, so the tab must
     * already exist, as it does once loadFromServer has run. With no pages it returns after
     * clearing the list and leaves the adapter and messages untouched.
     */
    private void applyFilter(){
        filteredList.clear();
        TabSection section = getTabForIndex(selectedTabIndex);
        if(section.pages.size() == 0){
            return;
        }
        floating_action_button_toggle.setVisibility(View.VISIBLE);
        if(section != null) {
            // A TreeMap sorts the pages by page number, because HashMap iteration order is
            // undefined and pages can arrive out of order.
            TreeMap<Integer, ArrayList<LegendScheduleItem>> sortedPages = new TreeMap<Integer, ArrayList<LegendScheduleItem>>(section.pages);
            for (ArrayList<LegendScheduleItem> items : sortedPages.values()) {
                for (LegendScheduleItem legendScheduleItem : items) {
                    if(showAvailableClassesOnly){
                        if(!legendScheduleItem.isAvailable(getLegendModule().getShowWaitListDetail())){
                            continue;
                        }
                    }
                    if(queryString != null && queryString.length()> 0){
                        // Pattern.quote makes characters such as "." or "(" in the query match
                        // literally. The (?i:.*x.*) wrapper makes it a case-insensitive substring
                        // test, so "yoga" matches "Morning Yoga Flow".
                        String regx = String.format("(?i:.*%s.*)", Pattern.quote(queryString));
                        if(legendScheduleItem.getSearchIndex().matches(regx)){
                            filteredList.add(legendScheduleItem);
                        }
                    }else{
                        filteredList.add(legendScheduleItem);
                    }
                }
            }

        }
        // Search stays available whenever the tab has rows, even if the current filter hides all
        // of them, so the user can change the query back.
        if(getTotalRecordsInTab(selectedTabIndex) > 0){
            searchEnabled = true;
        }else{
            searchEnabled = false;
        }
        if (filteredList.size() == 0) {
            flashMessage.setTitleText(getString(R.string.mf_list_msgtitle_empty));
            flashMessage.setSubTitleText("");
            flashMessage.hideButton();
            flashMessage.present();
        } else {
            flashMessage.hide(true);
        }

        // The adapter gets the same filteredList instance each time.
        adapter.setData(filteredList);

        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and fires one page request for the selected tab. It is skipped while that tab is
     * already loading. After six calls without a reset of retryCount, the seventh shows an error,
     * resets the counter and sends nothing.
     */
    private void loadFromServer(int pageNo) {
        if(getTabLoading())return;
        if(retryCount  > 5){
            flashMessage.setTitleText(getString(R.string.legend_class_list_unknown_error_title));
            flashMessage.setSubTitleText(getString(R.string.legend_class_list_unknown_error_message));
            flashMessage.hideButton();
            flashMessage.present();
            this.retryCount = 0;
            return;
        }
        this.retryCount++;
        LegendModule legendModule = (LegendModule) getModule();
        LegendClassRequest request = new LegendClassRequest(Config.getInstance().getLegendBaseUrl(), this.listener);
        // The tag records which tab and page were asked for, so the response is stored in the
        // right place even if the user has since picked another day.
        request.setRequestTag(new RequestTag(selectedTabIndex, pageNo));
        if(legendModule.getFilters() != null){
            try {
                JSONObject firstJsonObject = new JSONObject(legendModule.getFilters());
                Iterator<String> keys = firstJsonObject.keys();
                // Every filter key is copied as a request parameter before the dates and paging
                // values are added.
                while (keys.hasNext()) {
                    String key = keys.next();
                    try {
                        request.addParam(key,firstJsonObject.get(key));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // In list layout the range runs from day 0 to day untilMidnightInDays, for example
                // 0 to 6. In tab layout both ends use the selected day, for example 3 and 3, so
                // the range covers a single day.
                int param1 = layoutStyle == LAYOUT_LIST ? 0 : selectedTabIndex;
                int param2 = 0;
                try {
                    if(layoutStyle == LAYOUT_LIST){
                        param2 = firstJsonObject.getInt("untilMidnightInDays");
                    }else {
                        param2 = selectedTabIndex;
                    }
                } catch (JSONException e) {

                }

                // Dates and paging are only sent when the filters parse. A null filter string or
                // invalid JSON sends the request with just the provider id.
                request.addParam("dateFrom", DateUtils.getStartTimeDayString(param1));
                request.addParam("dateEnd", DateUtils.getEndTimeDayString(param2));
                request.addParam("pageSize",kPageLimit);
                request.addParam("pageNo",pageNo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        request.providerId = getModule().getProviderIdAsString();
        // The flag is set before firing so a scroll-triggered onLoadMore during the request is
        // refused.
        setTabLoading(true);
        request.fire();

        if (paginate != null) {
            // This turns pagination back on after a refresh or a reload had switched it off.
            paginate.setHasMoreDataToLoad(true);
        }

    }

    /**
     * Callbacks for the page requests. Each one works on the UI thread and finds its tab and page
     * from the request tag.
     */
    BaseApiClient.Listener<LegendClassRequest> listener = new BaseApiClient.Listener<LegendClassRequest>(){

        @Override
        public void onSuccessResponse(final BaseApiClient request, final LegendClassRequest response) {
            LegendActivityScheduleList.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestTag tag = (RequestTag) request.getRequestTag();
                    LegendActivityScheduleList.this.retryCount = 0;
                    // The page is cached and the total is recorded before the tab check, so a
                    // response for a day the user has left still fills that day's cache.
                    updateDataStore(tag.tab,tag.page, response.list);
                    TabSection section = getTabForIndex(tag.tab);
                    section.totalRecords = response.totalRecords;
                    if(!isSearching) {
                        invalidateOptionsMenu();
                    }
                    // For a tab that is not selected, the handler stops here. That tab's loading
                    // flag stays set until onClickCell clears it.
                    if(tag.tab != selectedTabIndex){
                        return;
                    }
                    applyFilter();
                    swipeRefreshLayout.setRefreshing(false);

                    if(getTotalRecordsInTab(selectedTabIndex) == 0){
                        flashMessage.setTitleText(getString(R.string.GS_LIST_MSGTITLE_EMPTY));
                        flashMessage.setSubTitleText(getString(R.string.GS_LIST_MSG_EMPTY));
                        flashMessage.hideButton();
                        flashMessage.present();
                    }
                    MFBus.getInstance().setNeedToUpdateLegendBookingsList(false);

                    setTabLoading(false);
                    if (!section.didLoadLastPage) {
                        // The last page is reached when the cached rows equal the server total.
                        // For example, a total of 240 is reached after pages of 100, 100 and 40,
                        // and pagination is then switched off.
                        if (getTotalRecordsInTab(tag.tab) == section.totalRecords) {
                            section.didLoadLastPage = true;
                            paginate.setHasMoreDataToLoad(false);
                        }
                    }
                    if(section.pages.size() <= 0){
                        floating_action_button_toggle.setVisibility(View.GONE);
                    }
                    // Every successful load is logged with the request URL and duration.
                    KinesisEventLog log = getEventLoggerForRequest((LegendBaseRequest) request);
                    log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_LIST_SUCCESS.getValue());
                    log.addHeaderParam("sourceId", null);
                    log.addApiParam("url", request.getUrl());
                    log.addApiParam("duration", request.getExecutionTime());
                    log.addApiParam("url", request.getUrl());
                    log.addApiParam("success", true);
                    log.addApiParam("httpStatus", 200);
                    log.save();
                    log.submit();

                }
            });
        }

        @Override
        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
            LegendActivityScheduleList.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    RequestTag tag = (RequestTag) request.getRequestTag();
                    getTabForIndex(tag.tab);
                    // If the selected tab already shows rows, a dialog reports the error and the
                    // rows stay. This branch returns before the logging below. With no rows, the
                    // list is hidden and emptied, search is closed and the error is shown in the
                    // flash message.
                    if(getTotalRecordsInTab(selectedTabIndex) > 0){
                        LegendActivityScheduleList.this.retryCount = 0;
                        showErrorDialog(error);
                        setTabLoading(false);
                        paginate.setHasMoreDataToLoad(false);
                        swipeRefreshLayout.setRefreshing(false);
                        return;
                    }else {
                        recyclerView.setVisibility(View.INVISIBLE);
                        // retryCount is not reset on this path, so repeated failures with an empty
                        // list end in the cap message in loadFromServer.
                        list.clear();
                        filteredList.clear();
                        searchEnabled = false;
                        floating_action_button_toggle.setVisibility(View.GONE);
                        setTabLoading(false);
                        searchCloseAction();
                        swipeRefreshLayout.setRefreshing(false);
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.present();
                    }
                    KinesisEventLog log = getEventLoggerForRequest((LegendBaseRequest) request);
                    log.setApiError(error);
                    log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_LIST_ERROR.getValue());
                    log.addHeaderParam("sourceId", null);
                    log.addApiParam("duration", request.getExecutionTime());
                    log.addApiParam("url", request.getUrl());
                    log.save();
                    log.submit();

                }
            });
        }
    };
    private SearchView searchView;

    /**
     * Each keystroke refilters the cached rows locally. An empty query becomes null so that
     * applyFilter shows everything.
     */
    private final SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        @Override
        public boolean onQueryTextChange(String newText) {
            isSearching = true;
            if(TextUtils.isEmpty(newText)){
                queryString = null;
            }else {
                queryString = newText;
            }
            applyFilter();
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            queryString = query;
            isSearching =true;
            applyFilter();
            // Dropping focus takes the cursor out of the search field once the query is submitted.
            searchView.clearFocus();
            return false;
        }
    };


    /**
     * After a login, cached pages of every tab are reset and the current tab is fetched again,
     * with the refresh spinner showing until the response arrives.
     */
    @Override
    public void loginDidCompleted(AppUser user) {
        super.loginDidCompleted(user);

        Toast toast = Toast.makeText(this, getString(R.string.legend_login_success_in_list), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER,0, 0);
        toast.show();
        invalidateOptionsMenu();
        paginate.setHasMoreDataToLoad(false);
        swipeRefreshLayout.setRefreshing(true);
        flashMessage.hide(true);
        resetAllTab();
        loadFromServer(getNextPageForCurrentTab());

    }
    @Override
    public void loginDidFailed(){
        super.loginDidFailed();
        resetAllTab();
        loadFromServer(getNextPageForCurrentTab());
    }

}

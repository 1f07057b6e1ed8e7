/*
 * Shows the signed-in user's bookings as a list with two tabs, upcoming and history, plus
 * pull-to-refresh, sticky section headers, and a flash message for the empty, error and
 * not-signed-in states. onCreate wires the views and starts the first load. Selecting a tab either
 * reuses that tab's cached list or calls loadDataFromServer, which builds a request over a date
 * window chosen by groupBy. Its callbacks run on the UI thread, where they sort and cache the
 * result, hand it to the adapter and log a success or failure event. The isLoading flag is shared
 * by all of these: it drops overlapping loads and, while true, swallows touches on the tabs.
 * Results from the detail screen and from login trigger reloads.
 */
package com.albelix.legend;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.blClass.BLMyBookingsViewActivity;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.adapter.MyBookingsListAdapter;
import com.albelix.legend.adapter.LegendMyBookingsListAdapter;
import com.albelix.legend.api.LegendBaseRequest;
import com.albelix.legend.api.LegendMyBookings;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFBus;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.parceler.Parcels;

public class MyBookingsListViewActivity extends LegendBaseActivity {
    private TabLayout mSlidingTabLayout;
    RecyclerView recyclerView;
    LegendMyBookingsListAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    FlashMessage flashMessage;
    boolean isVisible = false;
    /**
     * Set to true just before the request fires and back to false in both callbacks. While it is
     * true, loadDataFromServer returns at once and every tab view consumes its touches.
     */
    boolean isLoading = false;
    /**
     * Request code for the booking detail screen, matched again in onActivityResult to decide
     * whether the list needs reloading.
     */
    public static final int ACTIVITY_OPENED_FROM_MY_BOOKINGS = 14;
    /**
     * Index of the active tab, 0 for upcoming and 1 for history, matching the tab positions. It
     * picks the date window for a request and the cache an error clears.
     */
    public int groupBy = BookingListGrouping.UPCOMING;
    public BookingLoadedInitially loaded =new BookingLoadedInitially();
    /**
     * Per-tab caches that let a tab switch skip the network. list is the adapter's first data set
     * and the empty list shown after an error.
     */
    public ArrayList<LegendScheduleItem> upComingList =  new ArrayList<>();
    public ArrayList<LegendScheduleItem> historyList =  new ArrayList<>();
    public ArrayList<LegendScheduleItem> list =  new ArrayList<>();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl_schedule_list_activity);
        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        findViewById(R.id.group_by).setVisibility(View.VISIBLE);
        recyclerView = (RecyclerView)findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LegendMyBookingsListAdapter(this);
        // The wait-list detail flag is only passed on when a Legend module is present; otherwise
        // the adapter keeps its own default.
        if(getLegendModule() != null)
            adapter.setShowWaitDetail(getLegendModule().getShowWaitListDetail());
        recyclerView.setAdapter(adapter);
        // The adapter starts on the empty list, and the sticky header decoration reads its headers
        // from this same adapter, so headers follow whatever data is set later.
        adapter.setData(list);
        StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecoration);
        swipeRefreshLayout = findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads the current tab without the progress wheel, because
                // the swipe spinner already shows progress.
                loadDataFromServer(false);
            }
        });
        updateRefreshColor(swipeRefreshLayout);
        flashMessage = findViewById(R.id.flash_message);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
                    public void onItemClick(View view, int position) {
                        // The tapped item and the module are wrapped with Parceler, together with
                        // a caller tag, and the result comes back under request code 14.
                        LegendScheduleItem item=adapter.getItem(position);
                        Intent intent = new Intent(MyBookingsListViewActivity.this, LegendActivityScheduleDetails.class);
                        intent.putExtra("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, item));
                        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, getModule()));
                        intent.putExtra("from", LegendActivityScheduleDetails.CalledFrom.LEGEND_MY_BOOKINGS);
                        startActivityForResult(intent,ACTIVITY_OPENED_FROM_MY_BOOKINGS);
                    }
                })
        );
        mSlidingTabLayout= findViewById(R.id.group_by);
        mSlidingTabLayout.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        mSlidingTabLayout.setTabTextColors(MFStyle.getInstance().getThemeContrastColor(),MFStyle.getInstance().getThemeContrastColor());
        mSlidingTabLayout.setSelectedTabIndicatorColor(MFStyle.getInstance().getThemeContrastColor());
        // The tab strip's first child is taken to be the LinearLayout that holds the tab views.
        // Each tab's touch listener returns isLoading, so the user cannot switch tabs while a
        // request is in flight. If that child is missing, the NullPointerException is ignored and
        // tabs stay touchable.
        try {
            LinearLayout ll = (LinearLayout) mSlidingTabLayout.getChildAt(0);
            for (int i = 0; i < ll.getChildCount(); i++) {
                ll.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return isLoading;
                    }
                });
            }
        } catch (NullPointerException e) {}
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // The list is brought to the front and any flash message hidden before the new
                    // tab's data is shown.
                    recyclerView.bringToFront();
                    flashMessage.hide(false);
                } catch (Exception e) {}
                // Position 0 means upcoming and any other position means history. An empty or null
                // cache triggers a load with the wheel; otherwise the cached list is shown without
                // a request.
                if (tab.getPosition() == 0) {
                    groupBy = BLMyBookingsViewActivity.BookingListGrouping.UPCOMING;
                    if (upComingList == null || upComingList.size() == 0) {
                        loadDataFromServer(true);
                    } else {
                        adapter.setData(upComingList);
                    }
                } else {
                    groupBy = MyBookingsListAdapter.BookingListGrouping.HISTORY;
                    if (historyList == null || historyList.size() == 0 ) {
                        loadDataFromServer(true);
                    } else {
                        adapter.setData(historyList);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        } );
        // The first load runs with groupBy still at its initial upcoming value.
        loadDataFromServer(true);
        flashMessage = findViewById(R.id.flash_message);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // From the detail screen, a reload happens only when the shared bus reports that bookings
        // changed. A login result either hides the prompt and reloads on success or shows the
        // login prompt again.
        if (requestCode==ACTIVITY_OPENED_FROM_MY_BOOKINGS){
            if ( MFBus.getInstance().isNeedToUpdateLegendBookingsList()){
                loadDataFromServer(true);
            }
        }else if (requestCode == LegendLoginActivity.LOGIN_REQUEST_FLAG){
            if (resultCode == LegendLoginActivity.LOGIN_RESULT_SUCCESS){
                flashMessage.hide(false);
                loadDataFromServer(true);
            }else {
                showLoginFlashMessage();
            }
        }
        // Because && binds tighter than ||, this runs for request 14 with result 24, or for a
        // login-success result under any request code. While the history tab is active it also
        // resets the loaded flag for upcoming.
        if (requestCode==ACTIVITY_OPENED_FROM_MY_BOOKINGS && resultCode==24|| resultCode == LegendLoginActivity.LOGIN_RESULT_SUCCESS){
            if (groupBy == BLMyBookingsViewActivity.BookingListGrouping.HISTORY){
                loaded.UPCOMING = false;
            }
            loadDataFromServer(true);
        }
    }
    public int getGroupBy() {
        return groupBy;
    }
    @Override
    public LegendModule getModule() {
        return (LegendModule) super.getModule();
    }

    protected void userDidClickOnLoginButton() {
        callLogin();
    }
    public void didChangeListViewData(){
        // With no rows, the message depends on the tab: both tabs use the same title string, with
        // a different subtitle and no button. With rows, the message is hidden.
        if(adapter.getItemCount() == 0){
            try {
                if (getGroupBy()==BLMyBookingsViewActivity.BookingListGrouping.UPCOMING){
                    flashMessage.setTitleText(getString(R.string.gs_activity_booking_history_nodata_found_title));
                    flashMessage.setSubTitleText(getString(R.string.gs_activity_booking_upcomming_nodata_found));
                    flashMessage.hideButton();
                }else{
                    flashMessage.setTitleText(getString(R.string.gs_activity_booking_history_nodata_found_title));
                    flashMessage.setSubTitleText(getString(R.string.gs_activity_booking_history_nodata_found_summary));
                    flashMessage.hideButton();
                }
                flashMessage.present();
            }catch (NullPointerException e){}
        }else{
            flashMessage.hide(false);
        }
    }
    /**
     * Skipped entirely while a load is pending. Without Legend credentials it clears both spinners
     * and shows the login prompt instead of sending a request.
     */
    private void loadDataFromServer(final boolean showWheel) {
        if (isLoading){
            return;
        }
        if(!hasLegendCredential()){
            hideProgressWheel( false );
            swipeRefreshLayout.setRefreshing(false);
            showLoginFlashMessage();
            return;
        }
        try {
            if (showWheel){
                showProgressWheel();
            }
            // Copied at request time, so a success response fills the cache of the tab that asked
            // for it even if the user's tab has changed by the time the response arrives.
            final int requestGroupBy = groupBy;
            LegendMyBookings request = new LegendMyBookings(Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<ArrayList<LegendScheduleItem>>() {
                @Override
                public void onSuccessResponse(final BaseApiClient request, final ArrayList<LegendScheduleItem> response) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            // An empty response leaves both caches and the adapter unchanged, and
                            // the tab strip is only made visible after a non-empty result.
                            // didChangeListViewData then decides what to show from whatever the
                            // adapter already holds.
                            if(response.size() > 0){
                                // the tab selected when the request was made tells whether this is the upcoming or the history list
                                if (requestGroupBy == BookingListGrouping.UPCOMING){
                                    upComingList = response;
                                    // Upcoming bookings are ordered by start time ascending,
                                    // soonest first. The history comparator swaps its operands so
                                    // that list runs newest first.
                                    Collections.sort(upComingList,new Comparator<LegendScheduleItem>() {

                                        public int compare(LegendScheduleItem o1, LegendScheduleItem o2) {
                                            return o1.getStartTime().compareTo(o2.getStartTime());
                                        }
                                    });
                                    adapter.setData(upComingList);
                                } else{
                                    historyList = response;
                                    Collections.sort(historyList, new Comparator<LegendScheduleItem>() {
                                        public int compare(LegendScheduleItem o1, LegendScheduleItem o2) {
                                            return o2.getStartTime().compareTo(o1.getStartTime());
                                        }
                                    });
                                    adapter.setData(historyList);
                                }
                                mSlidingTabLayout.setVisibility(View.VISIBLE);
                            }
                            swipeRefreshLayout.setRefreshing(false);
                            didChangeListViewData();
                            hideProgressWheel( false );
                            // A success event is recorded with the request's URL and execution
                            // time and a fixed status of 200, then saved and submitted.
                            KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest)request);
                            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_MY_BOOKINGS_API_SUCCESS.getValue());
                            event.addHeaderParam("sourceId", null);
                            event.addApiParam("url", request.getUrl());
                            event.addApiParam("duration", request.getExecutionTime());
                            event.addApiParam("url", request.getUrl());
                            event.addApiParam("success", true);
                            event.addApiParam("httpStatus", 200);
                            event.save();
                            event.submit();
                        }
                    });
                }
                @Override
                public void onErrorResponse(final BaseApiClient request, final MFResponseError responseError) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isLoading = false;
                            swipeRefreshLayout.setRefreshing(false);
                            // This picks the cache by the current groupBy, not the requested one,
                            // then shows an empty list before the error message.
                            if (getGroupBy()==BLMyBookingsViewActivity.BookingListGrouping.UPCOMING){
                                upComingList.clear();
                            }else{
                                historyList.clear();
                            }
                            list.clear();
                            adapter.setData(list);
                            hideProgressWheel( false );
                            flashMessage.setTitleText(responseError.getTitle());
                            flashMessage.setSubTitleText(responseError.getDescription());
                            flashMessage.hideButton();
                            // For any error code other than 1008, a retry button is added that
                            // hides the message and reloads without the wheel. For 1008 the button
                            // stays hidden.
                            if (responseError.getCode() != 1008){
                                flashMessage.setReTryButtonText(getString(R.string.re_try));
                                flashMessage.showButtonIcon();
                                flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                    @Override
                                    public void onClicked(FlashMessage flashMessage) {
                                        try {
                                            MyBookingsListViewActivity.this.flashMessage.hide(false);
                                            loadDataFromServer(false);
                                        } catch (Exception e){}
                                    }
                                });
                            }
                            flashMessage.present();
                            KinesisEventLog event = getEventLoggerForRequest((LegendBaseRequest)request);
                            event.setApiError(responseError);
                            event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_MY_BOOKINGS_API_FAILURE.getValue());
                            event.addHeaderParam("sourceId", null);
                            event.addApiParam("duration", request.getExecutionTime());
                            event.addApiParam("url", request.getUrl());
                            event.save();
                            event.submit();
                        }
                    });
                }
            });
            request.setRequestMethod(0);
            // Timestamps render in UTC with a numeric zone offset, in the form
            // yyyy-MM-ddTHH:mm:ss+0000.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Upcoming spans from now to now plus getUntilMidnightDays calendar days, so a value
            // of 7 covers the next seven days. History spans from now minus getPastMidnightDays
            // days up to now.
            if (groupBy==BookingListGrouping.UPCOMING){
                request.addParam("startDateTime", dateFormat.format(new Date()));
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DATE, getModule().getUntilMidnightDays());
                request.addParam("endDateTime", dateFormat.format(c.getTime()));
            }else {
                Calendar c1 = Calendar.getInstance();
                c1.setTime(new Date());
                c1.add(Calendar.DATE, -getModule().getPastMidnightDays());
                request.addParam("startDateTime", dateFormat.format(c1.getTime()));
                Calendar c2 = Calendar.getInstance();
                c2.setTime(new Date());
                request.addParam("endDateTime", dateFormat.format(c2.getTime()));
            }
            // At most 100 bookings are requested per load, and no further page is fetched.
            request.addParam("pageSize",100);
            request.providerId = getModule().getProviderIdAsString();
            request.reservationForFacilityUseEnabled = getModule().isActivityLicenesedForMyBookings();
            // Set only after the request is fully built. If a NullPointerException is swallowed
            // while building, isLoading stays false and later loads are not blocked.
            isLoading = true;
            request.fire();
        } catch (NullPointerException e) {}
    }

    /**
     * Static ints whose values 0 and 1 match the tab positions checked in onTabSelected.
     */
    public static class BookingListGrouping{
        public static int UPCOMING = 0;
        public static int HISTORY = 1;
    }
    public static class BookingLoadedInitially {
        protected boolean UPCOMING = false;
        protected boolean HISTORY = false;
    }
    /**
     * A login prompt with a title only, whose button starts login through callLogin. On SDK levels
     * above 19 the prompt is hidden with hide(true) after the click.
     */
    public void showLoginFlashMessage(){
        try{
            flashMessage.setTitleText(getString(R.string.gs_activity_booking_list_not_logged_in_error_description));
            flashMessage.removeSubTitle();
            flashMessage.setButtonText(getString(R.string.gs_activity_login_title));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage flashMessage) {
                    try{
                        userDidClickOnLoginButton();
                    }catch(Exception e){

                    }
                    if (Build.VERSION.SDK_INT > 19) {
                        MyBookingsListViewActivity.this.flashMessage.hide(true);
                    }
                }
            });
            flashMessage.hideButtonIcon();
            flashMessage.present();
        }catch (Exception e){}
    }
    @Override
    public void loginDidCompleted(AppUser user) {
        // A completed login reloads the current tab with the wheel, while a failed login brings
        // the prompt back.
        super.loginDidCompleted(user);loadDataFromServer(true);
    }
    @Override
    public void loginDidFailed() {
        super.loginDidFailed();
        showLoginFlashMessage();
    }
}

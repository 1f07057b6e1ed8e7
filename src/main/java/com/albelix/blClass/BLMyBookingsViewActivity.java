/*
 * Shows the signed-in user's bookings as a two-tab list, upcoming and history, fetched from the
 * module's server with BLMyBookingsRequest and cached per tab. onCreate sets up the list,
 * pull-to-refresh, taps that open BLActivityScheduleDetails, and the tab listener, then starts the
 * first load. loadDataFromServer sends the request, and the shared listener files the reply under
 * whichever tab groupBy names when the reply arrives, then copies it into list, which the adapter
 * shows. isLoading stops overlapping requests and blocks tab touches. A missing user or token
 * leads to the login screen, a login prompt or a token refresh, and their callbacks reload the
 * list.
 */
package com.albelix.blClass;

import android.content.Intent;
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
import com.albelix.blClass.adapter.BLMyBookingListAdapter;
import com.albelix.blClass.api.BLMyBookingsRequest;
import com.albelix.blClass.model.BLScheduleItem;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.adapter.MyBookingsListAdapter;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.modal.AppUser;
import com.albelix.module.BLModule;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.LogoutManager;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;
import com.albelix.views.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import java.util.ArrayList;

import org.parceler.Parcels;

public class BLMyBookingsViewActivity extends BLBaseActivity {
    /**
     * Request code for the details screen, matched in onActivityResult to decide whether the list
     * must be reloaded.
     */
    public static final int ACTIVITY_OPENED_FROM_MY_BOOKINGS = 14 ;
    private SwipeRefreshLayout swipeRefreshLayout;
    BLMyBookingListAdapter adapter;
    RecyclerView recyclerView;
    /**
     * When true, loadDataFromServer opens the login screen for a missing user instead of showing
     * the login prompt.
     */
    boolean  isVisible = false;
    /**
     * Set right after a request is fired and cleared in either listener callback; while true,
     * loadDataFromServer returns at once and tab touches are swallowed.
     */
    boolean isLoading = false;
    /**
     * Tab the next request and the incoming reply belong to; also sent as the showHistory
     * parameter (0 upcoming, 1 history).
     */
    public int groupBy = BookingListGrouping.UPCOMING;
    public BookingLoadedInitially loaded = new BookingLoadedInitially();





    /**
     * Per-tab flags set on a successful fetch; a tab switch reuses the cached list instead of
     * calling the server when its flag is set.
     */
    public static class BookingLoadedInitially{
        protected boolean UPCOMING = false;
        protected boolean HISTORY = false;
    }

    public static class BookingListGrouping {
        public static int HISTORY = 1;
        public static int UPCOMING = 0;
    }


    public ArrayList<BLScheduleItem> upComingList = new ArrayList<>();
    public ArrayList<BLScheduleItem> historyList = new ArrayList<>();
    /**
     * List handed to the adapter; it is cleared and refilled in place from a cache or a reply,
     * followed by notifyDataSetChanged.
     */
    public ArrayList<BLScheduleItem> list = new ArrayList<>();
    private TabLayout mSlidingTabLayout;
    FlashMessage flashMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bl_schedule_list_activity);

        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();

        // The same group_by view is the TabLayout set up further down.
        View mGroupByBar = findViewById(R.id.group_by);
        mGroupByBar.setVisibility(View.VISIBLE);


        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new DividerItemDecoration());
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new BLMyBookingListAdapter(BLMyBookingsViewActivity.this);

        recyclerView.setAdapter(adapter);
        adapter.setData(list);
        // Sticky section headers are drawn from the same adapter that supplies the rows.
        StickyRecyclerHeadersDecoration headerDecoration = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headerDecoration);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false so no progress wheel appears; the swipe spinner already shows
                // progress.
                loadDataFromServer(false);
            }
        });
        updateRefreshColor(swipeRefreshLayout);
        flashMessage = findViewById(R.id.flash_message);
        recyclerView.addOnItemTouchListener(
                new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {

                    @Override public void onItemClick(View view, int position) {
                        // The tapped row's item, the module and an origin marker go to the details
                        // screen as parcels.
                        BLScheduleItem blScheduleItem = adapter.getItem(position);

                        Intent  intent = new Intent(BLMyBookingsViewActivity.this, BLActivityScheduleDetails.class);
                        intent.putExtra("BLScheduleItem_PARCEL_KEY", Parcels.wrap(BLScheduleItem.class, blScheduleItem));
                        intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(BLModule.class, getModule()));
                        intent.putExtra("from", BLActivityScheduleDetails.CalledFrom.BL_MY_BOOKINGS);
                        startActivityForResult(intent,ACTIVITY_OPENED_FROM_MY_BOOKINGS);
                    }
                })
        );


        mSlidingTabLayout = (TabLayout) findViewById(R.id.group_by);
        mSlidingTabLayout.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        mSlidingTabLayout.setTabTextColors(
                MFStyle.getInstance().getThemeContrastColor(),
                MFStyle.getInstance().getThemeContrastColor()
        );

        mSlidingTabLayout.setSelectedTabIndicatorColor(MFStyle.getInstance().getThemeContrastColor());

        // block tab switching while a request is in progress
        try{
            // Child 0 of the TabLayout is the strip holding the tab views; each tab's touch
            // listener returns isLoading, consuming touches mid-request so groupBy cannot change
            // before the reply is filed. A different view structure throws a NullPointerException,
            // which is ignored.
            LinearLayout tabStrip = ((LinearLayout) mSlidingTabLayout.getChildAt(0));
            int i = 0;
            for(i = 0; i < tabStrip.getChildCount(); i++) {
                tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return isLoading;
                    }
                });
            }
        }catch (NullPointerException e){

        }


        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    recyclerView.bringToFront();
                    flashMessage.hide(false);
                }catch (Exception er){

                }

                // Position 0 is upcoming, anything else history; a tab not yet loaded is fetched
                // with the progress wheel, a loaded one is rebuilt from its cache without a
                // request.
                if (tab.getPosition() == 0) {
                    groupBy = BookingListGrouping.UPCOMING;
                    if (!loaded.UPCOMING) {
                        loadDataFromServer(true);
                    } else {
                        list.clear();
                        list.addAll(upComingList);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    groupBy = MyBookingsListAdapter.BookingListGrouping.HISTORY;
                    if (!loaded.HISTORY) {
                        loadDataFromServer(true);
                    } else {
                        list.clear();
                        list.addAll(historyList);
                        adapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // First load uses groupBy's initial value, so the upcoming tab is fetched with the
        // progress wheel.
        loadDataFromServer(true);
        flashMessage = findViewById(R.id.flash_message);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // From the details screen, reload only when GSBus reports that bookings need updating.
        if (requestCode == BLMyBookingsViewActivity.ACTIVITY_OPENED_FROM_MY_BOOKINGS) {
            if(GSBus.getInstance().isNeedToUpdateBookingsList()){
                loadDataFromServer(false);
                swipeRefreshLayout.setRefreshing(true);
            }
        } else if (requestCode == BLLoginActivity.LOGIN_REQUEST_FLAG) {
            if(resultCode == BLLoginActivity.LOGIN_RESULT_SUCCESS) {
                flashMessage.hide(false);
                swipeRefreshLayout.setRefreshing(true);
                loadDataFromServer(false);
            }else {
                showLoginFlashMessage();
            }
        }
        // Runs after the branches above, so it can be a second load call: after a login success
        // the call above has already set isLoading, and this loadDataFromServer(true) returns at
        // once.
        if ((requestCode==(ACTIVITY_OPENED_FROM_MY_BOOKINGS) && (resultCode == BLActivityScheduleDetails.RESULT_BOOKING_CHANGED )) ||resultCode == BLLoginActivity.LOGIN_RESULT_SUCCESS) {
            // While on history, the upcoming cache is marked stale so that switching back fetches
            // it again.
            if (groupBy == BookingListGrouping.HISTORY) {
                loaded.UPCOMING = false;
            }

            loadDataFromServer(true);

        }

    }
    public int getGroupBy() {
        return groupBy;
    }

    @Override
    public BLModule getModule() {
        return (BLModule) super.getModule();
    }

    protected void userDidClickOnLoginButton() {
       openLoginActivity();
    }


    /**
     * Shared by every request; each callback posts its work to the UI thread before touching views
     * and lists.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<BLMyBookingsRequest>() {

        @Override
        public void onSuccessResponse(BaseApiClient client, final BLMyBookingsRequest response) {
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    // A null reply changes no list but still clears the wheel and isLoading; a
                    // non-null one goes to the cache of the tab current at arrival.
                    if (response != null) {
                        if (getGroupBy() == BookingListGrouping.UPCOMING) {
                            upComingList.clear();
                            upComingList.addAll(response.list);
                            loaded.UPCOMING = true;
                        } else {
                            historyList.clear();
                            historyList.addAll(response.list);
                            loaded.HISTORY = true;
                        }
                        list.clear();
                        list.addAll(response.list);
                        adapter.notifyDataSetChanged();
                        mSlidingTabLayout. setVisibility(View.VISIBLE);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    didChangeListViewData();
                    hideProgressWheel(false);
                    isLoading = false;
                }
            });
        }

        @Override
        public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                    // On failure the current tab's cache and the visible list are emptied; the
                    // loaded flags are left as they are.
                    if (getGroupBy() == BookingListGrouping.UPCOMING) {
                        upComingList.clear();
                    } else {
                        historyList.clear();
                    }
                    list.clear();
                    adapter.notifyDataSetChanged();
                    hideProgressWheel(false);

                    // Error code 1007 refreshes the token instead of showing the error message.
                    if (error.getCode() == 1007) {
                        refreshToken();
                    } else {
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.showButtonIcon();
                        // Retry hides the message, shows the swipe spinner and reloads without the
                        // progress wheel.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage sender) {
                                try {
                                    flashMessage.hide(true);
                                    swipeRefreshLayout.setRefreshing(true);
                                    loadDataFromServer(false);
                                }catch (Exception e){

                                }
                                flashMessage.hide(true);
                            }
                        });
                        flashMessage.present();
                    }

                    isLoading = false;
                }
            });
        }
    };


    /**
     * After each successful reply, shows a tab-specific empty message when the adapter has no
     * items, otherwise hides the message; a NullPointerException here is ignored.
     */
    public void didChangeListViewData() {

        if (adapter.getItemCount() == 0) {
            try {
                if (getGroupBy() == BookingListGrouping.UPCOMING) {
                    flashMessage.setTitleText(getString(R.string.gs_activity_booking_history_nodata_found_title));
                    flashMessage.setSubTitleText(getString(R.string.gs_activity_booking_upcomming_nodata_found));
                    flashMessage.hideButton();
                } else {
                    flashMessage.setTitleText(getString(R.string.gs_activity_booking_history_nodata_found_title));
                    flashMessage.setSubTitleText(getString(R.string.gs_activity_booking_history_nodata_found_summary));
                    flashMessage.hideButton();
                }
                flashMessage.present();
            } catch (NullPointerException e) {
            } //in case if activity is destroyed
        } else {
            flashMessage.hide(false);
        }
    }

    /**
     * first selects the progress wheel; false relies on the swipe spinner the caller shows. Checks
     * run in order: no user leads to login, a user without token to a token refresh, otherwise the
     * request is fired. A NullPointerException anywhere is swallowed, leaving isLoading false if
     * thrown before fire.
     */
    private void loadDataFromServer(boolean first) {
        if (isLoading) {
            return;
        }
        try {
            AppUser user = getBLUser();

            if (user == null) {
                if (isVisible) {
                    openLoginActivity();
                } else {
                    showLoginFlashMessage();
                }
                swipeRefreshLayout.setRefreshing(false);

                return;
            } else if (hasBlUser() && getBLUser().getToken() == null) {
                refreshToken();
                return;
            } else if (first) {
                showProgressWheel();
            }
            BLMyBookingsRequest request = new BLMyBookingsRequest(getModule().getBaseUrl(), listener);
            // showHistory carries groupBy, 0 for upcoming and 1 for history.
            request.addParam("showHistory", getGroupBy());
            request.addHeader("apikey", getModule().getApiKey());
            if (user != null) {
                request.addHeader("token", user.getToken());
            }

            request.fire();
            isLoading = true;
        } catch (NullPointerException e) {

        }

    }

    private void openLoginActivity() {
        BLLoginActivity.call(BLMyBookingsViewActivity.this,  getModule(), getSourceInfo());
    }

    /**
     * Prompt whose button opens the login screen and then hides the prompt; any exception while
     * building or clicking it is ignored.
     */
    public void showLoginFlashMessage() {
        try {
            flashMessage.setTitleText(getString(R.string.gs_activity_booking_list_not_logged_in_error_description));
            flashMessage.setButtonText(getString(R.string.gs_activity_login_title));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage sender) {
                    try {
                        userDidClickOnLoginButton();
                    } catch (Exception e) {

                    }
                    flashMessage.hide(true);
                }
            });
            flashMessage.hideButtonIcon();
            flashMessage.present();
        } catch (Exception e) {

        }
    }

    @Override
    public void didFailedToUpdatedToken(MFResponseError error) {
        super.didFailedToUpdatedToken(error);

        // A non-network failure logs out and removes the stored user, so the following load finds
        // no user and prompts or opens login; a network failure offers a retry instead.
        if (!error.isANetWorkError()) {

            LogoutManager.logout(getModule().getProviderIdAsString(),null);
            AppUser.removeUserByProvider(getModule().getProviderIdAsString());
            loadDataFromServer(true);
            openLoginActivity();

        } else {
            flashMessage.setTitleText(error.getTitle());
            flashMessage.setSubTitleText(error.getDescription());
            flashMessage.setReTryButtonText(getString(R.string.re_try));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage sender) {
                    swipeRefreshLayout.setRefreshing(true);
                    loadDataFromServer(true);
                    flashMessage.hide(true);
                }
            });
            flashMessage.present();
        }
    }

    @Override
    public void didUpdatedToken() {
        // Reloads with the progress wheel once a new token is available.
        loadDataFromServer(true);
    }

}

/*
 * Shows the user's bookings in a list split across two tabs, upcoming and history, fetching each
 * tab's bookings from the server over a date window and caching them per tab. loadDataFromServer
 * is the single fetch path: tab switches, pull-to-refresh, retry buttons, returns from the detail
 * or login screens and callbackMethod all go through it. The shared isLoading flag drops any call
 * made while a request is in flight and also swallows tab touches. Results arrive on the API
 * callback, are sorted, stored in the tab's list and handed to the adapter on the UI thread, after
 * which didChangeListViewData shows an empty-state message when nothing is listed. An attendance
 * deep link opens a bottom sheet after a load completes, then clears the link type so later loads
 * don't reopen it.
 */
package com.albelix.mfClass;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.tabs.TabLayout;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.blClass.BLMyBookingsViewActivity;
import com.albelix.factorgym.R;
import com.albelix.legend.MyBookingsListViewActivity;
import com.albelix.login.BaseLoginActivity;
import com.albelix.mfClass.adapter.MyBookingsListAdapter;
import com.albelix.mfClass.api.MFBookingRequest;
import com.albelix.mfClass.api.MYBookingsApi;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.module.MFBookingModule;
import com.albelix.myfitapplib.App;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.MFBus;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.albelix.utils.ServerLogRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * Implements CustomInterface so the attendance bottom sheet, which receives this activity through
 * setCallback, has callbackMethod to ask for a reload.
 */
public class MFBookingsListViewActivity extends MFBookingsBaseActivity implements CustomInterface {
    boolean isVisible = false;

    /**
     * True from the moment a request is fired until either callback runs; loadDataFromServer reads
     * it to drop overlapping calls, and the tab touch listeners read it to swallow taps.
     */
    boolean isLoading = false;
    MyBookingsListAdapter adapter;
    RecyclerView recyclerView;
    FlashMessage flashMessage;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Deep link app URL, parsed in onCreate for its eventId and function query parameters.
     */
    String url;
    private TabLayout mSlidingTabLayout;


    /**
     * Grouping codes 0 and 1, matching tab position 0 for upcoming and the other position for
     * history in onTabSelected.
     */
    public static class BookingListGrouping {
        public static int UPCOMING = 0;
        public static int HISTORY = 1;
    }

    /**
     * Which tab the next request fetches; it is sent as the request tag, so a response is stored
     * by what was requested rather than by the tab state when it arrives.
     */
    public int groupBy = BookingListGrouping.UPCOMING;
    /**
     * Either field can become null when the deep link lacks the query parameter, which is why
     * every later use tests for null first.
     */
    public String deeplinkType = "";
    public String eventIdFromDeeplink = "";

    public static final String DEEPLINKTYPE = "schedule_deeplink_type";
    public static final String EVENT_ID = "schedule_record_attendance_event_id";
    private BottomSheetBehavior sheetBehavior;
    private LinearLayout bottom_sheet;
    /**
     * Request code for the detail screen, matched in onActivityResult.
     */
    public static final int ACTIVITY_OPENED_FROM_MY_BOOKINGS = 14;


    /**
     * Reloads without the full-screen progress wheel when the caller reports a change; false is
     * ignored.
     */
    @Override
    public void callbackMethod(Boolean reload) {
        if(reload){
            loadDataFromServer(false);
        }
    }

    /**
     * Per-tab flags; onActivityResult resets UPCOMING when a change arrives while the history tab
     * is selected.
     */
    public static class BookingLoadedInitially {
        protected boolean UPCOMING = false;
        protected boolean HISTORY = false;
    }

    public BookingLoadedInitially loaded = new BookingLoadedInitially();

    /**
     * Per-tab caches of the last non-empty response; selecting a tab whose cache is non-empty
     * shows it without a fetch. list stays empty and serves as the adapter's initial data and as
     * the data shown after an error.
     */
    public ArrayList<MFScheduleItem> upComingList = new ArrayList<>();
    public ArrayList<MFScheduleItem> historyList = new ArrayList<>();
    public ArrayList<MFScheduleItem> list = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // creation runs.
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mf_my_bookings_list_activity);
        setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        findViewById(R.id.group_by).setVisibility(View.VISIBLE);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);


        // A missing or malformed URL throws inside the try and is only printed, leaving both
        // fields at their initial empty strings; a parameter absent from a valid URL becomes null
        // instead.
        if (deepLinkInfo != null) {
            url = deepLinkInfo.getAppUrl();
            try {
                Uri uri = Uri.parse(url);
                eventIdFromDeeplink = uri.getQueryParameter("eventId");
                deeplinkType = uri.getQueryParameter("function");
            } catch (Exception e){
                e.printStackTrace();
            }

        }


        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);


        adapter = new MyBookingsListAdapter(this);
        recyclerView.setAdapter(adapter);


        // Starts the adapter on the empty list so it has data before the first response arrives.
        adapter.setData(list);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        // Pull-to-refresh reloads without the progress wheel, since the refresh spinner is already
        // showing.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(false);
            }
        });

        updateRefreshColor(swipeRefreshLayout);

        flashMessage = findViewById(R.id.flash_message);


        // Only items flagged for detail navigation open the detail screen; its result returns to
        // onActivityResult under ACTIVITY_OPENED_FROM_MY_BOOKINGS, where a change can trigger a
        // reload.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                MFScheduleItem item = adapter.getItem(position);
                if(item.detailNavigationAvailable){
                    Intent i = new Intent(MFBookingsListViewActivity.this, MFActivityScheduleDetail.class);
                    i.putExtra("detail_view_article_id", item.id);
                    i.putExtra("Module_PARCEL_KEY", Parcels.wrap(MFBookingModule.class, getModule()));
                    startActivityForResult(i, ACTIVITY_OPENED_FROM_MY_BOOKINGS);
                }
            }
        }));


        mSlidingTabLayout = (TabLayout) findViewById(R.id.group_by);
        mSlidingTabLayout.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        mSlidingTabLayout.setTabTextColors(MFStyle.getInstance().getThemeContrastColor(), MFStyle.getInstance().getThemeContrastColor());
        mSlidingTabLayout.setSelectedTabIndicatorColor(
                MFStyle.getInstance().getThemeContrastColor());

        try {
            // The TabLayout's first child is cast to the LinearLayout that holds the tab views; if
            // it is null, the NullPointerException is swallowed and the tabs stay unguarded.
            LinearLayout layout = (LinearLayout) mSlidingTabLayout.getChildAt(0);
            // Block tab switching while a load is in progress
            for (int i = 0; i < layout.getChildCount(); i++) {
                layout.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return isLoading;
                    }
                });
            }
        } catch (NullPointerException e) {
            // Suppress..
        }

        // Selecting a tab shows its cached list when it is non-empty and otherwise fetches it with
        // the progress wheel; both paths first bring the list above the flash message.
        mSlidingTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                try {
                    // A failure while hiding is ignored so the tab switch still goes ahead.
                    recyclerView.bringToFront();
                    flashMessage.hide(false);
                } catch (Exception ignored) {
                    // Suppress
                }


                // Example: selecting position 1 with an empty historyList sets groupBy to history
                // and fires a request; selecting it later with cached items only swaps the adapter
                // data.
                if (tab.getPosition() == 0) {
                    groupBy = BLMyBookingsViewActivity.BookingListGrouping.UPCOMING;
                    if (upComingList != null && upComingList.size() != 0) {
                        adapter.setData(upComingList);
                    } else {
                        loadDataFromServer(true);
                    }
                } else {
                    groupBy = com.albelix.gsActivity.adapter.MyBookingsListAdapter.BookingListGrouping.HISTORY;
                    if (historyList != null && historyList.size() != 0) {
                        adapter.setData(historyList);
                    } else {
                        loadDataFromServer(true);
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


        // Initial fetch for the default upcoming tab, shown with the progress wheel.
        loadDataFromServer(true);
        flashMessage = findViewById(R.id.flash_message);

    }


    /**
     * Hook run by the login button in showLoginFlashMessage; this class gives it an empty body.
     */
    protected void userDidClickOnLoginButton() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTIVITY_OPENED_FROM_MY_BOOKINGS:
                // Refresh if required
                if (MFBus.getInstance().isNeedToUpdateLegendBookingsList()) {
                    loadDataFromServer(true);
                }
                break;
            case BaseLoginActivity.LOGIN_REQUEST_FLAG:
                // Any result other than success shows the login prompt instead of reloading.
                if (resultCode != BaseLoginActivity.LOGIN_RESULT_SUCCESS) {
                    showLoginFlashMessage();
                } else {
                    flashMessage.hide(false);
                    loadDataFromServer(true);
                }
                break;
        }


        // Java binds && tighter than ||, so this runs for a changed booking from the detail
        // screen, or for a login success from any request. After a login success the switch above
        // has already started a load, so while that load is in flight this call returns at the
        // isLoading guard.
        if (requestCode == ACTIVITY_OPENED_FROM_MY_BOOKINGS && resultCode == MFActivityScheduleDetail.RESULT_BOOKING_CHANGED || resultCode == BaseLoginActivity.LOGIN_RESULT_SUCCESS) {
            // Only the history tab clears loaded.UPCOMING; the reload itself fetches whichever tab
            // groupBy names.
            if (groupBy == BLMyBookingsViewActivity.BookingListGrouping.HISTORY) {
                loaded.UPCOMING = false;
            }
            loadDataFromServer(true);
        }


    }

    public int getGroupBy() {
        return groupBy;
    }


    /**
     * Narrows the base module to MFBookingModule; a module of another type makes the cast throw
     * ClassCastException.
     */
    @Override
    public MFBookingModule getModule() {
        return (MFBookingModule) super.getModule();
    }

    /**
     * With no adapter items it shows a tab-specific empty message without a button; otherwise it
     * hides any message. Both tabs share the title and differ only in the subtitle.
     */
    public void didChangeListViewData() {
        if (adapter.getItemCount() == 0) {
            try {
                if (getGroupBy() == BLMyBookingsViewActivity.BookingListGrouping.UPCOMING) {
                    flashMessage.setTitleText(getString(R.string.gs_activity_booking_history_nodata_found_title));
                    flashMessage.setSubTitleText(getString(R.string.gs_activity_booking_upcomming_nodata_found));
                    flashMessage.hideButton();
                } else {
                    flashMessage.setTitleText(getString(R.string.gs_activity_booking_history_nodata_found_title));
                    flashMessage.setSubTitleText(getString(R.string.gs_activity_booking_history_nodata_found_summary));
                    flashMessage.hideButton();
                }
                flashMessage.present();
            } catch (NullPointerException ignored) {
                // Better not crash
            }

        } else {
            flashMessage.hide(false);
        }
    }

    /**
     * isFirstTime only decides whether the full-screen progress wheel is shown; refreshes and
     * retries pass false and rely on the swipe spinner.
     */
    public void loadDataFromServer(boolean isFirstTime) {
        // A call made while a request is in flight is dropped, not queued, so a refresh or tab
        // reload during a load has no effect.
        if (isLoading) {
            return;
        }
        try {
            if (isFirstTime) {
                showProgressWheel();
            }
            MYBookingsApi request = new MYBookingsApi(new SLApiClient.ResultListener() {
                @Override
                public void onSuccessResponse(final SLApiClient request, final Object _response) {
                    // Cleared on the callback thread before the UI work is posted, so a new load
                    // can start before the list has been updated.
                    isLoading = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty response leaves both caches and the adapter unchanged, and
                            // only the empty-state check below runs.
                            final ArrayList<MFScheduleItem> response = (ArrayList<MFScheduleItem>) _response;
                            if (response.size() > 0) {

                                // Routed by the tag set when the request was fired, not by the
                                // current groupBy.
                                if (request.getTag().equals(BLMyBookingsViewActivity.BookingListGrouping.UPCOMING)) {
                                    upComingList = response;

                                    // Ensure Earliest Booking First
                                    Collections.sort(upComingList, new Comparator<MFScheduleItem>() {
                                        @Override
                                        public int compare(MFScheduleItem o1, MFScheduleItem o2) {
                                            // Example: start times 10:00 and 09:00 sort here to
                                            // 09:00 then 10:00; the history comparator swaps the
                                            // operands and gives 10:00 then 09:00.
                                            return (o1.getStartTime().compareTo(o2.getStartTime()));
                                        }
                                    });

                                    adapter.setData(upComingList);

                                } else {
                                    historyList = response;

                                    // Ensure Latest Booking First
                                    Collections.sort(historyList, new Comparator<MFScheduleItem>() {
                                        @Override
                                        public int compare(MFScheduleItem o1, MFScheduleItem o2) {
                                            return (o2.getStartTime().compareTo(o1.getStartTime()));
                                        }
                                    });

                                    adapter.setData(historyList);
                                }

                                // The tab bar and refresh spinner are only updated when results
                                // arrived.
                                mSlidingTabLayout.setVisibility(View.VISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                                // An attendance deep link opens the bottom sheet once results
                                // load; openRecordAttendancePopupView clears deeplinkType, so
                                // later reloads pass this check by.
                                if(deeplinkType != null && deeplinkType.equals("attendance")) {
                                    openRecordAttendancePopupView();
                                }


                            }


                            // Runs for empty responses too, which is how an empty tab gets its
                            // no-bookings message.
                            didChangeListViewData();
                            hideProgressWheel(false);
                        }
                    });
                    // Success is logged from the callback thread, separately from the posted UI
                    // work.
                    KinesisEventLog logger = getEventLogger();
                    logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_MY_BOOKINGS_LIST_SUCCESS.getValue());
                    logger.addHeaderParam("sourceId", null);
                    logger.setSLApiDetails(request, true);
                    logger.save();
                    logger.submit();
                }

                @Override
                public void onErrorResponse(final SLApiClient request, final MFResponseError error) {
                    isLoading = false;
                    // Filled from the raw error body below and used only for the analytics event,
                    // not for the UI.
                    String code = "";

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MFBookingRequest mfBookingRequest = (MFBookingRequest) request;
                            // A licence grant action is handed over, and the list, spinner,
                            // progress wheel and messages are left untouched.
                            if (mfBookingRequest.grantAction != null) {
                                LicenceCheckManager.getInstance()
                                        .proccessGrantAction(mfBookingRequest.grantAction);
                            } else {
                                swipeRefreshLayout.setRefreshing(false);
                                // Clears the cache of the tab selected now, so selecting that tab
                                // again fetches it instead of showing stale items.
                                if (getGroupBy() == BLMyBookingsViewActivity.BookingListGrouping.UPCOMING) {
                                    upComingList.clear();
                                } else {
                                    historyList.clear();
                                }
                                list.clear();
                                adapter.setData(list);

                                if(deeplinkType != null && deeplinkType.equals("attendance")) {
                                    openRecordAttendancePopupView();
                                }

                                hideProgressWheel(false);

                                // The server's title and description are set first; the code
                                // branches below then override them.
                                flashMessage.setTitleText(error.getTitle());
                                flashMessage.setSubTitleText(error.getDescription());
                                flashMessage.hideButton();

                                // Example: code 1002 shows the network error text with a retry
                                // button, code 1005 keeps the server's own title and description,
                                // and other unlisted codes get the generic not-found text.
                                if (error.getCode() == 1007) {
                                    flashMessage.setTitleText(getString(R.string.default_user_authentication_error_title));
                                    flashMessage.setSubTitleText(getString(R.string.default_user_authentication_description));
                                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                        @Override
                                        public void onClicked(FlashMessage flashMessage) {
                                            swipeRefreshLayout.setRefreshing(true);
                                            loadDataFromServer(false);
                                            MFBookingsListViewActivity.this.flashMessage.hide(true);
                                        }
                                    });
                                    flashMessage.present();
                                    Log.d("test", "tes");
                                } else if (error.getCode() == 1002) {
                                    flashMessage.setTitleText(getString(R.string.mf_list_network_error_title));
                                    flashMessage.setSubTitleText(getString(R.string.mf_list_networ_error_description));
                                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                        @Override
                                        public void onClicked(FlashMessage flashMessage) {
                                            swipeRefreshLayout.setRefreshing(true);
                                            loadDataFromServer(false);
                                            MFBookingsListViewActivity.this.flashMessage.hide(true);
                                        }
                                    });
                                    flashMessage.present();
                                } else {
                                    swipeRefreshLayout.setRefreshing(false);
                                    flashMessage.setTitleText(error.getTitle());
                                    flashMessage.setSubTitleText(error.getDescription());

                                    if (error.getCode() != 1005) {
                                        flashMessage.setTitleText(App.instance().getString(R.string.mf_my_bookings_api_404_error_title));
                                        flashMessage.setSubTitleText(App.instance().getString(R.string.mf_my_bookings_api_404_error_message));
                                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                            @Override
                                            public void onClicked(FlashMessage flashMessage) {
                                                swipeRefreshLayout.setRefreshing(true);
                                                loadDataFromServer(false);
                                                MFBookingsListViewActivity.this.flashMessage.hide(true);
                                            }
                                        });
                                    }
                                    flashMessage.present();
                                }
                                // For every code except 1008 this replaces the retry listener set
                                // above with one that hides the message without animation and
                                // reloads, and shows the button icon; for 1008 the listener set
                                // above stays.
                                if (error.getCode() != 1008) {
                                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                                    flashMessage.showButtonIcon();
                                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                        @Override
                                        public void onClicked(FlashMessage flashMessage) {
                                            try {
                                                MFBookingsListViewActivity.this.flashMessage.hide(false);
                                                loadDataFromServer(false);
                                            } catch (Exception ignored) {
                                                // Suppress
                                            }

                                        }
                                    });
                                }

                                flashMessage.present();


                            }
                        }
                    });
                    // Reads the code field from the raw JSON error body; a body that isn't JSON or
                    // lacks the field throws JSONException, which is printed and leaves code
                    // empty.
                    if (request.errorString != null) {
                        try {
                            JSONObject errorObject = new JSONObject(request.errorString);
                            code = errorObject.getString("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    KinesisEventLog logger = getEventLogger();
                    logger.setApiError(error);
                    logger.setSLApiDetails(request, false);
                    // BookingsNotFound is logged as a successful call with HTTP status 200 rather
                    // than as a failure.
                    if (code.equals("BookingsNotFound")) {
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_MY_BOOKINGS_LIST_SUCCESS.getValue());
                        logger.addHeaderParam("sourceId", null);
                        logger.addApiParam("success", true);
                        logger.addApiParam("httpStatus", 200);
                    } else {
                        logger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_MY_BOOKINGS_LIST_FAILED.getValue());
                        logger.addHeaderParam("sourceId", null);
                    }

                    logger.save();
                    logger.submit();
                }
            });

            // Both bounds are sent as UTC timestamps with milliseconds, formatted in the English
            // locale so the digits stay ASCII whatever the device locale is.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // Upcoming spans now to now plus the module's until-midnight days; history spans now
            // minus the past-midnight days up to now. Example: with 7 and 30, upcoming asks for
            // the next 7 days and history for the last 30.
            if (groupBy == MyBookingsListViewActivity.BookingListGrouping.UPCOMING) {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DATE, getModule().getUntilMidnightDays());
                request.fromDate = format.format(new Date());
                request.toDate = format.format(c.getTime());
            } else {
                Calendar c = Calendar.getInstance();
                c.setTime(new Date());
                c.add(Calendar.DATE, (-getModule().getPastMidnightDays()));

                Calendar c2 = Calendar.getInstance();
                c2.setTime(new Date());
                request.fromDate = format.format(c.getTime());
                request.toDate = format.format(c2.getTime());
            }
            // Set only once the request is built, right before firing; a NullPointerException
            // thrown earlier is swallowed and leaves isLoading false, so later calls aren't
            // blocked.
            isLoading = true;
            // The tag carries the grouping to the success callback, which stores the response in
            // the matching list.
            request.setTag(groupBy);
            request.fire();
        } catch (NullPointerException ignored) {
            // Suppress
        }


    }

    /**
     * Shows a login prompt with a button but no subtitle or button icon; any exception while
     * building it is ignored.
     */
    public void showLoginFlashMessage() {
        try {
            flashMessage.setTitleText(getString(R.string.gs_activity_booking_list_not_logged_in_error_description));
            flashMessage.removeSubTitle();
            flashMessage.setButtonText(getString(R.string.gs_activity_login_title));
            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                @Override
                public void onClicked(FlashMessage flashMessage) {
                    try {
                        userDidClickOnLoginButton();
                    } catch (Exception ignored) {
                        // Suppress...
                    }
                    // The message is hidden with animation only above API level 19; on older
                    // versions it stays visible.
                    if (Build.VERSION.SDK_INT > 19) {
                        MFBookingsListViewActivity.this.flashMessage.hide(true);
                    }
                }
            });
            flashMessage.hideButtonIcon();
            flashMessage.present();
        } catch (Exception ignored) {
            // Suppress
        }
    }
    /**
     * Shows the progress wheel, then opens the attendance bottom sheet for the deep-linked event
     * with this activity as its callback. Exceptions are ignored, and one thrown before
     * deeplinkType is cleared leaves it set, so a later load can open the sheet again.
     */
    public void openRecordAttendancePopupView(){
        try {
            showProgressWheel();
            MFBottomSheetFragment bottomSheetDialogFragment = new MFBottomSheetFragment();
            bottomSheetDialogFragment.setCallback(this, getSourceInfo().getSourceType());
            bottomSheetDialogFragment.module = getModule();
            bottomSheetDialogFragment.eventId = eventIdFromDeeplink;
            deeplinkType = "";
            bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
        } catch (Exception e){
            // Suppress
        }
    }

}

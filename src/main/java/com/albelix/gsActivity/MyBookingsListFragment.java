/*
 * Loads the member's bookings from the server into a BookingsData that holds an upcoming and a
 * history list. It shows one of the two lists, chosen by the selected tab. A load starts on the
 * first resume, when GSBus flags the list as stale, on pull-to-refresh and on retry. isLoading
 * keeps these loads from overlapping. The response reaches the UI thread through the listener, and
 * any data shown comes from the last successful response. Switching tabs only reshows the cached
 * data. Each load result is reported through GSLogApi.
 */
package com.albelix.gsActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.adapter.MyBookingsListAdapter;
import com.albelix.gsActivity.api.GSMyBookingsApi;
import com.albelix.gsActivity.extend.GSBaseFragment;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.gsClass.GSActivityScheduleDetails;
import com.albelix.gsClass.api.GSLogApi;
import com.albelix.gsClass.modal.GSScheduleItem;
import com.albelix.module.GSActivityModule;
import com.albelix.module.Module;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.MFStyle;
import com.albelix.utils.RecyclerItemClickListener;
import com.google.android.material.tabs.TabLayout;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import org.parceler.Parcels;

/**
 * The member's bookings of the GS activities, coming or past by the tab; a tap opens the booking. Without a login
 * it offers the login screen.
 */
public class MyBookingsListFragment extends GSBaseFragment {
    private MyBookingsListAdapter adapter;
    /**
     * The last successful response. It is null before the first success and after an error.
     */
    private MyBookingsListAdapter.BookingsData bookings;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlashMessage flashMessage;
    /**
     * Starts on the upcoming list, matching tab 0.
     */
    private int groupBy = MyBookingsListAdapter.BookingListGrouping.UPCOMING;
    /**
     * Set while a request is running and cleared in both listener callbacks.
     */
    private boolean isLoading = false;
    /**
     * Stays true until the first successful load, so every resume keeps retrying until one
     * succeeds.
     */
    private boolean needsLoad = true;

    static MyBookingsListFragment newInstance(GSActivityModule module, int clubId) {
        MyBookingsListFragment fragment = new MyBookingsListFragment();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(GSActivityModule.class, module));
        args.putInt("clubId", clubId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gs_my_bookings_list_fragment, container, false);
        flashMessage = view.findViewById(R.id.flash_message);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFromServer();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyBookingsListAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // The sticky header decoration gets its header views from the same adapter as the rows.
        recyclerView.addItemDecoration(new StickyRecyclerHeadersDecoration(adapter));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A null item at the tapped position is ignored.
                GSScheduleItem item = adapter.getItem(position);
                if (item != null) {
                    Intent intent = new Intent(getActivity(), GSActivityScheduleDetails.class);
                    intent.putExtra(GSScheduleItem.PARCEL_KEY, Parcels.wrap(GSScheduleItem.class, item));
                    intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(Module.class, getModule()));
                    // Activity bookings open as detail type 333 and all others as 332, with the
                    // booking passed whole so the screen needs no id lookup.
                    intent.putExtra("GS_DETAIL_TYPE_PARCEL_KEY", item.categoryType == GSScheduleItem.TYPE_ACTIVITY ? 333 : 332);
                    getActivity().startActivityForResult(intent, 23);
                }
            }
        }));

        TabLayout tabs = view.findViewById(R.id.group_by);
        tabs.setBackgroundColor(MFStyle.getInstance().getThemeColor());
        tabs.setTabTextColors(MFStyle.getInstance().getThemeContrastColor(), MFStyle.getInstance().getThemeContrastColor());
        tabs.setSelectedTabIndicatorColor(MFStyle.getInstance().getThemeContrastColor());
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab 0 gives the upcoming list and any other tab the history list. No request is
                // sent; the cached response is shown again.
                groupBy = tab.getPosition() == 0 ? MyBookingsListAdapter.BookingListGrouping.UPCOMING
                        : MyBookingsListAdapter.BookingListGrouping.HISTORY;
                showBookings();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either flag causes a reload, so a booking changed on another screen (which sets the
        // GSBus flag) shows on return.
        if (needsLoad || GSBus.getInstance().isNeedToUpdateBookingsList()) {
            loadFromServer();
        }
    }

    private void loadFromServer() {
        // A second trigger during a running request (for example a swipe while the resume load is
        // running) is dropped.
        if (isLoading) {
            return;
        }
        isLoading = true;
        // The spinner is also shown for loads that did not start from a swipe.
        swipeRefreshLayout.setRefreshing(true);
        GSMyBookingsApi request = new GSMyBookingsApi(listener);
        request.providerId = getModule().getProviderIdAsString();
        request.fire();
    }

    private final BaseApiClient.Listener<MyBookingsListAdapter.BookingsData> listener = new BaseApiClient.Listener<MyBookingsListAdapter.BookingsData>() {
        @Override
        public void onSuccessResponse(final BaseApiClient request, final MyBookingsListAdapter.BookingsData response) {
            if (getActivity() == null) {
                return;
            }
            // Both callbacks move to the UI thread before touching views or the shared flags.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    // Only a success clears needsLoad and the GSBus flag, so after an error the
                    // next resume tries again.
                    needsLoad = false;
                    GSBus.getInstance().setNeedToUpdateBookingsList(false);
                    swipeRefreshLayout.setRefreshing(false);
                    bookings = response;
                    showBookings();
                    sendLog(GSErrorLog.GSActivityLogTypes.BOOKING_LIST_SUCCESS, request.getUrl(), null);
                }
            });
        }

        @Override
        public void onErrorResponse(final BaseApiClient request, final MFResponseError error) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isLoading = false;
                    swipeRefreshLayout.setRefreshing(false);
                    // The adapter is emptied too, so old bookings never appear under the error
                    // message. Tab switches then do nothing until the next success.
                    bookings = null;
                    adapter.setData(null);
                    flashMessage.setTitleText(error.getTitle());
                    flashMessage.setSubTitleText(error.getDescription());
                    // Error code 1007 gets a button that opens the login screen; every other error
                    // gets a retry button that reloads.
                    if (error.getCode() == 1007) {
                        flashMessage.setButtonText(getString(R.string.gs_activity_login_title));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                GSLoginActivity.call(getActivity(), getModule(), null);
                            }
                        });
                    } else {
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadFromServer();
                            }
                        });
                    }
                    flashMessage.present();
                    sendLog(GSErrorLog.GSActivityLogTypes.BOOKING_LIST_ERROR, request.getUrl(), error.getDescription());
                }
            });
        }
    };

    /**
     * The list for the selected tab goes to the adapter, and the flash message is hidden when that
     * list has rows. An empty upcoming list shows a title only. An empty history list shows a
     * title and a summary.
     */
    private void showBookings() {
        // Before any success, a tab switch leaves the screen as it is.
        if (bookings == null) {
            return;
        }
        boolean upcoming = groupBy == MyBookingsListAdapter.BookingListGrouping.UPCOMING;
        adapter.setData(upcoming ? bookings.upcoming : bookings.history);
        if (adapter.getItemCount() > 0) {
            flashMessage.hide(false);
            return;
        }
        if (upcoming) {
            flashMessage.setTitleText(getString(R.string.gs_activity_booking_upcomming_nodata_found));
            flashMessage.setSubTitleText("");
        } else {
            flashMessage.setTitleText(getString(R.string.gs_activity_booking_history_nodata_found_title));
            flashMessage.setSubTitleText(getString(R.string.gs_activity_booking_history_nodata_found_summary));
        }
        flashMessage.hideButton();
        flashMessage.present();
    }

    /**
     * Sends a log entry with no listener, carrying the request URL, the error text when there is
     * one, the module's param1 as scopeId and the module id as mod.
     */
    private void sendLog(GSErrorLog.GSActivityLogTypes type, String requestUrl, String error) {
        GSLogApi log = new GSLogApi(null, type);
        log.addParam("rURL", requestUrl);
        if (error != null) {
            log.addParam("err", error);
        }
        log.addParam("scopeId", getModule().getParam1());
        log.addParam("mod", getModule().getId());
        log.fire();
    }
}

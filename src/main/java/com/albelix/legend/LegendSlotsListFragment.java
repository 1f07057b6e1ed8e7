/*
 * Lists the bookable activity slots of one date section, fetching them from the server page by
 * page until the section reports every page loaded or a request cap is reached. The host supplies
 * the section through setSection, onCreate takes the schedule item from the arguments, and
 * onViewCreated starts the first load. Each successful response is stored in the section's page
 * map and then triggers the next load, so requests run one after another. When the chain stops,
 * didCompletedApiRequests flattens the stored pages into items for the adapter. Errors keep
 * already loaded pages, show a flash message, or pass to the host activity.
 */
package com.albelix.legend;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.legend.adapter.ActivitySlotListAdapter;
import com.albelix.legend.api.GetActivitySlotsApi;
import com.albelix.legend.modal.ActivitySlot;
import com.albelix.legend.modal.LegendActivityDateSection;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.module.LegendModule;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.parceler.Parcels;

public class LegendSlotsListFragment extends LegendBaseFragment {
    RecyclerView recyclerView;
    private FlashMessage flashMessage;
    ActivitySlotListAdapter scheduleListAdapter;
    /**
     * Counts the requests this fragment instance has fired and is never reset. The check allows
     * counts 0 to 15, so at most 16 requests go out over the fragment's life.
     */
    private Integer requestCount = 0;
    public LegendActivityDateSection section;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LegendScheduleItem scheduleItem;
    protected String sourceId;
    protected EventSourceType sourceType;
    /**
     * Flattened copy of every page stored in section. updateRows rebuilds it and the adapter
     * receives it.
     */
    ArrayList<ActivitySlot> items = new ArrayList<>();
    boolean isVisible = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LayoutInflater localInflater = LayoutInflater.from(container.getContext());
        View view = localInflater.inflate(R.layout.legend_slots_list_fragment, container, false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The schedule item must arrive as a Parceler-wrapped parcel under this key. If it is
        // null, it is filled from the first successful response.
        scheduleItem = (LegendScheduleItem) Parcels.unwrap(getArguments().getParcelable("LegendScheduleItem.PARCEL_KEY"));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = view.findViewById(R.id.recycle_view_scheduler);

        scheduleListAdapter = new ActivitySlotListAdapter(getActivity(), scheduleItem, getLegendModule());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(scheduleListAdapter);
        flashMessage = view.findViewById(R.id.flash_message);
        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh continues the paged load for this section. If every page is
                // already stored, it only redraws the list.
                loadFromServer(section.index);
            }
        });
        // Posted so it runs on the UI thread once the view is attached. The load is skipped if
        // setSection has not been called yet.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                if(section!=null)
                loadFromServer(section.index);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Rebuilds items from scratch by appending each stored page's slots in the order the page map
     * yields them. Section must already be set.
     */
    private void updateRows() {
        items.clear();
        Collection<ArrayList<ActivitySlot>> pages = this.section.getPages().values();
        for (ArrayList<ActivitySlot> scheduleItems : pages) {
            this.items.addAll(scheduleItems);
        }
    }

    /**
     * Ends a load chain: it shows the rows, stops the spinner and turns off pull to refresh.
     */
    private void didCompletedApiRequests() {
        updateRows();
        setupRecycleView();
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setEnabled(false);
    }
    /**
     * The argument is a day offset from today, not weeks: it is added to Calendar.DATE and callers
     * pass section.index. Each call fires one page request, and the success handler calls back in,
     * so pages load in sequence.
     */
    private void loadFromServer(final int weekOffset) {
        if (this.section.didLoadAllPages()== false && requestCount<=15) {
            requestCount = requestCount + 1;
            swipeRefreshLayout.setEnabled(true);
            swipeRefreshLayout.setRefreshing(true);

            GetActivitySlotsApi api = new GetActivitySlotsApi(Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<GetActivitySlotsApi>() {
                @Override
                public void onSuccessResponse(BaseApiClient client, final GetActivitySlotsApi response) {
                    // A response that arrives after the fragment has detached is dropped.
                    if(getActivity()==null){
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            if (scheduleItem == null) {
                                scheduleItem = response.scheduleItem;
                            }

                            if (section != null) {
                                section.setTotalRecords(response.totalRecords);
                                // Pages are keyed by their page number as text, so a page that is
                                // fetched again replaces its earlier copy rather than duplicating
                                // slots.
                                section.getPages().put(Integer.toString(response.currentPage), response.slots);
                            }

                            // Update liner layout selector status
                            LegendSlotPickerActivity slotPickerActivity = (LegendSlotPickerActivity) getActivity();
                            if (slotPickerActivity != null) {
                                slotPickerActivity.updateSectionStatus(true, section.index);
                            }
                            // Recurses for the next page. The next pageNo comes from
                            // lastLoadedIndex, which now includes the page just stored.
                            loadFromServer(section.index);
                        }
                    });
                }

                @Override
                public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
                    if(getActivity()==null){
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Context context =getContext();
                            // Keep slot showing in the list even on no network (1008)/request timeout error (1005).
                            if ((error.getCode() == 1008 || error.getCode() == 1005) && section.getPages().size() > 0) {
                                // Shows the pages already stored instead of an error when one of
                                // these codes arrives partway through a chain.
                                didCompletedApiRequests();
                            } else if (context != null && error.getCode() !=1007) {
                                swipeRefreshLayout.setRefreshing(false);
                                swipeRefreshLayout.setEnabled(false);
                                flashMessage.setTitleText(error.getTitle());
                                flashMessage.setSubTitleText(error.getDescription());
                                // No retry button appears for these two codes. For other errors,
                                // retry calls setupRecycleView, which reloads only while items is
                                // empty.
                                if (error.getCode() != 1008 && error.getCode() != 1005) {
                                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                        @Override
                                        public void onClicked(FlashMessage flashMessage) {
                                            setupRecycleView();
                                        }
                                    });
                                }
                                flashMessage.present();
                            } else {
                                // Code 1007, or a fragment that has lost its context, goes to the
                                // activity's handleAuthError.
                                LegendSlotPickerActivity slotPickerActivity = (LegendSlotPickerActivity) getActivity();
                                if (slotPickerActivity != null)
                                    slotPickerActivity.handleAuthError();
                            }
                        }
                    });
                }
            });

            // Any exception while building the filters is only printed, for example when the
            // schedule item has no site. The request still fires with whatever parameters were
            // added before the failure.
            try {
                JSONArray locationIds = new JSONArray();
                locationIds.put(scheduleItem.getSite().getId());
                api.addParam("locationIds", locationIds);

                JSONArray activityIds = new JSONArray();
                activityIds.put(scheduleItem.getActivity().getIdentifier());
                api.addParam("activityIds", activityIds);

                // Times are written in UTC with a numeric zone offset, such as +0000.
                SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
                newFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                Date todaysDate = new Date();
                Calendar calendar = Calendar.getInstance();

                // Midnight and 23:59:59 are set in the device's default time zone and then
                // formatted as UTC. For offset 2, the range covers the whole local day two days
                // ahead. Milliseconds are left as they are, but the format drops them.
                calendar.setTime(todaysDate);
                calendar.add(Calendar.DATE, weekOffset);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.SECOND, 0);
                // For today, the range starts at the current moment instead of midnight, so slots
                // earlier today are not requested.
                if (weekOffset == 0) {
                    api.addParam("dateFrom", newFormat.format(new Date()));
                } else {
                    api.addParam("dateFrom", newFormat.format(calendar.getTime()));
                }
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.SECOND, 59);
                api.providerId = getLegendModule().getProviderIdAsString();
                api.addParam("dateEnd", newFormat.format(calendar.getTime()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Pages hold 100 slots each. pageNo is one past the highest page the section reports
            // as loaded, starting at lastLoadedIndex plus one.
            api.addParam("pageSize", 100);
            api.addParam("pageNo", section.lastLoadedIndex()+1);

            api.fire();
            LegendSlotPickerActivity slotPickerActivity = (LegendSlotPickerActivity) getActivity();
        }else{
            didCompletedApiRequests();}
    }
    /**
     * Reloads when nothing is shown yet and loading is still allowed. Otherwise it pushes items to
     * the adapter, hides any flash message and disables pull to refresh.
     */
    private void setupRecycleView() {

        if (items==null ||(items!=null&& items.size()==0) ) {
            if (this.section.didLoadAllPages()== false && requestCount<=15)
                loadFromServer(this.section.index);
        } else if (items != null && items.size() > 0) {
            // Create and set to the adapter.
            scheduleListAdapter.setData(items);
            scheduleListAdapter.notifyDataSetChanged();
            flashMessage.hide(false);
            swipeRefreshLayout.setEnabled(false);
        }
    }
    private LegendModule getLegendModule() {
        return (LegendModule) this.getModule();
    }
    /**
     * Must be called before any load, because loading, refreshing and row building all read
     * section.
     */
    public void setSection(LegendActivityDateSection section) {
        this.section = section;
        updateRows();
    }
}

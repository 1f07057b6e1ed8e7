/*
 * Shows the bookable slots of one activity at one site over a run of consecutive days, with one
 * day per page. updateDatePicker turns the module's untilMidnightInDays filter into the shared
 * sections list, which holds one LegendActivityDateSection per day. The horizontal day strip
 * adapter and the pager adapter both read that same list, and the pager builds one
 * LegendSlotsListFragment per section. loadNextPage and loadFromServer then fetch the days one at
 * a time in index order: each finished request advances lastLoadedIndex and starts the next one,
 * while isLoading and loadingIndex track the single request in flight. The star menu item toggles
 * a Realm favourite for the schedule item.
 */
package com.albelix.legend;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.legend.adapter.LegendSlotPickerDaysListAdapter;
import com.albelix.legend.api.GetActivitySlotsApi;
import com.albelix.legend.modal.LegendActivity;
import com.albelix.legend.modal.LegendActivityDateSection;
import com.albelix.legend.modal.LegendScheduleItem;
import com.albelix.legend.modal.Site;
import com.albelix.legend.utils.ViewPagerCustomDuration;
import com.albelix.mfClass.adapter.MYStickyRecyclerHeadersDecoration;
import com.albelix.mfClass.model.MFHeaderMonth;
import com.albelix.modal.AppUser;
import com.albelix.module.LegendModule;
import com.albelix.myfitapplib.App;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.MFFavourite;
import com.albelix.utils.RecyclerItemClickListener;

import io.realm.Realm;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

/**
 * scheduleItem, the module accessors, the event logger, sharing, menu colouring and login handling
 * are inherited rather than declared here.
 */
public class LegendSlotPickerActivity extends LegendBaseActivity {

    /**
     * onActivityResult compares this against the result code, not the request code, and pairs it
     * with request code 23.
     */
    public static final  int REQUEST_DETAIL = 24;

    RecyclerView monthScrollView;
    SlotsFragmentPagerAdapter pagerAdapter;
    ViewPagerCustomDuration slotsListViewPager;
    LegendSlotPickerDaysListAdapter monthRecyclerViewAdapter;
    /**
     * Becomes true after the first successful load has moved the pager to that day, so later loads
     * never change the page the user is on.
     */
    boolean selectedTabWithInitialData = false;
    /**
     * The initial highlighted row handed to the strip adapter. It is updated by onPageSelected and
     * by onClickCell.
     */
    int lastSelectedIndex = 0;
    private FlashMessage flashMessage;
    /**
     * The latest scroll deltas of the day strip, written by its scroll listener.
     */
    int monthScrollViewDx = 0;
    int monthScrollViewDy = 0;
    /**
     * When true, selecting a page does not scroll the day strip to the matching row.
     */
    boolean isSwipeToRefresh = false;

    /**
     * One entry per day, where index i is both pager position i and strip row i. The list object
     * is shared by reference with the strip adapter and handed section by section to the
     * fragments, so changes made in place show up after notifyDataSetChanged.
     */
    ArrayList<LegendActivityDateSection> sections = new ArrayList<>();
    /**
     * Month headers built alongside sections. Each one records the loop index at which a new month
     * name was first seen.
     */
    ArrayList<MFHeaderMonth> monthsNameArray = new ArrayList<>();
    /**
     * Receives today's timestamp on every updateDatePicker call and, unlike sections, is never
     * cleared there.
     */
    private ArrayList<String> dates = new ArrayList<>();
    /**
     * The section index of the request in flight. The callbacks read this field rather than the
     * pageIndex argument, so it must not change while a request is pending; the isLoading guard in
     * loadNextPage ensures that.
     */
    private int loadingIndex = 0;
    /**
     * A value of -1 means no day has finished loading yet, so the first request is for index 0,
     * which is today.
     */
    private int lastLoadedIndex = -1;
    /**
     * Set just before api.fire() and cleared in both callbacks. While it is true, loadNextPage
     * starts nothing.
     */
    private boolean isLoading = false;
    private boolean flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.legend_slot_picker_activity);


        // When the launching intent carries a parcelled schedule item, its title is used.
        // Otherwise the else branch builds a minimal item.
        scheduleItem = Parcels.unwrap(getIntent().getParcelableExtra("LegendScheduleItem.PARCEL_KEY"));
        if (scheduleItem != null) {
            setTitle(scheduleItem.getTitle());
        } else {

            // Fallback path: a schedule item is assembled from the bare activity and location ids,
            // typed as an ACTIVITY. This gives loadFromServer the site id and activity id it needs
            // to build the request.
            String activityId = getIntent().getStringExtra("detail_view_article_id");
            String locationId = getIntent().getStringExtra("locationId");

            scheduleItem = new LegendScheduleItem();
            scheduleItem.setActivity(new LegendActivity());
            scheduleItem.getActivity().setIdentifier(activityId);
            scheduleItem.setBookableItemType(LegendActivityScheduleDetails.BookableItemType.ACTIVITY);
            scheduleItem.setSite(new Site());
            scheduleItem.getSite().setId(locationId);
            setTitle(getModule().getName());
        }

        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        if (scheduleItem != null && scheduleItem.getSite() != null) {
            getActiveActionBar().setSubtitle(scheduleItem.getSite().getName());
        }


        slotsListViewPager = (ViewPagerCustomDuration) findViewById(R.id.view_pager_schedule_list);
        slotsListViewPager.setScrollDurationFactor(2);
        monthScrollView = findViewById(R.id.monthScrollView);
        monthScrollView.setVisibility(View.VISIBLE);


        // Tapping a strip row only logs its position here; moving the pager goes through
        // onClickCell.
        monthScrollView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                Log.d(String.valueOf(position), "posi");
            }
        }));


        monthScrollView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                monthScrollViewDx = dx;
                monthScrollViewDy = dy;
            }
        });

        flashMessage = (FlashMessage) findViewById(R.id.flash_message);


        // The order matters. sections must be filled before the adapters read their size. The
        // strip adapter must exist before setupViewPager, whose page listener uses it, and before
        // loadNextPage, because loadFromServer notifies it straight away.
        updateDatePicker();
        this.initRecyclerView();
        this.setupViewPager();

        this.loadNextPage();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        Log.d("TAG", "onCreateOptionsMenu");
        getMenuInflater().inflate(R.menu.legend_slot_picker_menu, menu);

        return true;
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        menu.getItem(0);

        // Shows an outlined star when Realm holds no matching favourite and a filled star
        // otherwise. didClickOnFavorite calls invalidateOptionsMenu so that this check runs again
        // after each toggle.
        if (isFavourite() == null) {
            menu.findItem(R.id.menu_fav).setIcon(R.drawable.ic_star_border_white_24dp);
        } else {
            menu.findItem(R.id.menu_fav).setIcon(R.drawable.ic_star_white_24dp);
        }

        updateMenuColor(menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu_fav:
                this.didClickOnFavorite();
                break;

            case R.id.menu_share:
                this.getShareUrl("share" ,   "/legend/createActivityDeepLink");
                break;

        }

        // Every item still falls through to the superclass, so items not handled here, such as
        // home, keep their base behaviour.
        return super.onOptionsItemSelected(item);
    }
    private void setupViewPager() {

        pagerAdapter = new SlotsFragmentPagerAdapter(getSupportFragmentManager());
        slotsListViewPager.setAdapter(pagerAdapter);
        // Clearing the listeners first leaves exactly one listener attached, even if this method
        // is called again.
        slotsListViewPager.clearOnPageChangeListeners();
        slotsListViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int selectedIndex) {
                // Keeps the strip highlight in step with the visible page. The whole strip is
                // redrawn, not just the two rows that changed.
                monthRecyclerViewAdapter.setSelected_row_index(selectedIndex);
                monthRecyclerViewAdapter.notifyDataSetChanged();
                if (!isSwipeToRefresh) {
                    monthScrollView.scrollToPosition(selectedIndex);

                }


                lastSelectedIndex = selectedIndex;

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    private void openLoginView() {
        // Only resumes day loading from lastLoadedIndex + 1; no login screen is opened here.
        loadNextPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after request 23 returns REQUEST_DETAIL, or after any request returns a
        // successful login. Days already loaded are not fetched again, because loadNextPage
        // continues from lastLoadedIndex + 1.
        if ((requestCode == 23 && resultCode == REQUEST_DETAIL) || resultCode == LegendLoginActivity.LOGIN_RESULT_SUCCESS) {
            invalidateOptionsMenu();
            loadNextPage();
        }
    }

    private void loadNextPage() {


        int untilMidnightInDays = 0;


        try {
            // untilMidnightInDays stays 0 when the filters are not valid JSON or lack the key.
            // With the correction below, 7 becomes 5, while 0 and 1 are left as they are.
            JSONObject filters = new JSONObject(getLegendModule().getFilters());

            untilMidnightInDays = filters.getInt("untilMidnightInDays");

            // Correction applied to the configured day count
            if (untilMidnightInDays > 1) {
                untilMidnightInDays = untilMidnightInDays - 2;
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }


        // Starts nothing while a request is in flight, once lastLoadedIndex passes the adjusted
        // day count, or when no section exists at the next index. Example: a configured 7 gives 5,
        // updateDatePicker builds 7 sections, and indices 0 to 6 load before both limits stop the
        // chain.
        if (isLoading || lastLoadedIndex > untilMidnightInDays || sections.size() <= lastLoadedIndex + 1) {

        }else{
            flag = false;

            this.loadFromServer(lastLoadedIndex + 1, false );
        }


    }


    private void loadFromServer(int pageIndex, boolean loadMore) {

        // pageIndex is also the day offset from today used for the date range below.
        this.loadingIndex = pageIndex;

        LegendActivityDateSection section = sections.get(loadingIndex);
        if (section != null) {
            section.isLoading = true;
        }
        // Redraws the strip so the loading state of this day shows before the request starts.
        monthRecyclerViewAdapter.notifyDataSetChanged();

        GetActivitySlotsApi api = new GetActivitySlotsApi(Config.getInstance().getLegendBaseUrl(), new BaseApiClient.Listener<GetActivitySlotsApi>() {

            @Override
            public void onSuccessResponse(BaseApiClient apiClient, final GetActivitySlotsApi resultObject) {

                // Both callbacks move onto the UI thread before touching sections, the adapter or
                // the menu.
                LegendSlotPickerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (scheduleItem == null) {
                            scheduleItem = resultObject.scheduleItem;

                        }

                        LegendActivityDateSection section = sections.get(loadingIndex);
                        // Stores this day's slots under the response's page number as a string
                        // key, for example "1". The day is then marked as having slots whatever
                        // the list holds; updateSectionStatus can later change that flag.
                        section.getPages().put(Integer.toString(resultObject.currentPage), resultObject.slots);
                        section.hasAvailableSlots = true;

                        section = sections.get(loadingIndex);
                        section.isLoading = false;
                        section.isLoaded = true;

                        monthRecyclerViewAdapter.notifyDataSetChanged();

                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ACTIVITY_LOTS_API_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId", null);
                        eventLog.addApiParam("success", true);
                        eventLog.addApiParam("httpStatus", 200);
                        eventLog.save();
                        eventLog.submit();


                        // isLoading must be cleared before loadNextPage below, otherwise its guard
                        // would stop the chain.
                        isLoading = false;


                        // loadMore is true only for a 1007 retry, and then lastLoadedIndex is not
                        // advanced.
                        if (!loadMore) {
                            lastLoadedIndex++;
                        }

                        // Automatic chaining stops once index 7 has loaded, so at most eight days
                        // (0 to 7) load on their own. Later days load only when loadNextPage is
                        // called again, for example after login.
                        if (lastLoadedIndex < 7) {
                            loadNextPage();
                        }


                        // On the first success lastLoadedIndex is 0, so the pager is moved to
                        // today's page.
                        if (!selectedTabWithInitialData) {
                            onClickCell(lastLoadedIndex);
                            selectedTabWithInitialData = true;
                        }
                    }
                });

            }

            @Override
            public void onErrorResponse(BaseApiClient apiClient, final MFResponseError error) {

                LegendSlotPickerActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        isLoading = false;

                        if (error.getCode() == 1007) {

                            // Code 1007 repeats the same day as a loadMore request, keeping
                            // loadingIndex and leaving lastLoadedIndex alone.
                            loadFromServer(loadingIndex, true);
                        } else if (error.getCode() == 1005) {

                            // Code 1005 is treated as a finished day with no data: the section is
                            // marked loaded without setting hasAvailableSlots, and the chain moves
                            // on to the next day.
                            LegendActivityDateSection section = sections.get(loadingIndex);
                            section.isLoading = false;
                            section.isLoaded = true;
                            isLoading = false;
                            monthRecyclerViewAdapter.notifyDataSetChanged();


                            if (!loadMore) {
                                lastLoadedIndex++;
                            }

                            if (lastLoadedIndex < 7) {
                                loadNextPage();
                            }

                        } else {
                            // Any other error only stops this day's loading state. The section is
                            // not marked loaded, lastLoadedIndex stays put and the chain stops, so
                            // the next loadNextPage call tries the same day again.
                            LegendActivityDateSection section = sections.get(loadingIndex);
                            section.isLoading = false;
                            monthRecyclerViewAdapter.notifyDataSetChanged();

                            invalidateOptionsMenu();

                            KinesisEventLog eLog = getEventLogger();
                            eLog.setApiError(error);
                            eLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_ACTIVITY_LOTS_API_FAILED.getValue());
                            eLog.addHeaderParam("sourceId", null);
                            eLog.save();
                            eLog.submit();

                        }
                    }
                });
            }
        });

        try {

            JSONArray locations = new JSONArray();
            // Each array holds a single id. activityIds goes out empty when the schedule item has
            // no activity.
            locations.put(scheduleItem.getSite().getId());
            api.addParam("locationIds", locations);

            JSONArray activityIds = new JSONArray();
            if (scheduleItem.getActivity() != null) {
                activityIds.put(scheduleItem.getActivity().getIdentifier());

            }

            api.addParam("activityIds", activityIds);


            // The range is computed in the device's time zone but sent as UTC with a numeric
            // offset. At UTC+2, local midnight of a day is sent as 22:00:00+0000 on the previous
            // date.
            SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
            isoFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));


            Date dateObj = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(dateObj);

            cal.add(Calendar.DATE, pageIndex);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);

            api.addParam("dateFrom", isoFormatter.format(cal.getTime()));
            // For today, dateFrom is passed again with the current instant rather than local
            // midnight.
            if(pageIndex == 0) {
                api.addParam("dateFrom", isoFormatter.format(new Date()));
            }
            // Each day is requested as one page of up to 100 slots.
            api.addParam("pageSize", 100);
            api.addParam("pageNo", 1);


            // The end of the range is 23:59:59 local time on the same day as the start.
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.SECOND, 59);

            api.addParam("dateEnd", isoFormatter.format(cal.getTime()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs even if building the parameters failed above, so the request may go out with
        // fewer parameters.
        isLoading = true;
        api.fire();

    }


    @Override
    public void handleAuthError() {
        hasLegendCredential();
    }

    public void initRecyclerView() {


        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        monthScrollView.setLayoutManager(layoutManager);
        // The adapter receives the same sections list object, plus this activity.
        monthRecyclerViewAdapter = new LegendSlotPickerDaysListAdapter(sections, lastSelectedIndex, this);
        monthScrollView.setAdapter(monthRecyclerViewAdapter);

        MYStickyRecyclerHeadersDecoration headersDecor = new MYStickyRecyclerHeadersDecoration(monthRecyclerViewAdapter);
        monthScrollView.addItemDecoration(headersDecor);
    }

    public void updateDatePicker() {

//        Start Filter Date Code
        int untilMidnightInDays = 0;

        try {
            JSONObject filters = new JSONObject(getLegendModule().getFilters());

            untilMidnightInDays = filters.getInt("untilMidnightInDays");

            // Correction applied to the configured day count
            if (untilMidnightInDays > 1) {
                untilMidnightInDays = untilMidnightInDays - 2;
            }

        } catch (JSONException e) {

            e.printStackTrace();
        }


//        End Filter Date code


        sections.clear();
        monthsNameArray.clear();

        TimeZone tz = TimeZone.getDefault();

        // The end date is now plus the adjusted day count. TimeUnit.DAYS.convert truncates, so a
        // span shortened by an hour at a daylight saving change counts one day fewer.
        Date calStartDate = new Date();
        Date calEndDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(calEndDate);
        cal.add(Calendar.DATE, untilMidnightInDays);

        calEndDate = cal.getTime();

        SimpleDateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        isoFormatter.setTimeZone(tz);
        SimpleDateFormat dayFormatter = new SimpleDateFormat("dd");
        SimpleDateFormat dayNameFormatter = new SimpleDateFormat("E");
        SimpleDateFormat iosDateFormatter = new SimpleDateFormat("dd-MM-yy");
        iosDateFormatter.setTimeZone(tz);
        SimpleDateFormat secondDataFormatter = new SimpleDateFormat("yyyy-MM-dd");
        try {


            long diff = calEndDate.getTime() - calStartDate.getTime();
            long days = TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            Log.d(String.valueOf(days), "Numberof Days");

            String dateToday = iosDateFormatter.format(calStartDate);

            SimpleDateFormat monthNameFormatter = new SimpleDateFormat("MMM");
            monthNameFormatter.setTimeZone(tz);

            Calendar calendarToday = Calendar.getInstance();
            calendarToday.setTime(calStartDate);

            String lastMonth = "";

            //Add today's date
            dates.add(isoFormatter.format(calStartDate));

            // Builds days + 2 sections, starting with today. For example, a configured 7 gives
            // days = 5 and seven sections, indices 0 to 6.
            for (int i = 0; i < 2 + days; i++) {

                LegendActivityDateSection section = new LegendActivityDateSection();
                section.day = dayNameFormatter.format(calStartDate);
                section.date = dayFormatter.format(calStartDate);
                section.month = monthNameFormatter.format(calStartDate);
                section.actualDate = calStartDate;

                // A yyyy-MM-dd key for the day, formatted in the device's time zone.
                section.key = secondDataFormatter.format(calStartDate);

                section.index = i;
                sections.add(section);
                calendarToday.add(Calendar.DAY_OF_YEAR, 1);
                calStartDate = calendarToday.getTime();

                // The header month is taken from the day after section i and stored with index i.
                // The first pass always adds a header because lastMonth starts empty.
                String currentMonth = monthNameFormatter.format(calStartDate);
                if (lastMonth == "" || !lastMonth.equals(currentMonth)) {

                    MFHeaderMonth mfHeaderMonth = new MFHeaderMonth();
                    mfHeaderMonth.title = currentMonth;
                    mfHeaderMonth.index = i;
                    monthsNameArray.add(mfHeaderMonth);
                    lastMonth = currentMonth;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void onClickCell(int index) {

        // The adapter is first given the previous index. setCurrentItem then fires onPageSelected,
        // which highlights the new index; that does not happen when index is already the current
        // page.
        monthRecyclerViewAdapter.setSelected_row_index(lastSelectedIndex);
        lastSelectedIndex = index;
        slotsListViewPager.setCurrentItem(index, true);

    }

    @Override
    public void loginDidCompleted(AppUser user) {

        super.loginDidCompleted(user);

        Toast toast = Toast.makeText(this, this.getString(R.string.legend_login_success_in_list), Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();

        invalidateOptionsMenu();
        this.loadNextPage();
    }

    /**
     * Lets other components record whether a day has slots. The day is also marked as loaded.
     */
    public void updateSectionStatus(boolean status, int index) {

        LegendActivityDateSection section = sections.get(index);
        section.hasAvailableSlots = status;
        section.isLoaded = true;

        monthRecyclerViewAdapter.notifyDataSetChanged();

    }

    public void didStopLoadingSection(int index) {
        sections.get(index).isLoading = false;
        this.monthRecyclerViewAdapter.notifyDataSetChanged();
    }

    public MFFavourite isFavourite() {

        Realm localRelm = App.getRealmInstance();
        // Matches on the schedule item's favouriteId with type 1, which is the type
        // didClickOnFavorite writes. Without a favouriteId the result is always null.
        if (scheduleItem != null && scheduleItem.getFavouriteId() != null) {

            MFFavourite favourite = localRelm.where(MFFavourite.class)
                    .equalTo("id", scheduleItem.getFavouriteId())
                    .equalTo("type", 1)
                    .findFirst();

            if (favourite != null) {
                return favourite;
            }

        }

        return null;
    }

    public void didClickOnFavorite() {

        MFFavourite favourite = isFavourite();
        // An existing favourite is deleted inside a transaction, and the removal is logged with
        // the item and activity ids.
        if (favourite != null) {
            Realm realm = App.getRealmInstance();
            realm.beginTransaction();
            favourite.deleteFromRealm();
            realm.commitTransaction();
            realm.close();

            KinesisEventLog eLog = getEventLogger();
            eLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_FAVOURITE_REMOVED.getValue());
            eLog.addHeaderParam("sourceId", scheduleItem.getId());
            if (scheduleItem.getActivity() != null) {
                eLog.addHeaderParam("activityId", scheduleItem.getActivity().getIdentifier());
            } else {
                eLog.addHeaderParam("activityId", null);
            }
            this.addDetail(scheduleItem, null, eLog);
            eLog.save();
            eLog.submit();

        } else {

            // Otherwise a type 1 favourite is created with the same favouriteId, so the next
            // isFavourite lookup finds it.
            Realm realm = App.getRealmInstance();
            realm.beginTransaction();
            MFFavourite newFav = realm.createObject(MFFavourite.class);
            newFav.setType(1);
            newFav.setName(scheduleItem.getActivity().getName());
            newFav.setId(scheduleItem.getFavouriteId());
            newFav.setMeta1(scheduleItem.getSite().getName());
            newFav.setMeta4("Activity");
            try {
                // meta2 holds the module's favourite filters with activityIds and locationIds
                // replaced by this item's single ids. If the filters fail to parse, meta2 is left
                // unset but the favourite is still committed.
                JSONObject filters = new JSONObject(getLegendModule().getFavouriteFilters());
                JSONArray activities = new JSONArray();
                activities.put(scheduleItem.getActivity().getIdentifier());

                JSONArray sites = new JSONArray();
                sites.put(scheduleItem.getSite().getId());
                filters.put("activityIds", activities);
                filters.put("locationIds", sites);
                newFav.setMeta2(filters.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }

            realm.commitTransaction();
            realm.close();

            KinesisEventLog eLog = getEventLogger();
            eLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.LEGEND_FAVOURITE_ADDED.getValue());
            eLog.addHeaderParam("sourceId", scheduleItem.getId());
            if (scheduleItem.getActivity() != null) {
                eLog.addHeaderParam("activityId", scheduleItem.getActivity().getIdentifier());
            } else {
                eLog.addHeaderParam("activityId", null);
            }
            this.addDetail(scheduleItem, null, eLog);
            eLog.save();
            eLog.submit();
        }

        invalidateOptionsMenu();

    }


    /**
     * Creates one LegendSlotsListFragment per entry of sections and keeps track of the fragment
     * currently shown.
     */
    class SlotsFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public SlotsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {


            LegendSlotsListFragment fragment = new LegendSlotsListFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("Module_PARCEL_KEY", Parcels.wrap(LegendModule.class, (LegendModule) getModule()));
            // The module and schedule item travel in the arguments, while the day's section object
            // is handed over directly.
            bundle.putParcelable("LegendScheduleItem.PARCEL_KEY", Parcels.wrap(LegendScheduleItem.class, scheduleItem));
            fragment.setArguments(bundle);


            if (null != sections && sections.size() > position) {
                fragment.setSection(sections.get(position));
            }

            return fragment;
        }

        @Override
        public int getCount() {
            // Reads the size of sections at call time, which is why sections must be filled before
            // this adapter is attached.
            return sections.size(); // max pages
        }

        private LegendSlotsListFragment mCurrentFragment;

        public LegendSlotsListFragment getCurrentFragment() {
            return mCurrentFragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {

            if (getCurrentFragment() != object) {
                // The cast holds because getItem only ever returns LegendSlotsListFragment
                // instances.
                mCurrentFragment = ((LegendSlotsListFragment) object);
            }
            super.setPrimaryItem(container, position, object);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes every notifyDataSetChanged rebuild all pages from
            // getItem.
            return POSITION_NONE;
        }
    }

    private void refreshButtonSelected() {


    }


}

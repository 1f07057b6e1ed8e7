/*
 * Shows a pull-to-refresh list of scheduled classes for one tab or list page, filtered by a search
 * query shared across screens. `newInstance` packs the arguments and `onCreate` reads them back.
 * `onViewCreated` wires the adapter, retries a stored trainer login and subscribes to the search
 * stream. `onResume` calls `loadDataFromServer`, which either fires an `MFClassRequest` built from
 * the booking module's filters or reuses items passed in as arguments. Results flow through
 * `prepareDataForList` or `prepareDataForTab` into `listItems`; `applyFilter` then builds
 * `filteredList` and `setDataInListAdapter` hands it to the adapter. Each request outcome is
 * logged as an event, and a failure that carries a grant action is handed to the licence check
 * flow, whose success reloads the list.
 */
package com.albelix.mfClass;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobile.auth.core.internal.util.ThreadUtils;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Config;
import com.albelix.gsActivity.extend.BaseFragment;
import com.albelix.factorgym.R;
import com.albelix.mfClass.adapter.MFScheduleListAdapter;
import com.albelix.mfClass.api.MFBookingRequest;
import com.albelix.mfClass.api.MFClassRequest;
import com.albelix.mfClass.model.MFBookingSection;
import com.albelix.mfClass.model.MFMetaItems;
import com.albelix.mfClass.model.MFScheduleItem;
import com.albelix.modal.ApiUser;
import com.albelix.module.MFBookingModule;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.trainer.TrainerLoginActivity;
import com.albelix.trainer.api.TrainerLoginApi;
import com.albelix.trainer.model.Trainer;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.DateUtils;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.views.DividerItemDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

public class MFScheduleListFragment extends BaseFragment {

    /**
     * Holds the search-query subscription so that `onDestroy` can dispose of it.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView recyclerView;
    ArrayList<MFBookingSection> sections=new ArrayList<>();

    MFMetaItems items;
    /**
     * Raw result of the last successful request; it is replaced wholesale by the response list on
     * each success.
     */
    ArrayList<MFScheduleItem> list=new ArrayList<>();
    /**
     * Subset of `listItems` whose search index matches `queryString`. `applyFilter` rebuilds it in
     * place, and it is the list given to the adapter.
     */
    ArrayList<MFScheduleItem> filteredList=new ArrayList<>();
    /**
     * A null value or a zero-length value means no search filter is applied.
     */
    public String queryString;
    public Boolean isLoginEnabled=false;
    public Boolean isShowFavourit=false;
    /**
     * Becomes true on the first search emission and is never reset here. While true, it stops
     * later loads from setting `searchEnabled` and blocks the sticky header decoration.
     */
    public Boolean isSearching=false;
    public Boolean searchEnabled=false;
    /**
     * Page position. It chooses the date window in tab mode, tags the request, and is reported to
     * the host through `UpdateClassList`.
     */
    public Integer index=0;
    /**
     * Set in `onAttach` only when the host context implements `UpdateClassList`; otherwise it
     * stays null.
     */
    UpdateClassList callback;
    boolean isLoaded=false;
    /**
     * A value of 2 selects list mode: it refetches on every load, uses sticky headers and goes
     * through `prepareDataForList`. Any other value selects tab mode, which sends a one-day date
     * window and goes through `prepareDataForTab`.
     */
    int layoutStyle;
    /**
     * Set by swipe-to-refresh and by reloads after an activity result, so the sticky header
     * decoration is not added on those passes.
     */
    public Boolean isPullTorefresh=false;
    public Boolean isFromEventTypeDetail=false;
    private FlashMessage flashMessage;
    public String eventTypeUrl;
    /**
     * Source list for `applyFilter`. It is seeded from the `CLASS_LIST` argument and replaced
     * after each successful fetch.
     */
    ArrayList<MFScheduleItem> listItems=new ArrayList<>();
    /**
     * Becomes true once a request callback arrives, so that `onResume` stops refetching.
     */
    private boolean isLoadedApi=false;
    MFScheduleListAdapter scheduleListAdapter;

    /**
     * Guards the sticky header decoration so it is added to the `RecyclerView` at most once.
     */
    public Boolean headerAdded=false;
    Context mContext;
    Integer sourceTypeValue;
    protected String sourceId;
    protected EventSourceType sourceType;
    /**
     * Zone copied into the adapter in `onViewCreated` when it is non-null.
     */
    public String timezone=null;

    MFBookingSection mfBookingSection;
    /**
     * Builds the argument bundle that `onCreate` reads back, so the keys here and there must stay
     * in step. `CLASS_LIST` is stored only for a non-empty list, so an empty list behaves like no
     * list and forces a server fetch. `timezone` is stored only when it is non-null.
     */
    static  MFScheduleListFragment newInstance(int index,int layoutStyle,String url,String timezone,Boolean isFromEventType,MFBookingModule bookingModule,ArrayList<MFScheduleItem> listItems){
        MFScheduleListFragment f =new  MFScheduleListFragment();
        Bundle b=new Bundle();
        b.putParcelable("Module_PARCEL_KEY", Parcels.wrap(MFBookingModule.class, bookingModule));

        b.putInt("INDEX",index);
        if(timezone!=null) {
            b.putString("timezone", timezone);
        }
        b.putInt("LAYOUT_STYLE",layoutStyle);
        if(listItems!=null && listItems.size()>0) {

            b.putParcelable("CLASS_LIST", Parcels.wrap(listItems));
        }
        b.putString("EVENT_TYPE_URL",url);
        b.putBoolean("IS_FROM_EVENT_TYPE",isFromEventType);
        f.setArguments(b);
        f.setArguments(b);
        return  f;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The container supplies the inflation context, and `attachToRoot` is false because the
        // fragment manager attaches the returned view itself.
        View view=LayoutInflater.from(container.getContext()).inflate(R.layout.mf_schedule_list_fragment,container ,false);
        return view;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the values packed by `newInstance`.
        index=getArguments().getInt("INDEX");
        layoutStyle=getArguments().getInt("LAYOUT_STYLE");
        eventTypeUrl=getArguments().getString("EVENT_TYPE_URL");
        if(getArguments().getString("timezone")!=null){
            timezone=getArguments().getString("timezone");
        }
        // Unwrapped only when `CLASS_LIST` was stored; otherwise `listItems` stays the empty list
        // created with the field, which makes `loadDataFromServer` fetch from the server.
        if(Parcels.unwrap (getArguments().getParcelable("CLASS_LIST"))!=null)
        {
            listItems =  (ArrayList<MFScheduleItem>) Parcels.unwrap (getArguments().getParcelable("CLASS_LIST"));
        }
        isFromEventTypeDetail=getArguments().getBoolean("IS_FROM_EVENT_TYPE");

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView=(RecyclerView)view.findViewById(R.id.recycle_view_schedule);
        swipeRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        // The swipe indicator is cleared at once because `loadDataFromServer` shows its own
        // progress wheel. `isPullTorefresh` is set before the reload so that no sticky header
        // decoration is added during it.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
                isPullTorefresh=true;

                loadDataFromServer(true);
            }
        });
        recyclerView.addItemDecoration(new DividerItemDecoration());
        flashMessage=(FlashMessage)view.findViewById(R.id.flash_message);
        // The adapter's public flags are copied from the fragment at this point, so later changes
        // to the fragment fields do not reach the adapter unless they are copied again.
        scheduleListAdapter =new MFScheduleListAdapter(getContext(),getBookingModule());
        scheduleListAdapter.isShowFav=isShowFavourit;
        scheduleListAdapter.isFromEventTypeDetail=isFromEventTypeDetail;
        if(this.timezone!=null){
            scheduleListAdapter.timezone=this.timezone;
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(scheduleListAdapter);
        // Both calls run each time the view is created. The search subscription relies on
        // `flashMessage` and `scheduleListAdapter`, which are assigned just above.
        validateUser();
        listenSearchQuery();
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }


    /**
     * Casts the module supplied by `BaseFragment`; callers here test the result for null before
     * use.
     */
    private MFBookingModule getBookingModule()  {
           return (MFBookingModule) getModule();
    }



    /**
     * Subscribes to the shared search observable from a background task. Each emitted query is
     * moved to the UI thread, stored in `queryString`, and the list is refiltered and redrawn. A
     * null query clears the filter, and `applyFilter` also treats a zero-length query as no
     * filter.
     */
    public void listenSearchQuery(){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {

                // Errors from the stream are only logged; they do not change the list.
                Disposable subscription = Config.getInstance().searchEnabledObserver.doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("RX","Throwable "+throwable.getMessage());
                    }
                }).subscribe(new Consumer<String>() {

                    @Override
                    public void accept(final String query) throws Exception {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Recorded before filtering so that later server loads know a
                                // search has already started.
                                isSearching=true;
                                if(query !=null && query!="")
                                {
                                    queryString=query;
                                }
                                else
                                {
                                    queryString=null;
                                }
                                applyFilter();
                                setDataInListAdapter();
                            }
                        });


                    }
                });
                // Tracked so that `onDestroy` can dispose of the subscription and stop UI updates
                // after the fragment is gone.
                compositeDisposable.add(subscription);
            }
        });

    }
    @Override
    public void onDestroy() {
        // Disposes of the search subscription before the fragment is torn down.
        compositeDisposable.clear();
        super.onDestroy();

    }
    @Override
    public void onStop() {

        super.onStop();
    } @Override
    public void onResume() {
        super.onResume();
        Log.d("WWWWWWW","onResume");
      // Fetches only until the first request callback sets `isLoadedApi`. If the data came from
      // `CLASS_LIST` and no request was made, each resume repeats the local filter and redraw.
      if(!isLoadedApi) {
          loadDataFromServer(false);
      }


    } @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement `UpdateClassList` is tolerated; the cast failure is
        // swallowed and `callback` stays null.
        try {
            callback=(UpdateClassList)context;
        } catch (Exception ignored) {

        }

    }
    /**
     * Lets the host activity receive the loaded class list, the reservation login flag and this
     * page's index after a tab-mode load.
     */
    public interface UpdateClassList{

        void didUpdateClassList(Boolean isUpdated,Boolean isLoginEnabled, ArrayList<MFScheduleItem> list, Integer index);


    }
    /**
     * Silently logs the trainer in again with the credentials kept in local storage, and does
     * nothing when none are stored. A success logs a staff-login-success event. Error code 1007
     * removes the stored trainer and returns without logging. Any other error logs a
     * staff-login-failed event carrying the error.
     */
    private void validateUser() {
        Trainer trainerUSer = Trainer.getFromLocalStore();
        if(trainerUSer == null) {
            return;
        }
        final String usernameText = trainerUSer.getUsername();
        final String passwordText = trainerUSer.getPassword();
        TrainerLoginApi api = new TrainerLoginApi(new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, Object response) {

                KinesisEventLog event = getEventLogger();
                event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_STAFF_LOGIN_SUCCESS.getValue());
                event.addHeaderParam("sourceId",null);
                event.addHeaderParam("staffUsername",usernameText);
                event.setSLApiDetails(request,true);
                event.save();
                event.submit();

            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                if(error.getCode() == 1007) {

                        Trainer.remove();

                        return;
                    }
                KinesisEventLog event = getEventLogger();
                event.setApiError(error);
                event.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_STAFF_LOGIN_FAILED.getValue());
                event.addHeaderParam("staffUsername",usernameText);
                event.addHeaderParam("sourceId",null);
                event.setSLApiDetails(request,false);
                event.save();
                event.submit();

            }
        });
        api.setUsername(usernameText);
        api.setPassword(passwordText);
        // The credentials are set both on the API object and as body parameters. The `accountId`
        // header is added only when a current account is known.
        api.addBodyParam("username",usernameText);
        api.addBodyParam("password",passwordText);
        String accountId = Config.getCurrentAccountId();
        if (accountId != null) {
            api.addHeader("accountId", accountId);
        }
        api.fire();

    }
    /**
     * Fetches from the server in list mode, on an explicit refresh, or when no preloaded items
     * exist. Otherwise it refilters and shows the existing `listItems`. For example, in tab mode
     * with passed-in items and `isRefresh` false, the condition is false, so no request fires and
     * only `applyFilter` and `setDataInListAdapter` run.
     */
    public void loadDataFromServer(final Boolean isRefresh) {

        if((layoutStyle == 2 || isRefresh) || listItems==null || listItems.size()==0 ) {
            if(getView()!=null) {
                showProgressWheel((ViewGroup) getView());
            }

            // Starts empty. In list mode it stays empty until the check below replaces it with the
            // module's filters.
            JSONObject filters = new JSONObject();
            final MFClassRequest request = new MFClassRequest(new SLApiClient.ResultListener<MFClassRequest>() {
                @Override
                public void onSuccessResponse(SLApiClient request, final MFClassRequest response) {

                    // Responses may arrive off the main thread, so view updates are posted to the
                    // activity's UI thread. They are skipped entirely once the fragment is
                    // detached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                list.clear();
                                hideProgressWheel(false);
                                list=response.list;
                                items=response.itemData;
                                isLoaded=true;
                                swipeRefreshLayout.setRefreshing(false);
                                // An empty result shows a message with a retry button. Retrying
                                // hides the message and reloads as a refresh.
                                if(list.size()==0)
                                {
                                    String title=getString(R.string.mf_list_msgtitle_empty);
                                    String message=getString(R.string.mf_list_msg_empty);
                                    flashMessage.setTitleText(title);
                                    flashMessage.setSubTitleText(message);
                                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                        @Override
                                        public void onClicked(FlashMessage flashMessage) {
                                            MFScheduleListFragment.this.flashMessage.hide(true);

                                            loadDataFromServer(true);
                                            if(getView()!=null) {
                                                showProgressWheel((ViewGroup) getView());
                                            }
                                        }
                                    });
                                    flashMessage.present();

                                }
                                else
                                {
                                    // The login flag changes only when the reservation metadata
                                    // supplies a value; otherwise the previous value is kept.
                                    if(items.getReservation()!=null && items.getReservation().getLoginEnabled()!=null) {
                                        isLoginEnabled=items.getReservation().getLoginEnabled();
                                    }
                                    // The search is enabled only by loads that happen before any
                                    // search query has arrived.
                                    if(list.size()>0 && !isSearching)
                                    {
                                        searchEnabled=true;
                                    }
                                    if(layoutStyle==2)
                                    {
                                        // In list mode the response becomes the filter source
                                        // directly; in tab mode `prepareDataForTab` sets
                                        // `listItems` itself after notifying the host.
                                        listItems=response.list;
                                        prepareDataForList(list,items);
                                    }
                                    else {
                                        prepareDataForTab(response.list,items);
                                    }
                                }
                                // Logs a success event with the number of classes returned, or 0
                                // when there is no list.
                                KinesisEventLog log=getEventLogger();
                                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_LIST_SUCCESS.getValue());
                                if(list!=null) {
                                    log.addBodyParam("totalCount", list.size());
                                }
                                else
                                {
                                    log.addBodyParam("totalCount", 0);

                                }
                                JSONObject filterJson=new JSONObject();
                                MFClassRequest

                                        LikedRequest;
                                 // The logged filter depends on the mode. Event-type pages log
                                 // program, `untilMidnight` and `includeTypes` from the request.
                                 // Other pages log `request.filter`, which is assigned before the
                                 // request fires.
                                 LikedRequest=(MFClassRequest)request;
                                if(LikedRequest!=null) {
                                    if (isFromEventTypeDetail) {
                                        try {
                                            filterJson.put("program", LikedRequest.programId);
                                            filterJson.put("untilMidnightInDays", LikedRequest.untilMidnight);
                                            filterJson.put("includeTypes", LikedRequest.includeTypes);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        log.addBodyParam("filter", filterJson);
                                        log.addBodyParam("source", "eventTypeModule");
                                    } else {
                                        try {
                                            if (LikedRequest.filter != null) {
                                                log.addBodyParam("filter", LikedRequest.filter);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }


                                }
                                log.setSLApiDetails(request, true);
                                log.saveAndSubmit();

                            }
                        });
                    }
                    // Set on the callback thread even when the fragment has no activity, so a
                    // response that lands while detached still stops the next `onResume` from
                    // refetching.
                    isLoadedApi=true;
                }

                @Override
                public void onErrorResponse(SLApiClient request, final MFResponseError error) {

                    // When detached, it returns before `isLoadedApi` is set, so the next
                    // `onResume` tries the fetch again.
                    if (getActivity() == null) {
                        return;
                    } else {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                isLoadedApi=true;
                                KinesisEventLog log=getEventLogger();
                                log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCHEDULE_LIST_FAILURE.getValue());
                                if(isFromEventTypeDetail) {
                                    JSONObject filterJson=new JSONObject();
                                    MFClassRequest

                                            LikedRequest;
                                    LikedRequest=(MFClassRequest)request;
                                    if(LikedRequest!=null) {
                                        try {
                                            filterJson.put("program", LikedRequest.programId);
                                            filterJson.put("untilMidnightInDays", LikedRequest.untilMidnight);
                                            filterJson.put("includeTypes", LikedRequest.includeTypes);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                    log.addBodyParam("filter", filterJson);
                                    log.addBodyParam("source", "eventTypeModule");
                                }
                                else {
                                    // Outside event-type pages, the failure log carries the
                                    // module's raw filters parsed as JSON, not the date-windowed
                                    // request filter.
                                    MFBookingModule bookingModule = getBookingModule();
                                    if (bookingModule != null && bookingModule.getFilters() != null) {
                                        try {
                                            log.addBodyParam("filter", new JSONObject(bookingModule.getFilters()));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                                log.setSLApiDetails(request,false);
                                log.setApiError(error);
                                log.saveAndSubmit();
                                MFBookingRequest bookingRequest=(MFBookingRequest)request;
                                // A failure that carries a grant action goes through the licence
                                // check flow, which reloads on success. Any other failure shows
                                // the server's title and description with a retry button.
                                if(bookingRequest.grantAction!=null)
                                {
                                    processGrantAction(bookingRequest.grantAction);
                                }
                                else {

                                    hideProgressWheel(false);
                                    swipeRefreshLayout.setRefreshing(false);

                                    flashMessage.setTitleText(error.getTitle());
                                    flashMessage.setSubTitleText(error.getDescription());

                                    flashMessage.setReTryButtonText(getString(R.string.re_try));
                                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                        @Override
                                        public void onClicked(FlashMessage flashMessage) {
                                            MFScheduleListFragment.this.flashMessage.hide(true);

                                            loadDataFromServer(true);
                                            if(getView()!=null) {
                                                showProgressWheel((ViewGroup) getView());
                                            }
                                        }
                                    });
                                    flashMessage.present();
                                }


                            }

                        });
                    }
                }
            });


            try {
                HashMap<String, String> params = new HashMap<>();


                JSONObject json = new JSONObject();
                // The request body is built only when a module exists. Without a module the
                // request still fires, but with no `data` body and no tag.
                if (getBookingModule() != null) {
                    MFBookingModule module = getBookingModule();
                    String timezone=null;
                    if(getBookingModule()!=null && module!=null && module.timezone!=null)
                    {
                        timezone= module.timezone;
                    }
                    Date date = new Date();
                    // Dates are sent in UTC with a literal `Z` suffix. For example, a moment at
                    // 14:30:00 UTC is written as `T14:30:00Z` after the date part.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.ENGLISH);
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // Tab mode sends a one-day window. Index 0 starts from the current instant.
                    // Any other index starts from the day start returned by `DateUtils` for that
                    // index in the module's zone. The end is `DateUtils`' end of day, computed
                    // from that start date and the same index.
                    if(layoutStyle != 2) {
                        filters = new JSONObject(getBookingModule().getFilters());
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(new Date());
                        if(index==0)
                        filters.put("from", dateFormat.format(date));
                        if(index!=0)
                        {
                            date=DateUtils.getStartOfDayInLocal(date,index,timezone);
                            filters.put("from", dateFormat.format(date));
                        }

                        filters.put("until", dateFormat.format(DateUtils.getEndOfDayInLocal(date,index,timezone)));

                    }
                    // In list mode nothing was added above, so the module's filters are sent
                    // unchanged.
                    if(filters.length()==0)
                    {
                        filters = new JSONObject(getBookingModule().getFilters());

                    }
                    json.put("filters",filters );
                    // Kept on the request so that the success logger can report the filter that
                    // was actually sent.
                    request.filter=filters;
                    if (module.getId() != null) {
                        json.put("moduleId", module.getId());
                    }

                    request.addBodyParam("data", json);

                    // The page index is attached as the request tag.
                    request.setTag(index);
                }
                // Event-type pages route the request to the event-type URL, but only when a URL
                // was given.
                if (isFromEventTypeDetail) {
                    if(eventTypeUrl!=null) {
                        request.setEventTypeUrl(eventTypeUrl);
                        request.setFromEventType( isFromEventTypeDetail);

                    }
                }

            }
            catch (JSONException e) {
                // A JSON failure is only printed; the request still fires with whatever body was
                // added before the failure.
                e.printStackTrace();

            }
            request.fire();
        }
        else
        {
            // Reuse path: it refilters and redraws items that were passed in or loaded earlier,
            // without a request.
            if(listItems!= null && listItems.size()>0) {
                    applyFilter();
                    setDataInListAdapter();

            }
        }
    }
    /**
     * Works on `listItems`, which the caller has just set to the response list, and clears
     * `sections` before redrawing.
     */
    public void prepareDataForList(ArrayList<MFScheduleItem> list, MFMetaItems itemdata){

        sections.clear();
        applyFilter();
        setDataInListAdapter();
    }


    /**
     * Wraps the response in a section and reports it to the host together with the login flag and
     * this page's index. It then makes that list the filter source and redraws.
     */
    public void prepareDataForTab(ArrayList<MFScheduleItem> list, MFMetaItems itemdata){

        MFBookingSection section=new MFBookingSection();

        section.classList=list;
        callback.didUpdateClassList(true,isLoginEnabled,section.classList,index);

        listItems=section.classList;
        applyFilter();
        setDataInListAdapter();
    }
    public void fetchData()
    {

    }

    /**
     * In list mode the sticky header decoration is added on the first plain load only. Refreshes,
     * searches and any later calls skip it, thanks to the `headerAdded` guard.
     */
    private void setDataInListAdapter()
    {

        if(layoutStyle==2 && !isPullTorefresh && !isSearching && !headerAdded) {
            StickyRecyclerHeadersDecoration headersDecoration = new StickyRecyclerHeadersDecoration(scheduleListAdapter);
            recyclerView.addItemDecoration(headersDecoration);
            headerAdded=true;
        }
        // Passes the same `filteredList` instance that `applyFilter` rebuilds.
        scheduleListAdapter.setData(filteredList);

       if(filteredList==null && filteredList.size()==0 && (mfBookingSection.classList==null || mfBookingSection.classList.size()==0)){
           flashMessage.setTitleText(getString(R.string.mf_list_msgtitle_empty));
           flashMessage.setSubTitleText(getString(R.string.mf_list_msg_empty));
           flashMessage.hideButton();
           flashMessage.present();

       }

    }
    /**
     * Rebuilds `filteredList` from `listItems`. An empty `listItems` returns at once and leaves
     * `filteredList` and the message unchanged.
     */
    private void applyFilter(){
        if(listItems.size() == 0) return;
        filteredList.clear();

        for(MFScheduleItem scheduleItem : listItems) {
            if(queryString != null && queryString.length() > 0 ) {
                // Builds a case-insensitive "contains" match with the query quoted literally. For
                // example, the query "yoga" becomes `(?i:.*\Qyoga\E.*)`, which matches the search
                // index "Morning Yoga Flow". Special characters such as "+" are treated as plain
                // text.
                String regexp = String.format("(?i:.*%s.*)", Pattern.quote(queryString));
                if(!scheduleItem.getSearchIndex().matches(regexp)) {
                    continue;
                }
            }

            filteredList.add(scheduleItem);

        }
        // No match shows an empty-list message without a button; any match hides the message.
        if(filteredList.size()==0)
        {
            flashMessage.setTitleText(getString(R.string.mf_list_msgtitle_empty));
            flashMessage.setSubTitleText(getString(R.string.mf_list_msg_empty));
            flashMessage.hideButton();
            flashMessage.present();
        }
        else
        {
            flashMessage.hide(true);

        }
    }

    /**
     * Creates a fresh event log on each call, carrying the module and its identity provider, the
     * source type when set, and the member id of the BL provider user when one exists.
     */
    public KinesisEventLog getEventLogger() {

        KinesisEventLog log = new KinesisEventLog();

        final MFBookingModule module = getBookingModule();
        if (module != null) {
            log.setModule(module);
            log.addHeaderParam("externalIdentityProvider",getBookingModule().getIdentityProviderId());
        }

        if(sourceTypeValue!=null)
        {  log.addHeaderParam("sourceTypeId", new Integer(sourceTypeValue)); }

        ApiUser theUser = ApiUser.getUserByProvider(ApiUser.ApiUserProvider.BL);
        if(theUser != null) {
            log.addHeaderParam("externalIdentityId", theUser.getMemberId());
        }
        return log;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // A booking change reported by request 23, or a trainer login success from any request,
        // triggers a full reload marked as a refresh.
        if(requestCode==23 && resultCode==MFActivityScheduleDetail.RESULT_BOOKING_CHANGED)
        {
            isPullTorefresh=true;
            loadDataFromServer(true);
        }
        else if (resultCode==TrainerLoginActivity.LOGIN_RESULT_SUCCESS){
            isPullTorefresh=true;
            loadDataFromServer(true);
        }

    }
    /**
     * Hands the grant action to `LicenceCheckManager`. A grant URL is opened as a deep link
     * flagged as a licence check through the host `BaseActivity`. A grant success reloads the
     * list. Loader requests toggle the progress wheel. A cancel shows a failure message with a
     * retry button. Paywall and user-message callbacks do nothing here.
     */
    public void processGrantAction(LicenceResponse response){

        LicenceCheckManager.getInstance().processGrantAction(getActivity(), response, new LicenceCheckManager.LicenceListener() {
            @Override
            public void openPayWall(String data) {

            }

            @Override
            public void onGrantAction(String url) {
                DeepLinkInfo info = new DeepLinkInfo(url);
                // The flag lets the deep-link handler recognise this link as part of the licence
                // check.
                info.isLicenceCheck = true;
                ((BaseActivity)getActivity()).openAppLink(info , null);
            }

            @Override
            public void onGrantActionSuccess(LicenceResponse response) {
                Log.d("WWWWWW","onGrantActionSuccess");
                loadDataFromServer(true);

            }

            @Override
            public void showLoader(boolean show) {
                if(show) {
                    showProgressWheel((ViewGroup) getView());
                } else {
                    hideProgressWheel(true);
                }
            }

            @Override
            public void showUserMessage(String title, String message) {
            }

            @Override
            public void onLicenceCancel() {
                // The message is shown only if the view has been set up; the progress wheel is
                // hidden either way.
                if(flashMessage!=null) {
                    flashMessage.setTitleText(getString(R.string.mf_class_licence_check_failed_title));
                    flashMessage.setSubTitleText(getString(R.string.mf_class_licence_check_failed));

                    flashMessage.showRetryButton();
                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                        @Override
                        public void onClicked(FlashMessage msg) {
                            flashMessage.hide(true);
                            loadDataFromServer(true);
                        }
                    });
                    flashMessage.present();

                }
                hideProgressWheel(true);

            }
        });
    }

}

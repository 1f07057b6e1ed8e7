/*
 * Lists the play items of one shop front in a RecyclerView with pull to refresh. The shop front id
 * comes from the fragment arguments set by newInstance. loadData fetches the list with
 * GetPlayListApi and, on the UI thread, either fills the adapter or shows an empty notice; on
 * failure it shows an error with retry. Both outcomes stop the refresh spinner, hide the progress
 * wheel and log an event. Loading starts once the view exists, on each swipe, and when the
 * fragment becomes visible while GSBus flags the bookings list for update.
 */
package com.albelix.shopFront;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.extend.ActivityBaseFragment;
import com.albelix.gsActivity.utils.GSBus;
import com.albelix.module.Module;
import com.albelix.module.ShopFrontModule;
import com.albelix.shopFront.adapter.PlayListAdapter;
import com.albelix.shopFront.api.GetPlayListApi;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;

import org.parceler.Parcels;

public class PlayListFragment extends ActivityBaseFragment {


    public static final int ACTIVITY_OPENED_FROM_MY_BOOKINGS = 14;
    private TabLayout mSlidingTabLayout;
    RecyclerView listView;
    /**
     * Set to true by pageDidLoad and never cleared afterwards.
     */
    boolean isVisible = false;
    boolean isLoading = false;
    private PlayListAdapter adapter;
    private FlashMessage flashMessage;
    private String shopFrontId;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Packs the module as a ShopFrontModule parcel and the shop front id as a string; onCreateView
     * reads the id back, so the fragment needs these arguments.
     */
    static PlayListFragment newInstance(Module module, String moduleId) {
        PlayListFragment f = new PlayListFragment();
        Bundle args = new Bundle();
        args.putParcelable("Module_PARCEL_KEY", Parcels.wrap(ShopFrontModule.class,module));
        args.putString("ModelHomeScreen_PARCEL_KEY",moduleId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mf_playlist_activity,container,false);
        setHasOptionsMenu(true);

        // Read here, before any load is triggered, since every loadData call sends this id.
        shopFrontId = getArguments().getString("ModelHomeScreen_PARCEL_KEY");
        listView = view.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        this.listView.setLayoutManager(layoutManager);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int videoWidth = displayMetrics.widthPixels;
        // The adapter starts with no data and gets the screen width in pixels; loadData fills it
        // later.
        adapter = new PlayListAdapter(this.getActivity(), null,videoWidth);
        this.listView.setAdapter(adapter);

        swipeRefreshLayout= view.findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        // A pull to refresh reloads the whole list.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                loadData();
            }
        });
        final float scale = getResources().getDisplayMetrics().density;
        return view;
    }



    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        flashMessage = (FlashMessage)view.findViewById(R.id.flash_message);
        // Posted so the spinner is switched on after the layout is attached, then the first load
        // starts.
        swipeRefreshLayout.post(new Runnable() {
            @Override public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadData();
            }
        });
    }
    @Override
    public void pageDidLoad() {
        isVisible = true;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when visible and GSBus flags that the list needs an update. The hint can
        // arrive before onCreateView, when swipeRefreshLayout is still null, so the resulting
        // NullPointerException is caught and ignored.
        if (isVisibleToUser) {
            try{
                if(GSBus.getInstance().isNeedToUpdateBookingsList()) {
                    loadData();
                    swipeRefreshLayout.setRefreshing(true);
                }
            }catch(NullPointerException e){
                //We cannot do anything here
            }
        }
    }

    @Override
    protected void userDidClickOnLoginButton() {
    }

    @Override
    public ShopFrontModule getModule() {
        // Narrows the base module to ShopFrontModule; any other module type fails with
        // ClassCastException.
        return (ShopFrontModule)super.getModule();
    }

    /**
     * Requests the list for shopFrontId. Each callback returns early when the fragment is no
     * longer attached to an activity, then moves to the UI thread for view work.
     */
    private void loadData() {
        new GetPlayListApi(this.shopFrontId, new SLApiClient.ResultListener() {
            @Override
            public void onSuccessResponse(SLApiClient request, final Object response) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The response is taken as an untyped list, and the adapter receives it
                        // even when it is null or empty.
                        ArrayList arrayList = (ArrayList)response;
                        swipeRefreshLayout.setRefreshing(false);
                        adapter.setData(arrayList);
                        // Any earlier error message is hidden first; for a null or empty list a
                        // notice without a retry button is shown instead.
                        flashMessage.hide(false);
                        if (arrayList == null || arrayList.size() == 0) {
                            flashMessage.setTitleText("");
                            flashMessage.hideButton();
                            flashMessage.setSubTitleText(getString(R.string.No_News_found_));
                            flashMessage.present();
                        }
                        hideProgressWheel(true);
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_SUCCESS.getValue());
                        eventLog.addHeaderParam("sourceId", shopFrontId );
                        eventLog.setSLApiDetails(request, true);
                        eventLog.addBodyParam("shopfrontId", shopFrontId);

                        eventLog.save();
                        eventLog.submit();
                    }
                });


            }

            @Override
            public void onErrorResponse(SLApiClient request, final MFResponseError error) {
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                        //present error response
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.re_try));
                        // Retry hides the message and runs the same request again, with no limit
                        // on repeats.
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                flashMessage.hide(true);
                                loadData();
                            }
                        });

                        flashMessage.present();
                        hideProgressWheel(true);
                        KinesisEventLog eventLog = getEventLogger();
                        eventLog.setApiError(error);
                        eventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SHOPFRONT_LOAD_FAILED.getValue());

                        eventLog.addHeaderParam("sourceId", shopFrontId);
                        eventLog.setSLApiDetails(request, false);
                        eventLog.addBodyParam("shopfrontId", shopFrontId);

                        eventLog.save();
                        eventLog.submit();

                    }
                });

            }
        }).fire();

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The toolbar title follows the module name each time the menu is created.
        setTitle(getModule().getName());
    }
}

/*
 * Loads a server-defined screen of home tiles and shows it, reusing the home screen machinery from
 * HomeBaseFragment. Once the activity is created, it shows a progress wheel and, one second later,
 * calls loadScreen, which fires a ScreenRequest sized to the scroll view; pull-to-refresh and
 * reloadPage call the same method. The shared listener receives the outcome, moves to the UI
 * thread, and either copies tiles and layout into the inherited fields and redraws, or shows a
 * flash message with a retry button. Both paths log an event with the module id. forceRefresh is
 * shared state: a pull sets it, the request carries it, and a success clears it.
 */
package com.albelix.screen;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.home.HomeBaseFragment;
import com.albelix.module.ScreenModule;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.NetworkUtils;

public class ScreenFragment extends HomeBaseFragment {
    private static final String TAG = ScreenFragment.class.getCanonicalName();
    public String screenId;
    BaseApiClient.Listener listener = new BaseApiClient.Listener<ScreenRequest>() {

        @Override
        public void onSuccessResponse(BaseApiClient client, final ScreenRequest response) {
            // A null activity means the fragment is detached, so the response is dropped instead
            // of touching views.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The request object itself is the response, so its parsed homeTiles and
                        // homeLayout are taken directly.
                        moduleList = response.homeTiles;
                        homeLayout = response.homeLayout;
                        updateHomeScreen();
                        stopLoading();
                        forceRefresh = false;
                        updateActionBar();

                        final KinesisEventLog kinesisEventLog = getEventLogger();
                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCREEN_API_SUCCESS.getValue());
                        kinesisEventLog.addHeaderParam("sourceId", getModule().id);
                        kinesisEventLog.save();
                        kinesisEventLog.submit();
                    }
                });
            }
        }

        @Override
        public void onErrorResponse(BaseApiClient client, final MFResponseError error) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The catches stop a failure while building the message from skipping the
                        // failure event logged below.
                        try {
                            stopLoading();
                            flashMessage.setTitleText(error.getTitle());
                            flashMessage.setSubTitleText(error.getDescription());
                            flashMessage.setReTryButtonText(getString(R.string.re_try));
                            flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                                @Override
                                public void onClicked(FlashMessage message) {
                                    // Retry shows the refresh spinner and hides the message before
                                    // requesting again, the same steps as reloadPage.
                                    swipeRefreshLayout.setRefreshing(true);
                                    flashMessage.hide(true);
                                    loadScreen();
                                }
                            });

                            // For codes 1002, 1006 and 1004, the retry label set above is replaced
                            // with the refresh label.
                            if (error.getCode()== 1002 || error.getCode()== 1006 || error.getCode() == 1004) {
                                flashMessage.setReTryButtonText(getString(R.string.HOME_ERR_VIEW_BTN_REFRESH));
                            }
                            flashMessage.present();

                        } catch (NullPointerException npe) {
                            npe.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        final KinesisEventLog kinesisEventLog = getEventLogger();
                        kinesisEventLog.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_SCREEN_API_FAILURE.getValue());
                        kinesisEventLog.setApiError(error);
                        kinesisEventLog.addHeaderParam("sourceId", getModule().id);
                        kinesisEventLog.save();
                        kinesisEventLog.submit();
                    }
                });
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // screenId must be set here, before the delayed first load, because loadScreen puts it
        // into the request URL.
        screenId = getScreenModule().getScreenId();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Only a user pull sets forceRefresh; the next request carries it, and a
                // successful response clears it.
                forceRefresh = true;
                loadScreen();
            }
        });
    }

    protected ScreenModule getScreenModule() {
        return (ScreenModule) getModule();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((BaseActivity)getActivity()).showProgressWheel();
        // The Handler is created on the main thread, so loadScreen runs there a second later, by
        // which time layout has normally measured the scroll view whose size is sent.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadScreen();
            }
        }, 1000);
    }

    @Override
    public void reloadPage() {
        swipeRefreshLayout.setRefreshing(true);
        loadScreen();
    }

    private void loadScreen() {
        // When offline with tiles already loaded, the old content stays and only a snackbar
        // appears. When offline with no tile list, the request still fires without forcing a
        // refresh, so its failure reaches the error message.
        if(!NetworkUtils.isNetworkAvailable()) {
            if(moduleList != null) {
                showSnackBar(getString(R.string.home_screen_no_network_toast_message));
                stopLoading();
                return;
            } else {
                forceRefresh = false;
            }
        }

        // The scroll view's measured size in pixels goes to the server as w and h; before the
        // first layout pass both are 0.
        viewWidth = scrollView.getMeasuredWidth();
        viewHeight = scrollView.getMeasuredHeight();

        ScreenRequest screenRequest = new ScreenRequest(listener, screenId);
        screenRequest.addParam("w", viewWidth);
        screenRequest.addParam("h", viewHeight);
        screenRequest.setForceRefresh(forceRefresh);
        screenRequest.fire();
    }
}

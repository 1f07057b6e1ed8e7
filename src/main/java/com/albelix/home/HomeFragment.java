/*
 * Fetches the default club's tiles for the scroll view's measured size and shows them, or shows a
 * retry message on failure. onViewCreated posts the first load, and pull-to-refresh, reloadPage
 * and the retry button load again with forceRefresh set. A successful response clears
 * forceRefresh.
 */
package com.albelix.home;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;

/**
 * The home screen: the tiles of the default club, as the home-screen API lays them out.
 */
public class HomeFragment extends HomeBaseFragment {

    /**
     * Both callbacks switch to the UI thread before touching views, and do nothing once the
     * fragment has no activity.
     */
    BaseApiClient.Listener listener = new BaseApiClient.Listener<HomeRequest>() {

        @Override
        public void onSuccessResponse(BaseApiClient client, final HomeRequest request) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        flashMessage.hide(false);
                        // The response's tiles and layout replace the current ones before
                        // updateHomeScreen redraws.
                        moduleList = request.homeTiles;
                        homeLayout = request.homeLayout;
                        updateHomeScreen();
                        stopLoading();
                        // Reset only on success, so after a failed forced load the next attempt
                        // still asks for a forced refresh.
                        forceRefresh = false;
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
                        stopLoading();
                        // The error's own title and description fill the message, with a refresh
                        // button.
                        flashMessage.setTitleText(error.getTitle());
                        flashMessage.setSubTitleText(error.getDescription());
                        flashMessage.setReTryButtonText(getString(R.string.HOME_ERR_VIEW_BTN_REFRESH));
                        flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener() {
                            @Override
                            public void onClicked(FlashMessage message) {
                                // The retry hides the message and goes through reloadPage, which
                                // also resets the title and forces a refresh.
                                flashMessage.hide(true);
                                reloadPage();
                            }
                        });
                        flashMessage.present();
                    }
                });
            }
        }
    };

    @Override
    public void onViewCreated(View view, android.os.Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                forceRefresh = true;
                loadHomeScreen();
            }
        });
        ((BaseActivity) getActivity()).showProgressWheel();
        // Posted to the scroll view so that loadHomeScreen reads its measured size after layout
        // instead of while it may still be unmeasured.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                loadHomeScreen();
            }
        });
    }

    /**
     * Resets the action bar title to the active club's name, shows the refresh indicator and
     * forces a reload that bypasses any cached result.
     */
    @Override
    public void reloadPage() {
        ((BaseActivity) getActivity()).getActiveActionBar().setTitle(Config.getInstance().getActiveClub().getName());
        swipeRefreshLayout.setRefreshing(true);
        forceRefresh = true;
        loadHomeScreen();
    }

    private void loadHomeScreen() {
        // The size is sent as w and h and also kept in viewWidth and viewHeight; the server lays
        // the tiles out in pixels for this area.
        viewWidth = scrollView.getMeasuredWidth();
        viewHeight = scrollView.getMeasuredHeight();
        HomeRequest request = new HomeRequest(listener);
        request.addParam("w", viewWidth);
        request.addParam("h", viewHeight);
        // Passes the current forceRefresh, set by refresh paths and cleared by a successful
        // response.
        request.setForceRefresh(forceRefresh);
        request.fire();
    }
}

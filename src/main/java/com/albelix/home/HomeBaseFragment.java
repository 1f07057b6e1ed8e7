/*
 * Abstract home-screen fragment that inflates the home layout and renders the tiles in moduleList
 * onto content, sizing it from homeLayout. Subclasses fill moduleList, homeLayout, viewWidth and
 * viewHeight and then call updateHomeScreen, which exits early while either object is null.
 * Tapping a selectable tile goes to tileClick. That method either opens the linked module directly
 * or first runs a licence check. A failed check can retry a pending in-app purchase or open a
 * paywall screen. Club-switch modules search for a club, fetch the user's clubs or set a fixed
 * club, and the page is then rebuilt through the subclass's reloadPage.
 */
package com.albelix.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.snackbar.Snackbar;
import com.albelix.IAP.IAPSubscription;
import com.albelix.IAP.IapWebviewController;
import com.albelix.IAP.InAppHelper;
import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.clubsearch.ClubSearchActivity;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.home.tile.TileView;
import com.albelix.home.tile.TouchView;
import com.albelix.module.ClubSwitchModule;
import com.albelix.module.Module;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.splash.api.GetUserClubs;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.BaseFragment;
import com.albelix.utils.EventSourceType;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.LicenceCheckManager;
import com.albelix.utils.LicenceResponse;
import com.albelix.utils.LogManager;
import com.albelix.utils.MFRouter;
import com.albelix.utils.ServerLogRequest;
import com.albelix.utils.SingleShotLocationProvider;
import com.albelix.utils.Utils;

import java.util.ArrayList;

public abstract class HomeBaseFragment extends BaseFragment {

    private static final String TAG = HomeBaseFragment.class.getName();

    public View scrollView;
    public RelativeLayout content;
    public ImageView bgImageView;
    public FrameLayout imageWrapper;
    public CustomScrollView scrollViewBG;
    public HomeLayout homeLayout;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * viewWidth and viewHeight stay -1 until set elsewhere; they are the minimum size used for the
     * content and background wrapper.
     */
    public int viewWidth = -1;
    public int viewHeight = -1;
    public FlashMessage flashMessage;
    /**
     * forceRefresh and moduleList are public, so subclasses and other classes can set them
     * directly.
     */
    public boolean forceRefresh = false;
    public ArrayList<HomeTile> moduleList = null;
    public abstract void reloadPage();
    public ViewGroup parentView = null;
    /**
     * Counts pending-purchase retries in openPayWall. It is a field of this instance, so retries
     * from clicks on different tiles share one count.
     */
    protected Integer iapTransactionRetryCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Asks the host activity to include this fragment's options menu; updateHomeScreen later
        // calls invalidateOptionsMenu so the menu is rebuilt.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.home_fragment, container, false);
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView is set here and is not declared in this class; updateHomeScreen later paints
        // its background with homeLayout's colour.
        rootView = (ViewGroup) view.findViewById(R.id.root_view);
        flashMessage = (FlashMessage) view.findViewById(R.id.flash_message);

        //This will clear module list only when fragment is recreated
        moduleList = null;

        this.scrollView = view.findViewById(R.id.home_screen_scrollview);
        this.content = (RelativeLayout) view.findViewById(R.id.home_screen_content);
        this.bgImageView = (ImageView) view.findViewById(R.id.bg_image);
        this.imageWrapper = (FrameLayout)getView().findViewById(R.id.image_wrapper);
        this.scrollViewBG = (CustomScrollView) view.findViewById(R.id.bg_image_scroll);
        // The background scroll view is only a holder for the tall background image, so user
        // scrolling on it is switched off.
        this.scrollViewBG.setEnableScrolling(false); //disable scrolling
        this.parentView = (ViewGroup) view.findViewById(R.id.body_container);
        this.swipeRefreshLayout =(SwipeRefreshLayout) view.findViewById(R.id.swipe_container);

        updateRefreshColor(swipeRefreshLayout);


    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Clears both loading indicators, the swipe-refresh spinner and the activity's progress wheel.
     * The activity is checked first because licence and purchase callbacks can arrive after the
     * fragment has detached.
     */
    public void stopLoading() {
        swipeRefreshLayout.setRefreshing(false);
        if(getActivity() != null) {
            ((BaseActivity) getActivity()).hideProgressWheel(false);


        }
    }
    @Override
    public void onStop() {
        super.onStop();

    }

    public KinesisEventLog getEventLogger() {
        return new KinesisEventLog();
    }

    private void showContent() {
        this.scrollView.setVisibility(View.VISIBLE);
    }



    /**
     * Rebuilds the whole home screen. The background image is drawn in one of two ways. In
     * "aspectFill" mode a bitmap goes into bgImageView inside a wrapper whose height is the larger
     * of the visible content height and viewHeight, for example 1800 for content 1200 and
     * viewHeight 1800. In any other mode the bitmap becomes the content's background drawable.
     * Every visible tile then gets a TileView, and selectable tiles also get a TouchView on top
     * that handles clicks.
     */
    public void updateHomeScreen() {
        Activity activity = getActivity();
        if(activity != null) {
            activity.invalidateOptionsMenu();
        }

        if (moduleList == null || homeLayout == null) {
            Log.e(TAG, "Unable to update list without ModelHomeScreen instance!");
            return;
        }
        showContent();


        // A NullPointerException while setting up the background is swallowed so the tiles below
        // are still laid out.
        try {
            if (homeLayout.getBgImageUrl() != null && homeLayout.getBgImageUrl().length() > 0) {
                if (homeLayout.getBgImageMode().equalsIgnoreCase("aspectFill")) {

                    this.imageWrapper.setLayoutParams(new FrameLayout.LayoutParams(viewWidth,
                            ((int)homeLayout.getVisibleContentHeight() < viewHeight ? viewHeight : (int)homeLayout.getVisibleContentHeight())));
                    this.bgImageView.setVisibility(View.VISIBLE);
                    this.imageWrapper.setVisibility(View.VISIBLE);


                    //Loading image in Glide
                    if(!getActivity().isFinishing() && !getActivity().isDestroyed()){
                        Glide.with(getActivity())
                                .asBitmap()
                                .load(homeLayout.getBgImageUrl())
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        bgImageView.setImageBitmap(resource);
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });
                    }

                    // The content stays transparent so the image behind it in the wrapper shows
                    // through.
                    content.setBackgroundResource(android.R.color.transparent);
                } else {
                    this.bgImageView.setVisibility(View.GONE);
                    this.imageWrapper.setVisibility(View.GONE);


                    //Loading image in Glide
                    if(!getActivity().isFinishing() && !getActivity().isDestroyed()){

                        Glide.with(getActivity())
                                .asBitmap()
                                .load(homeLayout.getBgImageUrl())
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        Drawable backgroundDrawable = new BitmapDrawable(getResources() ,resource);

                                        // setBackgroundDrawable is used below API 16 because
                                        // setBackground only exists from API 16.
                                        if (Build.VERSION.SDK_INT < 16) {
                                            content.setBackgroundDrawable(backgroundDrawable);
                                        }else {
                                            content.setBackground(backgroundDrawable);
                                        }
                                    }

                                    @Override
                                    public void onLoadCleared(@Nullable Drawable placeholder) {
                                    }
                                });


                    }
                }

            } else {
                content.setBackgroundResource(android.R.color.transparent);
            }
        }catch(NullPointerException n){

        }

        rootView.setBackgroundColor(homeLayout.getBgColor());

        // Content height follows the same rule as the wrapper: the larger of the visible content
        // height and viewHeight.
        ViewGroup.LayoutParams params = this.content.getLayoutParams();
        params.height = (int) homeLayout.getVisibleContentHeight();

        if (params.height < viewHeight){
            params.height = viewHeight;
        }

        // parse and render tile list
        this.content.removeAllViews();

        // Set LTR layout direction as a fixed constant value, it will maintain layout regardless of user preference on device
        content.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

        //Disabling talkback for this view and scroll view
        content.setContentDescription(null);
        content.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        scrollViewBG.setContentDescription(null);
        scrollViewBG.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        // Tiles are skipped when hidden, or when the fragment has lost its activity, because
        // TileView and TouchView need an activity context.
        for (HomeTile tile : moduleList) {
            if (!tile.visible || getActivity() == null) {
                continue;
            }

            // add tile view
            TileView v = null;
            // A tile that runs out of memory while being created is skipped so the rest of the
            // screen still renders.
            try {
                v = new TileView(getActivity(), tile, this.viewWidth);
                this.content.addView(v);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }


            // add transparent button view to the top
            if (tile.isSelectable()) {

                RelativeLayout.LayoutParams buttonViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                buttonViewParams.alignWithParent = true;
                // The TouchView is added after its TileView, so in the RelativeLayout it is drawn
                // above the tile and receives its taps; its content description gives
                // accessibility services a label.
                TouchView touchView = new TouchView(getActivity(), tile);
                touchView.setContentDescription(getContentDesc(tile));

                this.content.addView(touchView);

                touchView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tileClick(tile);
                    }
                });


            }
        }
    }

    /**
     * Opens the tile's linked module and does nothing when there is none. If the module has
     * licence checking enabled, the LicenceCheckManager callbacks decide what happens.
     * onGrantActionSuccess opens it the same way as the direct path, onGrantAction follows a deep
     * link, and openPayWall tries a pending purchase first. A club-switch module goes to
     * didClickOnClubSwitch, and any other module is loaded through MFRouter with the active club's
     * id and the tile id.
     */
    private void tileClick(HomeTile tile){
        Module module = tile.getLinkedModule();
        if(module != null) {
            try {
                // If licence check is enabled for this module

                if (module.isLicenceCheckEnabled()) {
                    LicenceCheckManager license = LicenceCheckManager.getInstance();
                    license.licenceCheck(getActivity(), "module.open", String.valueOf(module.getId()), null, new LicenceCheckManager.LicenceListener() {
                        @Override
                        public void showLoader(boolean loaderShow) {
                            if (loaderShow) {
                                ((BaseActivity) getActivity()).showProgressWheel();
                            } else {
                                stopLoading();
                            }
                        }

                        @Override
                        public void showUserMessage(String buttonText, String message) {
                            ((BaseActivity) getActivity()).showDialog(buttonText, message);
                        }


                        @Override
                        public void onGrantAction(String url) {

                            DeepLinkInfo deepLinkInfo = new DeepLinkInfo(url);
                            deepLinkInfo.isLicenceCheck = true;
                            ((BaseActivity) getActivity()).openAppLink(deepLinkInfo, null);
                        }

                        @Override
                        public void onGrantActionSuccess(LicenceResponse licenceResponse) {
                            // This is the same dispatch as the unlicensed branch below, and it
                            // runs only after the licence is granted.
                            if (module.getType() == Module.ModuleType.CLUB_SWITCH) {
                                didClickOnClubSwitch((ClubSwitchModule) module, String.valueOf(tile.getId()));
                            } else {
                                MFRouter.loadModule(getActivity(), module, Config.getInstance().getActiveClub().getId(), EventSourceType.NATURAL, String.valueOf(tile.getId()), "", "");
                            }
                        }


                        @Override
                        public void openPayWall(String url) {
                            ((BaseActivity) getActivity()).showProgressWheel();
                            // With a pending subscription, the transaction is sent again up to
                            // three times (count 0, 1 and 2 pass the check). On success tileClick
                            // runs again, so the licence is checked anew with the updated
                            // purchase. On failure, and when no purchase is pending, the paywall
                            // URL opens in IapWebviewController with request code 23.
                            IAPSubscription iapSubscription = new IAPSubscription()
                                    .getPendingSubscription();
                            if (iapSubscription != null) {

                                if (iapTransactionRetryCount <= 2) {
                                    iapTransactionRetryCount++;
                                    new InAppHelper().updateTransaction(iapSubscription, new InAppHelper.TransactionCallback() {
                                        @Override
                                        public void didSuccessTransaction(Boolean isValidated) {
                                            stopLoading();
                                            // check entitlement again
                                            tileClick(tile);
                                        }

                                        @Override
                                        public void didFailed(InAppHelper.IAPError error, Boolean alreadyValidated) {
                                            stopLoading();

                                            Intent intent = new Intent(getActivity(), IapWebviewController.class);
                                            intent.putExtra("url", url);
                                            startActivityForResult(intent, 23);
                                        }
                                    });
                                }
                            } else {
                                stopLoading();

                                Intent intent = new Intent(getActivity(), IapWebviewController.class);
                                intent.putExtra("url", url);
                                startActivityForResult(intent, 23);

                            }
                        }

                        @Override
                        public void onLicenceCancel() {

                        }
                    });


                } else {
                    if (module.getType() == Module.ModuleType.CLUB_SWITCH) {
                        didClickOnClubSwitch((ClubSwitchModule) module, String.valueOf(tile.getId()));
                    } else {
                        MFRouter.loadModule(getActivity(), module, Config.getInstance().getActiveClub().getId(), EventSourceType.NATURAL, String.valueOf(tile.getId()), "", "");
                    }
                }

            } catch(NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    //requests a single location update and logs it
    private void getLocation() {

        SingleShotLocationProvider.getInstance().requestSingleUpdate(getActivity(), new SingleShotLocationProvider.GeoLocationCallback() {

            @Override
            public void onNewLocationAvailable(SingleShotLocationProvider.GPSCoordinates location) {
                Log.d("Location", "my location is " + location.toString());
            }
        });

    }

    /**
     * Builds and saves one Kinesis MODULE_OPEN event with the source type, the module's provider
     * id, the module itself and its id as sourceId.
     */
    private void sendModuleOpenEvent(Module module, EventSourceType sourceType, String tileId) {
        KinesisEventLog log = new KinesisEventLog();
        log.addHeaderParam("sourceTypeId", new Integer(sourceType.getValue()));
        if (module != null) {
            log.addHeaderParam("externalIdentityProvider", module.getProviderIdAsString());
            log.setModule(module);
        }
        log.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MODULE_OPEN.getValue());
        log.addHeaderParam("sourceId", module.getId());
        log.save();
    }

    /**
     * Returns the linked module's name as the tile's accessibility label, or an empty string when
     * the tile has no module.
     */
    public String getContentDesc(HomeTile tile){
        String description="";
        if (tile.getLinkedModule() != null){
            description = tile.getLinkedModule().getName();
        }
        return description;
    }

    /**
     * Handles the three club-switch types. CLUB_SEARCH opens club search with the module's search
     * term. AUTO shows the refresh spinner and fetches the user's clubs from the server. FIXED
     * makes the module's club the default and reloads at once. The module-open event is logged to
     * both Kinesis and LogManager after the switch for every type, including AUTO, whose fetch is
     * still running.
     */
    private void didClickOnClubSwitch(ClubSwitchModule module, String tileId) {

        switch (module.getClubSwitchType()) {
            case CLUB_SEARCH:
                loadClubSearch(module.getSearchTerm());
                break;
            case AUTO:
                swipeRefreshLayout.setRefreshing(true);
                fetchUserClubs(module);

                break;
            case FIXED:
                Club.setAsDefaultClub(module.club);
                reloadPage();
                break;
        }

        sendModuleOpenEvent(module, EventSourceType.NATURAL, tileId);
        LogManager.logEvent(ServerLogRequest.EventType.MODULE_OPEN, module, Config.getInstance().getActiveClub().getId(), EventSourceType.NATURAL, tileId, "", "");
    }



    private void loadClubSearch(String term) {
        Intent intent = new Intent(getActivity(), ClubSearchActivity.class);

        // The search term extra is only added when present, so a null term opens an unfiltered
        // search.
        if (term != null){
            intent.putExtra("searchTerm", term);
        }

        getActivity().startActivity(intent);

    }
    /**
     * Requests the clubs for this module's id. On success the clubs are added to the app and the
     * page is reloaded on the UI thread, since reloadPage touches views. On error code 1005 club
     * search opens without a term; any other error hides the progress wheel and shows the server's
     * description in a snackbar. Both callbacks return early when the fragment has no activity.
     */
    private void fetchUserClubs(final ClubSwitchModule module) {
        GetUserClubs request = new GetUserClubs(new SLApiClient.ResultListener<ArrayList<Club>>() {

            @Override
            public void onSuccessResponse(SLApiClient client, ArrayList<Club> clubList) {
                Utils.addClubsToApp(clubList, true);
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        reloadPage();
                    }
                });

            }

            @Override
            public void onErrorResponse(SLApiClient client, final MFResponseError error) {
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // error 1005: let the user search for a club
                        if(error.getCode() == 1005) {
                            loadClubSearch(null);
                        } else {
                            hideProgressWheel(true);
                            Snackbar.make(getView(), error.getDescription(), Snackbar.LENGTH_LONG).show();
                        }
                    }
                });

            }
        });

        request.addQueryParam("moduleId", module.getId());
        request.fire();
    }

    /**
     * Creates an empty, clickable and focusable view that fills a LinearLayout parent, for use as
     * an invisible tap target.
     */
    public View getButtonView() {

        View view = new View(getActivity());

        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        view.setClickable(true);
        view.setFocusable(true);

        return view;
    }
}

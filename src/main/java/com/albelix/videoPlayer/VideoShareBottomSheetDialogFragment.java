/*
 * A bottom sheet that offers three ways to send a stream elsewhere: casting to a Chromecast device
 * found through MediaRouter discovery, sending a stream link through the system share chooser, or
 * opening a web page of TV adapters for a cable connection. onViewCreated binds the panels and
 * buttons and builds a route selector for the configured Cast app. onStart sizes the card, shows
 * the panel chosen by pageMode and registers a discovery callback, which onStop removes. Each
 * added route triggers loadDevices, which filters routes into devices and rebuilds the option
 * list. List buttons switch pageMode and call reloadView to swap panels, and casting and panel
 * choices are logged as cast events built from the stream field.
 */
package com.albelix.videoPlayer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.mediarouter.media.MediaRouteSelector;
import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.utils.GSSingleton;
import com.albelix.module.WebModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myfitapplib.App;
import com.albelix.utils.KinesisEventLog;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class VideoShareBottomSheetDialogFragment extends BottomSheetDialogFragment {

    /**
     * The three panels are shown or hidden by reloadView; roundView is the card whose size and
     * margins arrangeViews sets.
     */
    LinearLayout roundView,wigetShareList, wigetShareToDeskTop,wigetShareToLap,wigetShareToDeskTopButton,wigetShareToLapButton;
    /**
     * Picks which panel reloadView shows; it starts on the option list.
     */
    LiveStreamSharePageMode pageMode = LiveStreamSharePageMode.List;
    /**
     * Both start null; the share-link handler does nothing when either is missing, while sendEvent
     * and the cast handler read stream directly.
     */
    Stream stream = null;
    String token = null;
    /**
     * Routes kept by loadDevices, at most one per Cast friendly name; reloadShareOptions makes one
     * button per entry.
     */
    List<MediaRouter.RouteInfo> devices = new ArrayList<>();
    private MediaRouteSelector selector;
    private MediaRouter mediaRouter;

    /**
     * Container that reloadShareOptions empties and refills on every call.
     */
    private LinearLayout content;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached to the container here, because the dialog fragment adds the returned view
        // itself.
        return inflater.inflate(R.layout.video_share_bottom_sheet_modal, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        roundView = view.findViewById(R.id.roundView);
        wigetShareList = view.findViewById(R.id.share_options);
        wigetShareToDeskTop = view.findViewById(R.id.share_desktop);
        wigetShareToLap = view.findViewById(R.id.share_via_cable);
        content = view.findViewById(R.id.share_list_content);

        // Each close button only dismisses the sheet.
        ImageButton close1 = view.findViewById(R.id.closeButton1);
        close1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ImageButton close2 = view.findViewById(R.id.closeButton2);
        close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ImageButton close3 = view.findViewById(R.id.closeButton3);
        close3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button shareToTV =  view.findViewById(R.id.shareToViaCable);
        shareToTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Opens the TV-adapter list URL from Config inside ActivityWebView, passing a
                // Parceler-wrapped WebModule as an extra.
                Intent intent = new Intent(getContext(), ActivityWebView.class);
                WebModule module = new WebModule();
                module.setWebViewUrl(Config.getInstance().getTvAdapterListUrl());
                intent.putExtra("Module_PARCEL_KEY", Parcels.wrap(WebModule.class,module));
                getContext().startActivity(intent);
            }
        });

        Button shareToMobile =  view.findViewById(R.id.shareToDesktop);
        shareToMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Dismissal comes first, so the sheet closes even when there is nothing to share.
                if(stream  == null || token == null) {
                    return;
                }

                // The message template takes the stream title, and the link is appended with no
                // separator; for id 42 and token abc the path is the at-home URL followed by
                // /player/42?token=abc.
                String shareToLabel =  String.format(getString(R.string.LIVE_STREAM_SHARE_SHARE_TO_LAP_MESSAGE), stream.getTitle());
                String sharePath = String.format("%s/player/%s?token=%s",Config.getInstance().getAtHomeUrl(),stream.getId(),token);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareToLabel + sharePath);
                sendIntent.setType("text/plain");
                Intent shareIntent = Intent.createChooser(sendIntent, shareToLabel);
                startActivity(shareIntent);
            }
        });

        // The router and selector are only used from onStart on, which runs after this method has
        // set them.
        mediaRouter = MediaRouter.getInstance(getActivity());

        // Limits discovery to Cast receivers that support the app id from Config.
        selector = new MediaRouteSelector.Builder()
                .addControlCategory(CastMediaControlIntent.categoryForCast(Config.getChromeCastAppId()))
                .build();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // On show, the sheet's design_bottom_sheet frame is forced to the expanded state, so the
        // whole content is visible rather than the collapsed peek height.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog dialog_ = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = dialog_.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        return dialog;
    }

    public void onStart() {
        super.onStart();
        ((View)getView().getParent()).setBackgroundColor(Color.TRANSPARENT);

        // ensure that the view updates properly to the screen size
        arrangeViews();
        // Builds the option list from the current devices and shows the panel for pageMode.
        reloadView();

        // Discovery is requested only while the fragment is started; onStop removes this same
        // callback.
        mediaRouter.addCallback(selector, mediaRouterCallback,MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        // Loads routes the router already knows, since the callback only reports routes added
        // after registration.
        loadDevices();
    }

    /**
     * Rebuilds devices from the router's routes, keeping only those whose extras hold a
     * CastDevice, then redraws the option list.
     */
    private void loadDevices() {
        List<MediaRouter.RouteInfo> routes = mediaRouter.getRoutes();
        devices.clear();
        ArrayList<String> copy = new ArrayList<>();
        for(MediaRouter.RouteInfo info: routes){
            CastDevice castDevice = CastDevice.getFromBundle(info.getExtras());
            if(castDevice!= null) {
                // A route is kept only if it is enabled, not selected and not connecting; copy
                // holds the names already taken, so when two routes share a friendly name only the
                // first seen gets a button.
                if(!info.isSelected() && !info.isConnecting() && info.isEnabled() && !copy.contains(castDevice.getFriendlyName())) {
                    copy.add(castDevice.getFriendlyName());
                    devices.add(info);
                    Log.d("mediaRouter.getRoutes()","routeInfo: " + castDevice);
                } else {
                    Log.d("mediaRouter.getRoutes()","isSelected/old: " + castDevice);
                }

            }
        }

        // Redraws even when no route passed, so the link and TV options always appear.
        reloadShareOptions();

    }

    @Override
    public void onStop(){
        mediaRouter.removeCallback(mediaRouterCallback);
        super.onStop();
    }

    /**
     * Only additions reload the list; onRouteSelected just logs, and removed routes stay listed
     * until the next loadDevices.
     */
    private MediaRouter.Callback mediaRouterCallback = new MediaRouter.Callback() {
        @Override
        public void onRouteAdded(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d("MediaRouterCallback", "added route: " + route);
            loadDevices();
        }

        @Override
        public void onRouteSelected(MediaRouter router, MediaRouter.RouteInfo route) {
            Log.d("MediaRouterCallback", "selected route: " + route);
        }

    };



    void arrangeViews () {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // The card width follows the height in landscape and the width in portrait. For a
        // 1080-pixel-wide portrait screen: width 1058 (98 % truncated), side and vertical margins
        // 10. For a 2340x1080 landscape screen: width 1058, side margin (2340-1058)/2 = 641, which
        // centres the card.
        double screenSide = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ?
                displayMetrics.heightPixels: displayMetrics.widthPixels;

        int widthPercentage = 98;
        int widthAdjustedToScreen = (int) (screenSide * (widthPercentage /100.00));

        int horizontalSideMargin = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ((displayMetrics.widthPixels - widthAdjustedToScreen) / 2): (int)(screenSide * 0.01);
        int verticalMargin = (int)(screenSide * 0.01);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(widthAdjustedToScreen, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(horizontalSideMargin, verticalMargin, horizontalSideMargin, verticalMargin);
        roundView.setLayoutParams(layoutParams);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the sizing so the card follows rotation without recreating the fragment.
        arrangeViews();

    }

    /**
     * Rebuilds the option list, hides all three panels, then shows exactly one; ShareToLap shows
     * the share_desktop panel and ShareViaCable shows the share_via_cable panel.
     */
    public void reloadView () {
        reloadShareOptions();

        wigetShareList.setVisibility(View.GONE);
        wigetShareToDeskTop.setVisibility(View.GONE);
        wigetShareToLap.setVisibility(View.GONE);
        switch (pageMode) {
            case List:
                wigetShareList.setVisibility(View.VISIBLE);
                break;
            case ShareToLap:
                wigetShareToDeskTop.setVisibility(View.VISIBLE);
                break;
            case ShareViaCable:
                wigetShareToLap.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Builds one button per Cast device, each followed by a divider, then the link button, a
     * divider and the TV button, so the last two are always present.
     */
    public void reloadShareOptions() {
        content.removeAllViews();

        Drawable drawable = getContext().getResources().getDrawable(R.drawable.baseline_cast_white_24dp);
        Drawable desktopdrawable = getContext().getResources().getDrawable(R.drawable.share_desktop);
        Drawable tvDrawble = getContext().getResources().getDrawable(R.drawable.share_tv_call);



        for (MediaRouter.RouteInfo info: devices) {
            CastDevice castDevice =  CastDevice.getFromBundle(info.getExtras());

            if(castDevice != null) {
                Button castList = buttonView(getContext(),castDevice.getFriendlyName(),drawable);
                castList.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Selecting the route hands playback to the router; the event then records
                        // the device name along with the stream id and video URL before the sheet
                        // closes.
                        mediaRouter.selectRoute(info);


                        KinesisEventLog eventLogger = getEventLogger();
                        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_VIDEO_CAST_EVENT.getValue());
                        eventLogger.addBodyParam("castType", "chromecast");
                        eventLogger.addBodyParam("streamId", stream.getId());
                        eventLogger.addBodyParam("videoUrl", stream.getVideoUrl());
                        eventLogger.addBodyParam("deviceName",castDevice.getFriendlyName() );
                        eventLogger.save();
                        eventLogger.submit();
                         dismiss();
                    }
                });
                content.addView(castList);
                LinearLayout line = line(getContext(),spToPx(3,getContext()));
                content.addView(line);

            }


        }
        Button mobileAppButton = buttonView(getContext(),App.instance().getString(R.string.LIVE_STREAM_SHARE_SHARE_TO_LAP_LABEL),desktopdrawable);
        mobileAppButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs the choice, then swaps to the link panel, whose share button sends the
                // stream link.
                sendEvent("MagicLink");
                pageMode = LiveStreamSharePageMode.ShareToLap;
                reloadView();

            }
        });

        content.addView(mobileAppButton);
        LinearLayout line = line(getContext(),spToPx(3,getContext()));
        content.addView(line);

        Button tvButton = buttonView(getContext(),App.instance().getString(R.string.LIVE_STREAM_SHARE_SHARE_TO_TV_LABEL),tvDrawble);
        tvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the choice, then swaps to the cable panel, whose button opens the
                // TV-adapter page.
                sendEvent("Cable");
                pageMode = LiveStreamSharePageMode.ShareViaCable;
                reloadView();

            }
        });
        content.addView(tvButton);
    }

    public int getScreenWidth(){
        // Reads the system display metrics, not this fragment's window.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    /**
     * Converts with the current scaled density and truncates; at a scaled density of 2.0, 64 sp
     * gives 128 px.
     */
    public int spToPx(float sp, Context context){
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,sp,context.getResources().getDisplayMetrics());
    }


    // Share option button with a leading icon
    public Button buttonView(Context context,String label,Drawable icon){
        // A full-width row 64 sp tall, left-aligned text with the icon in front of it.
        Button option = new Button(context);
        LinearLayout.LayoutParams optionLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spToPx(64,getContext()));
        optionLP.weight =1;
        option.setLayoutParams(optionLP);

        option.setIncludeFontPadding(false);
        option.setBackgroundColor(Color.TRANSPARENT);
        option.setTextColor(Color.DKGRAY);
        option.setTypeface(GSSingleton.getInstance().getRobotoBold());
        option.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        option.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
        // Clearing the transformation keeps the label's own letter case instead of the button
        // default.
        option.setTransformationMethod(null);
        option.setGravity(Gravity.CENTER_VERTICAL);
        option.setCompoundDrawablePadding(spToPx(16,getContext()));

        // Keeps the icon's aspect ratio at a fixed width of 28 sp, falling back to square when the
        // height is zero. A 24x24 icon at density 2.0 ends up 56x56 px.
        double ratioH = (double)icon.getMinimumHeight() / icon.getMinimumWidth();
        if (ratioH == 0.0) {
            ratioH = 1;
        }

        int widthPixels = spToPx(28,context);
        double heightPixels = widthPixels * ratioH;
        Log.d("height","height"+heightPixels);
        Log.d("width","width"+heightPixels);

        icon.setBounds(0, 0, widthPixels, (int)heightPixels);
        // Tints the icon to match the dark gray label text.
        icon.setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_ATOP);

        // setCompoundDrawables uses the bounds set above, unlike the variant that sizes the icon
        // from its intrinsic size.
        option.setCompoundDrawables(icon, null, null, null);


        try{
            option.setText(label );
        }
        catch (NullPointerException exp) {
            option.setText("");
        }

        return option;
    }

    public LinearLayout line(Context context,int topMargin) {
        // A 1 sp high light-gray divider spanning the row; callers pass a 3 sp top margin.
        LinearLayout line = new LinearLayout(context);

        LinearLayout.LayoutParams lineLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, spToPx(1,getContext()));
        lineLP.weight = 1;
        lineLP.leftMargin = 1;
        lineLP.rightMargin = 1;
        lineLP.topMargin = topMargin;
        lineLP.bottomMargin = 0;
        line.setLayoutParams(lineLP);
        line.setBackgroundColor(Color.parseColor("#efefef"));
        return line;
    }

    public KinesisEventLog getEventLogger() {

        // A fresh logger per event, so header and body parameters never carry over between events.
        return new KinesisEventLog();
    }

    public void sendEvent(String castType){
        // Sends a cast event whose body holds the chosen castType plus the stream id and video
        // URL; save runs before submit.
        KinesisEventLog eventLogger = getEventLogger();

        eventLogger.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.MF_VIDEO_CAST_EVENT.getValue());
        eventLogger.addBodyParam("castType", castType);
        eventLogger.addBodyParam("streamId", stream.getId());
        eventLogger.addBodyParam("videoUrl", stream.getVideoUrl());
        eventLogger.save();
        eventLogger.submit();
    }


}

/*
 * Maps a Module to the Activity class that shows it and builds the intent stack that opens it,
 * passing the module, deep link and source info as Parceler extras. loadModule handles a tap on a
 * tile: it logs the open, then either runs a module that has no screen of its own or starts the
 * stack from getActivities. getActivityIntent and getActivityFromUrl reuse getActivities when only
 * one intent is needed. The link helpers at the end read a module or provider id from the first
 * path segment of an app link.
 */
package com.albelix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.albelix.accessControl.AccessControlActivity;
import com.albelix.blClass.BLActivityScheduleList;
import com.albelix.blClass.BLLoginActivity;
import com.albelix.blClass.BLMyBookingsViewActivity;
import com.albelix.checkin.CheckInActivity;
import com.albelix.config.Config;
import com.albelix.courses.CoursesListActivity;
import com.albelix.egym.EgymModule;
import com.albelix.esWeb.ESLoginActivity;
import com.albelix.esWeb.ESWebViewActivity;
import com.albelix.eventTypeList.EventTypeDetailActivity;
import com.albelix.eventTypeList.EventTypeListActivity;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.gsActivity.TabActivity;
import com.albelix.gsClass.GSActivityScheduleList;
import com.albelix.home.MainActivity;
import com.albelix.info.InfoDetailActivity;
import com.albelix.info.InfoListViewActivity;
import com.albelix.legend.LegendActivityListActivity;
import com.albelix.legend.LegendActivityScheduleList;
import com.albelix.legend.LegendFavouritesListActivity;
import com.albelix.legend.LegendLoginActivity;
import com.albelix.legend.MyBookingsListViewActivity;
import com.albelix.membership.MFMembershipActivity;
import com.albelix.mfClass.MFActivityScheduleList;
import com.albelix.mfClass.MFBookingsListViewActivity;
import com.albelix.mfClass.MFFavouritesListActivity;
import com.albelix.module.BLModule;
import com.albelix.module.ESWebModule;
import com.albelix.module.GSActivityModule;
import com.albelix.module.LegendModule;
import com.albelix.module.Module;
import com.albelix.module.WebModule;
import com.albelix.myWellness.MyWellnessModule;
import com.albelix.myfitapplib.ActivityWebView;
import com.albelix.myzone.MyZoneModule;
import com.albelix.news.NewsDetailActivity;
import com.albelix.news.NewsListViewActivity;
import com.albelix.personalComm.ConversationsListActivity;
import com.albelix.qrcodescanner.QRCodeScannActivity;
import com.albelix.rewards.RewardsActivity;
import com.albelix.screen.ScreenActivity;
import com.albelix.shopFront.ShopFrontTabActivity;
import com.albelix.splash.DeepLinkInfo;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * Finds the screen of a module and opens it. App links have the form
 * {@code <scheme>://module/<moduleId>[/<itemId>]}, {@code <scheme>://provider/<providerId>[/...]} or
 * {@code <scheme>://conversations/<moduleId>}.
 */
public class MFRouter {

    /**
     * Each action is matched against the host part of an app link.
     */
    public enum MFRouterAction {
        Module("module"),
        Provider("provider"),
        Conversations("conversations");

        private final String host;

        MFRouterAction(String host) {
            this.host = host;
        }

        /**
         * Compares without regard to case, so "MODULE" gives Module; an unknown or null host
         * matches nothing and returns null, so callers compare the result with == instead of
         * switching on it.
         */
        public static MFRouterAction fromString(String host) {
            for (MFRouterAction action : values()) {
                if (action.host.equalsIgnoreCase(host)) {
                    return action;
                }
            }
            return null;
        }
    }

    /**
     * The screen that shows a module: by its type, or, for a provider's settings (no type), the
     * provider's login screen.
     */
    private static Class<?> getActivityClass(Module module) {
        // This check must come first, because a switch on a null enum would throw. An untyped
        // module of any other class gets null here, and getActivities may then route it to
        // conversations.
        if (module.getType() == null) {
            if (module instanceof ESWebModule) return ESLoginActivity.class;
            if (module instanceof LegendModule) return LegendLoginActivity.class;
            if (module instanceof BLModule) return BLLoginActivity.class;
            if (module instanceof GSActivityModule) return GSLoginActivity.class;
            return null;
        }
        switch (module.getType()) {
            case COURSE_LIST: return CoursesListActivity.class;
            case NEWS_LIST: return NewsListViewActivity.class;
            case INFO_LIST: return InfoListViewActivity.class;
            case WEB_VIEW: return ActivityWebView.class;
            case GS_LIST: return GSActivityScheduleList.class;
            case GS_ACTIVITY: return TabActivity.class;
            // Written with its full name because the TabActivity imported at the top is the one in
            // gsActivity.
            case LOCATION_FINDER: return com.albelix.locationFinder.TabActivity.class;
            case CHECK_IN: return CheckInActivity.class;
            case ESWEB: return ESWebViewActivity.class;
            case QR_CODE_SCANNER: return QRCodeScannActivity.class;
            case BL_CLASS: return BLActivityScheduleList.class;
            case BL_MY_BOOKINGS: return BLMyBookingsViewActivity.class;
            // This type and MF_SCHEDULE_ITEM_FAVOURITE open the same favourites screen.
            case BL_MY_FAVOURITE: return MFFavouritesListActivity.class;
            case MF_CLASS: return MFActivityScheduleList.class;
            case MF_MY_BOOKINGS: return MFBookingsListViewActivity.class;
            case MF_SCHEDULE_ITEM_FAVOURITE: return MFFavouritesListActivity.class;
            case EVENT_TYPE: return EventTypeListActivity.class;
            case LEGEND_CLASS: return LegendActivityScheduleList.class;
            case LEGEND_MY_BOOKINGS: return MyBookingsListViewActivity.class;
            case LEGEND_FAVOURITE: return LegendFavouritesListActivity.class;
            case LEGEND_ACTIVITY: return LegendActivityListActivity.class;
            case REWARDS: return RewardsActivity.class;
            case MEMBER_CARD: return MFMembershipActivity.class;
            case SHOP_FRONT: return ShopFrontTabActivity.class;
            case SCREEN_MODULE: return ScreenActivity.class;
            case PERSONAL_COMM: return ConversationsListActivity.class;
            case ACCESS_CONTROL: return AccessControlActivity.class;
            // Types that are not listed here, including EGYM, MY_WELLNESS, MY_ZONE and NATIVE_APP,
            // get no screen, so getActivities returns an empty list for them.
            default: return null;
        }
    }

    /**
     * The detail screen of an item of a list module, opened over the list when a link names the item.
     */
    private static Class<?> getDetailActivityClass(Module module) {
        // Only these three list types have a detail screen. For any other type the item id from a
        // link goes on the list intent alone.
        if (module.getType() == Module.ModuleType.NEWS_LIST) return NewsDetailActivity.class;
        if (module.getType() == Module.ModuleType.INFO_LIST) return InfoDetailActivity.class;
        if (module.getType() == Module.ModuleType.EVENT_TYPE) return EventTypeDetailActivity.class;
        return null;
    }

    /**
     * The intents that open a module, never null. A module without a type or screen is routed by
     * the link's action; with clearTop the home screen is put below the module's screen.
     */
    public static ArrayList<Intent> getActivities(Context context, Module module, DeepLinkInfo deepLinkInfo, SourceInfo sourceInfo, boolean clearTop) {
        ArrayList<Intent> intents = new ArrayList<>();
        Class<?> activityClass = getActivityClass(module);
        if (activityClass == null && module.getType() == null && deepLinkInfo != null && deepLinkInfo.getAppUrl() != null
                && MFRouterAction.fromString(Uri.parse(deepLinkInfo.getAppUrl()).getHost()) == MFRouterAction.Conversations) {
            module = new Module(Module.ModuleType.PERSONAL_COMM);
            activityClass = ConversationsListActivity.class;
        }
        // An empty list means there is nothing to open; callers check isEmpty before they start
        // anything.
        if (activityClass == null) {
            return intents;
        }
        // The home intent is added first so that it sits below the module's screen; CLEAR_TOP with
        // SINGLE_TOP reuses a running MainActivity and closes any screens above it.
        if (clearTop) {
            Intent home = new Intent(context, MainActivity.class);
            home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intents.add(home);
        }
        Intent intent = new Intent(context, activityClass);
        // The module is wrapped as its runtime class, such as WebModule, rather than as Module.
        intent.putExtra(Module.PARCEL_KEY, Parcels.wrap(module.getClass(), module));
        if (deepLinkInfo != null) {
            intent.putExtra("DeepLinkInfo_PARCEL_KEY", Parcels.wrap(DeepLinkInfo.class, deepLinkInfo));
        }
        if (sourceInfo != null) {
            // This literal key is the same string as SourceInfo.PARCEL_KEY.
            intent.putExtra("SourceInfo_PARCEL_KEY", Parcels.wrap(SourceInfo.class, sourceInfo));
        }
        // The club id comes from the config default, not from sourceInfo's club id.
        intent.putExtra("clubId", Config.getInstance().getDefaultClubId());
        intents.add(intent);
        List<String> segments = deepLinkInfo == null || deepLinkInfo.getAppUrl() == null ? null : Uri.parse(deepLinkInfo.getAppUrl()).getPathSegments();
        if (segments != null && segments.size() > 1) {
            // The item id is put on the list intent before putExtras copies all of that intent's
            // extras to the detail intent, so both screens receive the same module, link, source
            // and item id.
            intent.putExtra(BaseActivity.ARTICLE_ID, segments.get(1));
            Class<?> detailClass = getDetailActivityClass(module);
            if (detailClass != null) {
                Intent detail = new Intent(context, detailClass);
                detail.putExtras(intent);
                // The detail intent goes last, so the stack is home (optional), then list, then
                // detail on top.
                intents.add(detail);
            }
        }
        return intents;
    }

    /**
     * No deep link, source or home screen is added; returns null when the module has no screen,
     * for example an EGYM module.
     */
    public static Intent getActivityIntent(Context context, Module module) {
        List<Intent> intents = getActivities(context, module, null, null, false);
        return intents.isEmpty() ? null : intents.get(0);
    }

    /**
     * Wraps the URL in a new WEB_VIEW module, so it always routes to ActivityWebView; only the
     * name is taken from the given module, which may be null.
     */
    public static Intent getActivityFromUrl(Context context, Module module, String url) {
        WebModule webModule = new WebModule(Module.ModuleType.WEB_VIEW);
        webModule.setWebViewUrl(url);
        if (module != null) {
            webModule.setName(module.getName());
        }
        return getActivityIntent(context, webModule);
    }

    /**
     * Opens a module from a tile: logs the module open and starts the module's screen, or runs the
     * module types that open no screen of their own.
     */
    public static void loadModule(Activity activity, Module module, int clubId, EventSourceType sourceType, String sourceId, String meta1, String meta2) {
        // The open is logged before the type is checked, so it is logged even on a path that then
        // opens nothing.
        LogManager.logEvent(ServerLogRequest.EventType.MODULE_OPEN, module, clubId, sourceType, sourceId, meta1, meta2);
        if (module.getType() == Module.ModuleType.EGYM) {
            EgymModule.run(activity);
        } else if (module.getType() == Module.ModuleType.MY_WELLNESS) {
            MyWellnessModule.run(activity);
        } else if (module.getType() == Module.ModuleType.MY_ZONE) {
            MyZoneModule.run(activity);
        } else if (module.getType() == Module.ModuleType.NATIVE_APP && activity instanceof BaseActivity) {
            ((BaseActivity) activity).openNativeApp(module);
        } else {
            // Reached by every other type, and by NATIVE_APP when the activity is not a
            // BaseActivity. sourceType must not be null here, because getValue is called on it.
            SourceInfo sourceInfo = new SourceInfo(sourceType.getValue(), sourceId);
            sourceInfo.setMeta1(meta1);
            sourceInfo.setMeta2(meta2);
            sourceInfo.setClubId(clubId);
            ArrayList<Intent> intents = getActivities(activity, module, null, sourceInfo, false);
            if (!intents.isEmpty()) {
                // startActivities launches the whole stack at once, and the last intent ends up on
                // top.
                activity.startActivities(intents.toArray(new Intent[0]));
            }
        }
    }

    private static String firstSegment(String appUrl, MFRouterAction action) {
        if (appUrl == null) {
            return null;
        }
        Uri uri = Uri.parse(appUrl);
        if (MFRouterAction.fromString(uri.getHost()) != action) {
            return null;
        }
        return getModuleIdFromPathComponent(uri);
    }

    public static Long getModuleId(String appUrl) {
        try {
            String id = firstSegment(appUrl, MFRouterAction.Module);
            return id == null ? null : Long.valueOf(id);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Provider ids are returned as text and are not parsed as numbers.
     */
    public static String getProviderId(String appUrl) {
        return firstSegment(appUrl, MFRouterAction.Provider);
    }

    public static String getModuleIdFromPathComponent(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.isEmpty() ? null : segments.get(0);
    }
}

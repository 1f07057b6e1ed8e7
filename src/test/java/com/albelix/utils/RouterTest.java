/*
 * Checks how MFRouter chooses screens. The screens helper asks getActivities for the intents of a
 * module and an optional deep link and reduces them to class names. One test maps module type
 * numbers to their single screen and to a parcelled module of the same class, and checks that some
 * types open nothing. The other parses module and provider ids from myfitapp links and checks
 * deep-link routing, including the three-intent stack built with clearTop.
 */
package com.albelix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.albelix.esWeb.ESLoginActivity;
import com.albelix.home.MainActivity;
import com.albelix.module.ESWebModule;
import com.albelix.module.Module;
import com.albelix.module.Module.ModuleType;
import com.albelix.news.NewsDetailActivity;
import com.albelix.personalComm.ConversationsListActivity;
import com.albelix.splash.DeepLinkInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The expected values are full class names; getShortClassName drops the package prefix only
     * for classes inside the app's own package.
     */
    private List<String> screens(Module module, DeepLinkInfo link, boolean clearTop) {
        List<String> names = new ArrayList<>();
        for (Intent intent : MFRouter.getActivities(context, module, link, null, clearTop)) {
            names.add(intent.getComponent().getShortClassName());
        }
        return names;
    }

    @Test
    public void eachModuleTypeOpensItsScreenWithTheModule() throws Exception {
        // LinkedHashMap keeps insertion order, so types are checked in the order listed and a
        // failure names the first broken type.
        Map<Integer, String> screens = new LinkedHashMap<>();
        screens.put(1, "com.albelix.courses.CoursesListActivity");
        screens.put(2, "com.albelix.news.NewsListViewActivity");
        screens.put(3, "com.albelix.info.InfoListViewActivity");
        screens.put(5, "com.albelix.myfitapplib.ActivityWebView");
        screens.put(7, "com.albelix.gsClass.GSActivityScheduleList");
        screens.put(10, "com.albelix.gsActivity.TabActivity");
        screens.put(13, "com.albelix.locationFinder.TabActivity");
        screens.put(14, "com.albelix.checkin.CheckInActivity");
        screens.put(16, "com.albelix.esWeb.ESWebViewActivity");
        screens.put(17, "com.albelix.qrcodescanner.QRCodeScannActivity");
        screens.put(22, "com.albelix.blClass.BLActivityScheduleList");
        screens.put(23, "com.albelix.blClass.BLMyBookingsViewActivity");
        screens.put(24, "com.albelix.mfClass.MFFavouritesListActivity");
        screens.put(25, "com.albelix.mfClass.MFActivityScheduleList");
        screens.put(26, "com.albelix.mfClass.MFBookingsListViewActivity");
        screens.put(27, "com.albelix.mfClass.MFFavouritesListActivity");
        screens.put(28, "com.albelix.legend.LegendActivityScheduleList");
        screens.put(29, "com.albelix.legend.MyBookingsListViewActivity");
        screens.put(30, "com.albelix.legend.LegendFavouritesListActivity");
        screens.put(36, "com.albelix.eventTypeList.EventTypeListActivity");
        screens.put(38, "com.albelix.legend.LegendActivityListActivity");
        screens.put(42, "com.albelix.rewards.RewardsActivity");
        screens.put(44, "com.albelix.membership.MFMembershipActivity");
        screens.put(47, "com.albelix.shopFront.ShopFrontTabActivity");
        screens.put(51, "com.albelix.screen.ScreenActivity");
        screens.put(1001, "com.albelix.personalComm.ConversationsListActivity");
        screens.put(1002, "com.albelix.accessControl.AccessControlActivity");
        for (Map.Entry<Integer, String> screen : screens.entrySet()) {
            // Both id and type take the map key, so type 14, for example, builds a module from
            // {"id": 14, "type": 14}.
            Module module = Module.getModule(new JSONObject().put("id", screen.getKey()).put("type", screen.getKey()));
            // With no deep link and no clearTop, each type must give exactly one intent, for its
            // mapped screen.
            assertEquals(List.of(screen.getValue()), screens(module, null, false));
            Intent intent = MFRouter.getActivityIntent(context, module);
            // Read back with Parcels.unwrap under Module.PARCEL_KEY, the module must keep its
            // concrete subclass.
            assertEquals(module.getClass(), Parcels.unwrap(intent.getParcelableExtra(Module.PARCEL_KEY)).getClass());
        }
        // These modules have no id, and getActivities must return an empty list for each of them.
        for (int noScreen : new int[] {4, 15, 19, 20, 31, 33, 40, 53}) {
            assertEquals(List.of(), screens(Module.getModule(new JSONObject().put("type", noScreen)), null, false));
        }
    }

    @Test
    public void linksChooseTheProviderLoginTheConversationsOrTheItemAndClearTopKeepsHomeBelow() throws Exception {
        // The number after module/ is read without the query, so module/9003?function=x gives
        // 9003; a provider link or a null link gives null.
        assertEquals(Long.valueOf(9003), MFRouter.getModuleId("myfitapp://module/9003?function=x"));
        assertEquals("7001", MFRouter.getProviderId("myfitapp://provider/7001/login"));
        assertEquals(null, MFRouter.getModuleId("myfitapp://provider/7001"));
        assertEquals(null, MFRouter.getModuleId(null));

        // An ES web module built from an empty object routes to ESLoginActivity alone, not to the
        // web view mapped to type 16 above.
        assertEquals(List.of(ESLoginActivity.class.getName()), screens(new ESWebModule(new JSONObject()), null, false));
        // With a plain module the link decides: conversations/77 opens the conversation list, and
        // an unknown link host opens nothing.
        assertEquals(List.of(ConversationsListActivity.class.getName()), screens(new Module(), new DeepLinkInfo("myfitapp://conversations/77"), false));
        assertEquals(List.of(), screens(new Module(), new DeepLinkInfo("myfitapp://nowhere/77"), false));

        Module news = Module.getModule(new JSONObject().put("id", 2).put("type", 2));
        // With clearTop the router builds a stack: MainActivity first, then the news screen
        // carrying the parcelled link, then the detail for article-5, taken from the link's last
        // path segment.
        List<Intent> intents = MFRouter.getActivities(context, news, new DeepLinkInfo("myfitapp://module/2/article-5"), null, true);
        assertEquals(MainActivity.class.getName(), intents.get(0).getComponent().getClassName());
        assertEquals(NewsDetailActivity.class.getName(), intents.get(2).getComponent().getClassName());
        assertEquals("article-5", intents.get(2).getStringExtra(BaseActivity.ARTICLE_ID));
        assertTrue(intents.get(1).hasExtra("DeepLinkInfo_PARCEL_KEY"));
    }
}

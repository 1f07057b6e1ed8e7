/*
 * Exercises the news list and detail screens through the router, using the news module from the
 * "places" seed with its id set by each test, so 201 and 202 reach different article sets on the
 * backend. route returns every intent the router builds for the module and an optional app link.
 * With a link, the second intent opens the linked article. The tests cover tapping a row, keeping
 * the chosen layout per module in Config, opening a linked article or a missing one, and the empty
 * and unreachable states with retry.
 */
package com.albelix.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.module.Module;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.Backend;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    private Backend backend;

    @Before
    public void setUp() {
        AppRun.startApp();
        backend = Backend.get();
    }

    private List<Intent> route(int moduleId, String link) throws Exception {
        // The id is put on the seed's module object before parsing, so one seed entry serves every
        // module id used here.
        Module module = Module.getModule(backend.seed("places").getJSONObject("modules").getJSONObject("news").put("id", moduleId));
        Context context = RuntimeEnvironment.getApplication();
        return MFRouter.getActivities(context, module, link == null ? null : new DeepLinkInfo(link), null, false);
    }

    private NewsListViewActivity openList(int moduleId) throws Exception {
        return Robolectric.buildActivity(NewsListViewActivity.class, route(moduleId, null).get(0)).setup().get();
    }

    private static RecyclerView list(NewsListViewActivity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String flashTitle(android.app.Activity activity) {
        return ((TextView) activity.findViewById(R.id.flash_message).findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listShowsTheModulesArticlesAndATapOpensOne() throws Exception {
        NewsListViewActivity activity = openList(201);
        AppRun.waitUntil(() -> list(activity).getAdapter().getItemCount() == 2);
        // Settling gives the list time to bind its rows before a view holder is looked up.
        AppRun.settle(200);
        View first = list(activity).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("New spinning classes", ((TextView) first.findViewById(R.id.title)).getText().toString());

        first.performClick();
        NewsDetailActivity detail = AppRun.follow(activity, NewsDetailActivity.class);
        assertEquals("New spinning classes", text(detail, R.id.title));
    }

    @Test
    public void theChosenLayoutIsKeptForTheModule() throws Exception {
        NewsListViewActivity activity = openList(201);
        AppRun.waitUntil(() -> list(activity).getAdapter().getItemCount() == 2);
        shadowOf(activity).clickMenuItem(R.id.news_switch);
        AppRun.settle(500);
        // The layout switch is stored in Config under the module id as GRID_VIEW.
        assertEquals("GRID_VIEW", Config.getInstance().getActiveModuleLayout(201L));

        NewsListViewActivity again = openList(201);
        AppRun.waitUntil(() -> list(again).getAdapter().getItemCount() == 2);
        // A list opened again for the same module uses the grid row type from its first item on.
        assertEquals(NewsLayoutOptions.GRID_VIEW.id, list(again).getAdapter().getItemViewType(0));
    }

    @Test
    public void aLinkOpensTheArticleByIdOrSaysItIsGone() throws Exception {
        List<Intent> intents = route(201, "app://module/201/2012");
        // Index 1 is the detail intent that the link adds after the list intent.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intents.get(1)).setup().get();
        AppRun.waitUntil(() -> text(detail, R.id.title).length() > 0);
        assertEquals("Opening hours at Christmas", text(detail, R.id.title));

        NewsDetailActivity gone = Robolectric.buildActivity(NewsDetailActivity.class, route(201, "app://module/201/9999").get(1)).setup().get();
        AppRun.waitUntil(() -> gone.findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);
        // An article id the backend does not know shows the 404 title string.
        assertEquals(gone.getString(R.string.NEWS_DETAIL_404_ERROR_TITLE), flashTitle(gone));
    }

    @Test
    public void anEmptyListOrAnUnreachableServerShowsAMessageAndRetryLoads() throws Exception {
        NewsListViewActivity empty = openList(202);
        AppRun.waitUntil(() -> empty.findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);
        assertEquals(empty.getString(R.string.No_News_found_), flashTitle(empty));

        backend.setDown(true);
        NewsListViewActivity down = openList(201);
        AppRun.waitUntil(() -> down.findViewById(R.id.flash_message).getVisibility() == View.VISIBLE);
        backend.setDown(false);
        // re_try sits inside the flash message view, so it is found through that container.
        down.findViewById(R.id.flash_message).findViewById(R.id.re_try).performClick();
        AppRun.waitUntil(() -> list(down).getAdapter().getItemCount() == 2);
    }
}

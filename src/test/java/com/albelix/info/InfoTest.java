/*
 * Opens the info module's screens through MFRouter, using modules built from the places seed after
 * setUp has started the app. The first test counts the list's headers and articles. The second
 * shows that a module with a single article skips the list. The third routes a deep link straight
 * to one article.
 */
package com.albelix.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
public class InfoTest {

    @Before
    public void setUp() {
        AppRun.startApp();
    }

    /**
     * Takes the seed's info module, gives it the requested id, and lets MFRouter turn it, together
     * with the optional deep link, into the intents to start; callers pick one by index.
     */
    private static List<Intent> route(int moduleId, String link) throws Exception {
        Module module = Module.getModule(Backend.get().seed("places").getJSONObject("modules").getJSONObject("info").put("id", moduleId));
        return MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, link == null ? null : new DeepLinkInfo(link), null, false);
    }

    @Test
    public void listShowsEachCategoryWithItsArticles() throws Exception {
        InfoListViewActivity activity = Robolectric.buildActivity(InfoListViewActivity.class, route(301, null).get(0)).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Five rows, with headers at 0 and 3: two articles under Your club (rows 1 and 2) and one
        // under the second category (row 4).
        AppRun.waitUntil(() -> list.getAdapter().getItemCount() == 5);
        InfoListAdapter adapter = (InfoListAdapter) list.getAdapter();
        assertTrue(adapter.getItem(0).getIsHeader());
        assertEquals("Your club", adapter.getItem(0).getTitle());
        assertEquals("Opening hours", adapter.getItem(1).getTitle());
        assertTrue(adapter.getItem(3).getIsHeader());
    }

    @Test
    public void aSingleArticleOpensDirectly() throws Exception {
        // Module 302 has one article, so the list finishes itself and starts the detail screen.
        InfoListViewActivity activity = Robolectric.buildActivity(InfoListViewActivity.class, route(302, null).get(0)).setup().get();
        AppRun.waitUntil(activity::isFinishing);
        InfoDetailActivity detail = AppRun.follow(activity, InfoDetailActivity.class);
        assertEquals("Write to us", ((TextView) detail.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aLinkOpensTheArticleById() throws Exception {
        // The link names module 301 and article 3013; the second routed intent is the detail
        // screen, which loads Personal training and shows the share item.
        InfoDetailActivity detail = Robolectric.buildActivity(InfoDetailActivity.class, route(301, "app://module/301/3013").get(1)).setup().get();
        TextView title = detail.findViewById(R.id.title);
        AppRun.waitUntil(() -> title.getText().length() > 0);
        assertEquals("Personal training", title.getText().toString());
        assertTrue(shadowOf(detail).getOptionsMenu().findItem(R.id.share_button).isVisible());
    }
}

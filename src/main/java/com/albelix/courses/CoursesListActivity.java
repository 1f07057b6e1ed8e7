/*
 * Shows a week of courses as seven swipeable day tabs, Monday first, with an optional banner per
 * day above them. The first posted load, a swipe or the refresh menu item fires a CoursesRequest.
 * On success, clubAPIListener stores the courses, banners and share data, and updateCourseList
 * splits the courses into one list per weekday and makes the pager rebuild its pages.
 * CoursePagerAdapter then creates a CourseListFragment per day from courseLists, and each page
 * change calls callBanner to show that day's banner. Each fragment reports its scroll position
 * back through updateScrollingMode, which switches pull-to-refresh on or off.
 */
package com.albelix.courses;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.SlidingTabLayout;
import com.albelix.gsActivity.views.GSViewPager;
import com.albelix.myfitapplib.model.ShareFriends;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.FlashMessage;
import com.albelix.utils.MFStyle;
import com.albelix.utils.ServerLogRequest;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CoursesListActivity extends BaseActivity {

    private static final String TAG = "com.albelix.courses.CoursesListActivity";
    private SlidingTabLayout mSlidingTabLayout;
    private GSViewPager mViewPager;
    private CoursePagerAdapter adapter;
    private RelativeLayout banner;
    private TextView bannerText;
    private String bannerLink = null;
    /**
     * Tab titles in page order: index 0 is Monday and 6 is Sunday. Its length also fixes the page
     * count and the size of courseLists.
     */
    private static int[] week_days = {
            R.string.Mon,
            R.string.Tue,
            R.string.Wed,
            R.string.Thu,
            R.string.Fri,
            R.string.Sat,
            R.string.Sun
    };

     ArrayList<CourseItem> courseList = null;
     JSONObject bannerList = null;
     public ShareFriends shareFriends = null;

    /**
     * True until the first successful load, which is the only one that jumps to today's tab.
     */
    private boolean start;
    private SwipeRefreshLayout swipeRefreshLayout;
    int pageKey = 7;

    /**
     * One course list per tab index, rebuilt from scratch on every successful load. Until then
     * every entry is null.
     */
    ArrayList<CourseItem>[] courseLists = new ArrayList[week_days.length];
    /**
     * Banners keyed by tab index as a string, "0" to "6", matching the keys that CoursesRequest
     * writes.
     */
    JSONObject bannerLists = new JSONObject();
    private FlashMessage flashMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setLogEventType(ServerLogRequest.EventType.MODULE_OPEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.courses_list_activity);
        getActiveActionBar().setTitle(getModule().getName());
        ActionBarUtils.setActionBar(this, true);
        updateActionBar();
        mViewPager = (GSViewPager) findViewById(R.id.viewpager);
        banner = (RelativeLayout) findViewById(R.id.banner);
        bannerText = (TextView)findViewById(R.id.banner_text);
        // Keeps one page on each side of the current tab alive.
        mViewPager.setOffscreenPageLimit(1);
        adapter = new CoursePagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);

        // Banner and tab colours all come from the MFStyle theme, so the contrast colours are used
        // for text and icons drawn on the themed backgrounds.
        banner.setBackgroundColor(MFStyle.getInstance().getThemeLightColor());
        ((TextView) findViewById(R.id.banner_text)).setTextColor(MFStyle.getInstance().getThemeLightContrastColor());
        ((ImageView) findViewById(R.id.arrow_icon)).setColorFilter(MFStyle.getInstance().getThemeLightContrastColor());
        mSlidingTabLayout.setCustomTabView(R.layout.course_custom_tab, 0);
        mSlidingTabLayout.setBackgroundColor(MFStyle.getInstance().getThemeColor());

        mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return MFStyle.getInstance().getThemeContrastColor();
            }

            @Override
            public int getDividerColor(int position) {
                // A colour of 0 is fully transparent, so any divider drawn between tabs is
                // invisible.
                return 0;
            }
        });

        mSlidingTabLayout.setViewPager(mViewPager);

        mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each newly selected day updates the banner; a day without one hides it.
                callBanner(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        start=true;

        // refresh layout
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        updateRefreshColor(swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDataFromServer(false);
            }
        });

        // Posted so that the spinner is switched on after the layout is attached. The first load
        // starts in the same step.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                loadDataFromServer(false);
            }
        });

        flashMessage = (FlashMessage) findViewById(R.id.flash_message);
        banner.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                // bannerLink holds the link of the last banner shown and stays null until
                // showBanner receives a non-null link.
                showProgressWheel();
                CoursesListActivity.this.openDeepLink(bannerLink);
            }
        });

        // Recolours each tab title. A child that is not a TextView fails the cast, and the empty
        // catch skips it.
        LinearLayout tabs = (LinearLayout)mSlidingTabLayout.getChildAt(0) ;
        for (int a = 0; a < tabs.getChildCount(); a++) {
            try {
                ((TextView)tabs.getChildAt(a)).setTextColor(MFStyle.getInstance().getThemeContrastColor());
            } catch (Exception e) {}

        }
    }

    private void loadDataFromServer(final boolean passive) {
        // Every call builds a fresh CoursesRequest for the current module id, with clubAPIListener
        // receiving the result.
        CoursesRequest clubRequest = new CoursesRequest(clubAPIListener,getModule().getId().longValue());
        clubRequest.fire();
    }

     BaseApiClient.Listener clubAPIListener = new BaseApiClient.Listener<CoursesRequest>() {
        @Override
        public void onSuccessResponse(BaseApiClient baseApiClient, final CoursesRequest baseMockRequest) {
            // Results are applied on the main thread, whichever thread the request calls back on,
            // because they change views.
            CoursesListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    courseList = baseMockRequest.courses;
                    bannerLists = baseMockRequest.banners;
                    shareFriends = baseMockRequest.shareFriends;
                    // Any flash message left from an earlier error or empty result is hidden
                    // first, then shown again only if this response has no courses.
                    flashMessage.hide(false);
                    if ( baseMockRequest.courses == null || baseMockRequest.courses.size() == 0 ) {
                        flashMessage.setSubTitleText(getString(R.string.No_Course_found));
                        flashMessage.present();
                    }
                    try {
                        updateCourseList(courseList);
                        swipeRefreshLayout.setRefreshing(false);
                    } catch ( NullPointerException exception ) {
                        exception.printStackTrace();
                    }
                }
            });
        }


        @Override
        public void onErrorResponse(BaseApiClient baseApiClient, final MFResponseError error) {
            CoursesListActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On failure the old course lists stay in place. The flash message shows the
                    // error, and its retry button restarts the spinner and fires a new request.
                    swipeRefreshLayout.setRefreshing(false);
                    flashMessage.setTitleText(error.getTitle());
                    flashMessage.setSubTitleText(error.getDescription());
                    flashMessage.setReTryButtonText(CoursesListActivity.this.getString(R.string.re_try));
                    flashMessage.setOnButtonClickListener(new FlashMessage.OnClickRefreshListener()
                    {
                        @Override
                        public void onClicked(FlashMessage flashMessage) {
                            swipeRefreshLayout.setRefreshing(true);
                            CoursesListActivity.this.flashMessage.hide(true);
                            loadDataFromServer(true);
                        }
                    });
                    flashMessage.present();
                }
            });
        }
    };

      /**
       * Looks up the banner for tab index i. JSONObject.get throws JSONException for a missing
       * key, which leaves banner null and hides the bar. A banner with an empty title or no link
       * is hidden too.
       */
      public void callBanner(int i) {
        Banner banner = null;

        try {
            banner = (Banner) bannerLists.get(String.valueOf(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if((banner != null ) && banner.getTitle().length() > 0 && banner.getUrl() != null)
            showBanner(banner.getTitle(),banner.getUrl());
        else hideBanner();
    }

    public void showBanner(String title,String link){

        // If either value is null, the banner keeps its current visibility and text, and
        // bannerLink is not changed.
        if(title != null && link != null){
            banner.setVisibility(View.VISIBLE);
            bannerLink = link;
            bannerText.setText(title);
        }

    }

    public void hideBanner()
    {
        banner.setVisibility(View.GONE);
    }

    /**
     * Called by each CourseListFragment while it scrolls, so swiping to refresh only works when
     * the visible list is at its top.
     */
    public void updateScrollingMode(boolean enabled)
    {
        swipeRefreshLayout.setEnabled(enabled);
    }


    private void updateCourseList(ArrayList<CourseItem> allList) {

        courseList = allList;
        courseLists = new ArrayList[week_days.length];

        for (int i = 0; i < week_days.length ; i++) {
            courseLists[i] = new ArrayList<>();
        }

        // Maps dowInt to a tab index by subtracting one, with -1 wrapping to 6. So dowInt 1 goes
        // to index 0 (Mon), 3 to index 2 (Wed), and 0 or 7 to index 6 (Sun). A value outside 0 to
        // 7 indexes outside the array and throws ArrayIndexOutOfBoundsException.
        for(CourseItem item : allList) {
            int day  = item.dowInt-1;
                    if (day == -1) day = 6;
            courseLists[day].add(item);
        }

        pageKey=100;

        if(start==true) {
            // Calendar.DAY_OF_WEEK counts Sunday as 1 and Monday as 2. Subtracting 2 gives Monday
            // 0 through Saturday 5, and Sunday's -1 wraps to 6. callBanner is called directly so
            // that today's banner appears even when the page does not change, as on a Monday at
            // index 0.
            int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) -2;
            if(today<0)today = 6;
            mViewPager.setCurrentItem(today);
            callBanner(today);
            start=false;
        }

        try {
            // Because getItemPosition returns POSITION_NONE, this makes the pager drop and
            // recreate every day page, so each one reads the new courseLists.
            adapter.notifyDataSetChanged();
        }
        catch (NullPointerException e) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.schedule_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The refresh menu item does the same as a swipe: it shows the spinner and reloads.
        if (id == R.id.refresh) {
            swipeRefreshLayout.setRefreshing(true);
            loadDataFromServer(false);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Creates a fresh CourseListFragment for each day. A page's data travels only through the
     * fragment's argument bundle.
     */
    class CoursePagerAdapter extends FragmentStatePagerAdapter {

        public CoursePagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            try {
                return week_days.length;
            }
            catch (Exception ex) {
                return 0;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Generate title based on item position
            return getString(week_days[position]);
        }

        @Override
        public int getItemPosition(Object object) {
             // POSITION_NONE marks every existing page as gone on notifyDataSetChanged, so no page
             // keeps a stale course list.
             return POSITION_NONE;
        }
        @Override
        public Fragment getItem(int i) {
            try {
                // Before the first load each entry is null, so early pages get no list and show
                // nothing until updateCourseList recreates them.
                return CourseListFragment.newInstance(courseLists[i], shareFriends);
            }
            catch (NullPointerException ex) {
                return CourseListFragment.newInstance(null, null);
            }


        }
    }
}

/*
 * Hosts a two-page pager with a map search page and a favourites page, both built from the
 * location module, under a sliding tab strip. onCreateView reads the club id from the arguments.
 * onViewCreated connects the adapter to the pager and picks the starting page from the module's
 * default tab. It then attaches the tab strip. The strings in the tabs list set the page order and
 * are matched again when titles and page fragments are built, so the list and those checks must
 * stay in step.
 */
package com.albelix.locationFinder;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.devspark.robototextview.style.RobotoTypefaceSpan;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.SlidingTabLayout;
import com.albelix.gsActivity.extend.BaseFragment;
import com.albelix.gsActivity.views.GSViewPager;
import com.albelix.home.LocationFinderModule;

import java.util.Arrays;
import java.util.List;

public class TabFragment extends BaseFragment {
    private SamplePagerAdapter adapter;

    static final String LOG_TAG = "SlidingTabsBasicFragment";
    private GSViewPager mViewPager;

    /**
     * A {@link SlidingTabLayout} which will host the tabs.
     */
    private SlidingTabLayout mSlidingTabLayout;

    /**
     * List order is page order: "MAP" is position 0 and "FAVOURITES" is position 1. getPageTitle
     * and getItem compare against these exact strings. Arrays.asList gives a fixed-size list, so
     * entries can be replaced but not added or removed.
     */
    public List<String> tabs = Arrays.asList("MAP", "FAVOURITES");
    private int clubId;




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here. Bundle.getInt returns 0 when the key is missing,
        // so clubId becomes 0 in that case.
        clubId = getArguments().getInt("ModelHomeScreen_PARCEL_KEY");
        return inflater.inflate(R.layout.activity_tab_fragment, container, false);
    }

    public LocationFinderModule getLocationModule(){
        // The cast throws ClassCastException if the base module is a different type; a null module
        // is returned as null.
        return (LocationFinderModule) super.getModule();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (GSViewPager) view.findViewById(R.id.viewpager);

        // The adapter gets the activity's fragment manager, not this fragment's child manager.
        adapter = new SamplePagerAdapter(getActivity().getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setPagingEnabled(false);
        // With two pages, a limit of 1 keeps the page that is not shown alive as well.
        mViewPager.setOffscreenPageLimit(1);
        // Page 0 ("MAP") is used unless the default-tab lookup below finds a match.
        mViewPager.setCurrentItem(0);

        // look up the module's default tab among its tabs
        if(getModule() != null && getLocationModule().getTabDefault() != null
                && getLocationModule().getTabs().size() > 1){
            // The module's default is matched against the module's own tab names, then mapped to a
            // position in this fragment's tabs list. For example, a default of "FAVOURITES" gives
            // indexOf 1 and opens the favourites page. The lookup runs only when the module lists
            // more than one tab.
            for (String tab : getLocationModule().getTabs()) {
                if (tab.equals(getLocationModule().getTabDefault())) {
                    mViewPager.setCurrentItem(tabs.indexOf(tab));
                    break;
                }
            }
        }

        // This is the same view that is stored in mSlidingTabLayout below; the page listener is
        // registered through this local reference.
        SlidingTabLayout slidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        slidingTabLayout.setOnPageChangeListener(mPageChangeListener);

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.activity_tab_layout,
               0);
        mSlidingTabLayout.setViewPager(mViewPager);

        try
        {
            // The strip is hidden only for a one-entry list; with the current two entries it stays
            // visible.
            if(tabs.size() == 1)
            {
                mSlidingTabLayout.setVisibility(View.GONE);
            }
        }catch (NullPointerException e)
        {

        }

    }

    /**
     * All callbacks are empty, so registering this listener has no effect on paging.
     */
    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int offsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Whatever setClubId stores is overwritten from the arguments the next time onCreateView runs.
     */
    public int getClubId() {
        return clubId;
    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }

    class SamplePagerAdapter extends FragmentPagerAdapter{

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);

        }


        @Override
        public int getCount() {
            try
            {
                return tabs.size();

            }catch (Exception e)
            {
                return 0;
            }
        }


        /**
         * Builds a title of the form " \n" + label. The image span covers the leading space (index
         * 0 to 1), so the icon draws on the first line and the label sits below it. For example,
         * "MAP" gives the search icon above the Search string.
         */
        public CharSequence getPageTitle(int position) {
            String tab = tabs.get(position);
            int drawableId = 0;
            String title = "";
            Drawable myDrawable = null;

            if(tab.equals("MAP")) {
                try {
                    title = getActivity().getResources().getString(R.string.Search);
                    drawableId = R.drawable.ic_search_white_36dp;
                    myDrawable = ContextCompat.getDrawable(getActivity(),
                            drawableId);
                } catch (NullPointerException e) {

                }

            }else if(tab.equals("FAVOURITES")) {
                try {
                    title = getActivity().getResources().getString(R.string.location_tab_favourites);
                    drawableId = R.drawable.ic_star_border_white_36dp;
                    myDrawable = ContextCompat.getDrawable(getActivity(),
                            drawableId);
                } catch (NullPointerException e) {

                }

            }

            // SRC_IN replaces the icon's colour with the colour resource while keeping its shape.
            myDrawable.setColorFilter(ContextCompat.getColor(getActivity(),
                    R.color.gs_activity_details_clock_bg), PorterDuff.Mode.SRC_IN);
            // An ImageSpan draws its drawable within its bounds, so the bounds are set to the
            // icon's intrinsic size first.
            myDrawable.setBounds(0, 0, myDrawable.getIntrinsicWidth(), myDrawable.getIntrinsicHeight());
            SpannableString sb = new SpannableString(" \n" + title);
            ImageSpan imageSpan = new ImageSpan(myDrawable, ImageSpan.ALIGN_BOTTOM);
            sb.setSpan(imageSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            sb.setSpan(new RobotoTypefaceSpan(TabFragment.this.getActivity(), 2), 0,
                    sb.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            return sb;
        }


        @Override
        public Fragment getItem(int position) {

            // Any tab other than "MAP" falls through to the favourites page.
            if(tabs.get(position).equals("MAP"))
            {
                return LocationListMapView.newInstance(getLocationModule());
            }else {
                return FavouritesListFragment.newInstance(getLocationModule());
            }


        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only logs; the base class's destroyItem is not called.
            Log.i(LOG_TAG, "destroyItem() [position: " + position + "]");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("onRequestPermissionsResult","onRequestPermissionsResult ... ...");
    }

}

/*
 * Shows the activity module's sections, such as discovery, favourites and bookings, as a pager
 * with a sliding tab strip. The list of tab keys from the module drives everything: the page
 * count, each tab's label and icon, which fragment each page creates, and the page selected first.
 * Swiping between pages is turned off, so pages change only through the tab strip, and the strip
 * is hidden when the module has just one tab.
 */
package com.albelix.gsActivity;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.devspark.robototextview.style.RobotoTypefaceSpan;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.extend.BaseFragment;
import com.albelix.gsActivity.views.GSViewPager;
import com.albelix.module.GSActivityModule;

public class TabFragment extends BaseFragment {

    static final String LOG_TAG = "SlidingTabsBasicFragment";

    private SlidingTabLayout mSlidingTabLayout;

    private GSViewPager mViewPager;
    private SamplePagerAdapter adapter;
    private int  clubId;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_tab_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mViewPager = (GSViewPager) view.findViewById(R.id.viewpager);
        // The pager adapter uses the host activity's fragment manager, not this fragment's child
        // manager.
        adapter = new SamplePagerAdapter(getActivity().getSupportFragmentManager());
        mViewPager.setAdapter(adapter);
        mViewPager.setPagingEnabled(false);
        mViewPager.setOffscreenPageLimit(1);

        // The default tab is sought only when there are at least two tabs; its string is matched
        // against each key in order, and the first match is selected. For example, with tabs
        // [DISCOVERY, FAVS, MYBOOKINGS] and default FAVS, index 1 is selected. If nothing matches,
        // the first page stays.
        if(getModule() != null && getModule().getTabDefault() != null && getModule().getActivityTabs().size() > 1) {
            int tabIndex = 0;
            for (String href: getModule().getActivityTabs()) {
                if(href.equals(getModule().getTabDefault().toString())) {
                    mViewPager.setCurrentItem(tabIndex);
                    break;
                }
                ++tabIndex;
            }
        }

        mSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.sliding_tabs);
        mSlidingTabLayout.setCustomTabView(R.layout.activity_tab_layout, 0);

        mSlidingTabLayout.setViewPager(mViewPager);

        // A null module or tab list throws here and is swallowed, leaving the strip visible.
        try {
            if (getModule().getActivityTabs().size() == 1) {
                // hide the tab layout if we only show one tab
                mSlidingTabLayout.setVisibility(View.GONE);
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Maps positions in the module's tab-key list to pages; an unrecognised key still yields a
     * page.
     */
    class SamplePagerAdapter extends FragmentPagerAdapter {

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Any exception, such as a null module or tab list, gives zero pages instead of a
            // crash.
            try {
                return getModule().getActivityTabs().size();
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Known keys become a localised label with an icon, and a failed lookup keeps the raw
            // key; unknown keys return the key as plain text.
            String title = getModule().getActivityTabs().get(position);
            Drawable iconDrawable = null;
            if (title.equals("DISCOVERY")) {
                try {
                    title = getActivity().getResources().getString(R.string.gs_tab_discover);
                    iconDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.ic_search_white_36dp);
                } catch (NullPointerException e) {

                }
            }
            else if (title.equals("FAVS")) {
                try {
                    title = getActivity().getResources().getString(R.string.gs_tab_favourites);
                    iconDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.ic_star_border_white_36dp);
                } catch (NullPointerException e) {

                }
            }
            else if (title.equals("MYBOOKINGS")) {
                try {
                    title = getActivity().getResources().getString(R.string.gs_tab_my_bookings);
                    iconDrawable = ContextCompat.getDrawable(getActivity(),R.drawable.ic_style_white_36dp);
                } catch (NullPointerException e) {

                }
            }

            if (iconDrawable == null) {
                return title;
            }
            // The tint is applied with SRC_IN, and bounds are set to the intrinsic size because
            // ImageSpan draws using the drawable's bounds.
            iconDrawable.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gs_activity_details_clock_bg), PorterDuff.Mode.SRC_IN);
            iconDrawable.setBounds(0,0, iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight());
            // icon on the first line, title below it
            final SpannableString ss = new SpannableString(" \n" + title);
            ImageSpan imageSpan = new ImageSpan(iconDrawable, ImageSpan.ALIGN_BOTTOM);
            // The image span covers only the leading space at index 0, and the typeface span
            // covers the whole text including the title.
            ss.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new RobotoTypefaceSpan(getActivity(),2), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return ss;
        }

        @Override
        public Fragment getItem(int i) {

            // Each page gets the module and this fragment's clubId, which stays 0 unless setClubId
            // is called.
            String href = getModule().getActivityTabs().get(i);
            if (href.equals("DISCOVERY")) {
                return ActivityListViewFragment.newInstance(getModule(), clubId);
            }
            if (href.equals("FAVS")) {
                return FavouritesListFragment.newInstance(getModule(), clubId);
            }
            if (href.equals("MYBOOKINGS")) {
                return MyBookingsListFragment.newInstance(getModule(), clubId);
            }

            // unknown tab keys fall back to the discovery list
            return ActivityListViewFragment.newInstance(getModule(), clubId);
        }

        @Override
        @SuppressLint("LongLogTag")
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(LOG_TAG, "destroyItem() [position: " + position + "]");
        }

    }

    @Override
    public GSActivityModule getModule() {
        return (GSActivityModule) super.getModule();
    }

    public int getClubId() {
        return clubId;
    }

    public void setClubId(int clubId) {
        this.clubId = clubId;
    }
}

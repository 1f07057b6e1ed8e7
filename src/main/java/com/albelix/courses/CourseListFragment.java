/*
 * Shows one day's courses in a list. newInstance packs the course list and share data into the
 * arguments bundle. onViewCreated unpacks them, binds an AdapterCourseList and opens
 * ActivityCourseDetails when a row is tapped. While the list scrolls, it tells the hosting
 * CoursesListActivity whether the list is at its very top, so pull-to-refresh is only active
 * there.
 */
package com.albelix.courses;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.model.ShareFriends;
import com.albelix.utils.FlashMessage;

import java.util.ArrayList;

import org.parceler.Parcels;

public class CourseListFragment extends Fragment {
    private ListView listView;
    private ArrayList<CourseItem> courseList;
    private AdapterCourseList adapter;
    private ShareFriends shareFriends;

    /**
     * Null inputs are left out of the bundle rather than stored, so onViewCreated reads them back
     * as missing. The list goes through Parcels.wrap because an ArrayList of CourseItem is not
     * itself a Parcelable.
     */
    public static CourseListFragment newInstance(ArrayList<CourseItem> courseList, ShareFriends share) {
        CourseListFragment fragment = new CourseListFragment();
       Bundle args = new Bundle();

        if (courseList !=null ) {
            args.putParcelable("courseList", Parcels.wrap(courseList));
        }
        if (share !=null ) {
            args.putParcelable("share",share);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_course_list,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.courseList = (ArrayList<CourseItem>) Parcels.unwrap(getArguments().getParcelable("courseList"));
        this.shareFriends = getArguments().getParcelable("share");
        // With no course list, nothing is bound: the layout stays empty and the list gets no
        // adapter.
        if ( courseList == null ) return;

        // An empty list still gets an adapter below; the flash message only adds the "no course"
        // text over it.
        if ( courseList == null || courseList.size() == 0 ) {
            FlashMessage mFlash = (FlashMessage) view.findViewById(R.id.flash_message);
            mFlash.setSubTitleText(getString(R.string.No_Course_found));
            mFlash.present();
        }


        listView = (ListView) view.findViewById(R.id.list_view);
        adapter = new AdapterCourseList(getActivity(), 0, courseList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is looked up through the adapter by row position, and the shareFriends
                // from the arguments is passed on with it.
                CourseItem clubItem = adapter.getItem(i);
                ActivityCourseDetails.call(getActivity(), clubItem,shareFriends);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The top of the first child goes negative once it has scrolled partly out of
                // view. For example, a row scrolled up by 20 px gives -20, which disables refresh
                // even though firstVisibleItem is 0.
                int topRowVerticalPosition =
                        (listView == null || listView.getChildCount() == 0) ?
                                0 : listView.getChildAt(0).getTop();
                // The cast in the following call requires this fragment to be hosted by
                // CoursesListActivity; any other host throws ClassCastException.
                Log.d("setOnScrollListener", "setOnScrollListener");
                ((CoursesListActivity)getActivity()).updateScrollingMode(firstVisibleItem == 0 && topRowVerticalPosition >= 0);
            }
        });
    }
}

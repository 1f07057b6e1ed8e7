/*
 * Renders CourseItem objects as course_list_item rows for a list view. Each row's five TextViews
 * are looked up once and kept in a ViewHandle stored as the view's tag. When a row is recycled,
 * only its texts are rebound. The last line joins location and categories, skipping empty values.
 */
package com.albelix.courses;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.albelix.factorgym.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterCourseList extends ArrayAdapter<CourseItem> {

    private final Activity context;

    public AdapterCourseList (Activity context,
                              int resource,
                              List<CourseItem> courseItems) {
        super(context, resource, courseItems);
        this.context = context;
    }

    /**
     * Holds the row's TextViews so that recycled rows skip the findViewById lookups.
     */
    class ViewHandle {
        public TextView txt_title;
        public TextView startTime;
        public TextView duration;
        public TextView txt_desc;
        public TextView txt_loc;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseItem item = getItem(position);

        // Only new rows are inflated and set up. The black text color is applied once here,
        // because a recycled view keeps it.
        if( convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.course_list_item, null);
            ViewHandle handle = new ViewHandle();
            handle.txt_title = (TextView)convertView.findViewById(R.id.course_list_item_title);
            handle.txt_desc = (TextView)convertView.findViewById(R.id.course_list_item_desc);
            handle.startTime = (TextView)convertView.findViewById(R.id.start_time);
            handle.startTime.setTextColor(Color.BLACK);
            handle.duration = (TextView)convertView.findViewById(R.id.duration);
            handle.duration.setTextColor(Color.BLACK);
            handle.txt_loc = (TextView)convertView.findViewById(R.id.course_list_item_loc);
            convertView.setTag(handle);
        }

        ViewHandle handle = (ViewHandle) convertView.getTag();

        handle.txt_title.setText(item.getName());
        handle.txt_desc.setText(item.shortDesc);
        handle.startTime.setText(item.startTime);
        // getDuration returns null when either time is missing.
        handle.duration.setText(item.getDuration());

        String loc = item.location;
        ArrayList<String> locationParts = new ArrayList<>();
        // Values that are null, empty or the literal text "null" are skipped. For example, "Hall
        // 2" and "Yoga" give "Hall 2, Yoga", only "Yoga" gives "Yoga", and neither gives an empty
        // line.
        if(item.location != null && !"null".equals(item.location) && item.location.length() > 0) {
            locationParts.add(item.location);
        }
        if(item.categories != null && item.categories.length() > 0 && !"null".equals(item.categories)) {
            locationParts.add(item.categories);
        }
        String locationFinal = TextUtils.join(", ", locationParts);
        handle.txt_loc.setText(locationFinal);

        return convertView;
    }
}

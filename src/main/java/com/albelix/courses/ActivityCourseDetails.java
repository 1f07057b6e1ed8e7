/*
 * Shows the details of one course and can add it to the device calendar. call() packs a CourseItem
 * through Parceler and a ShareFriends parcelable into the intent. onCreate unpacks them, fills the
 * title, image, weekday and time line, location, categories, trainer and description, and hides
 * each row whose value is null. The two invite rows appear only when their button text is set. The
 * options menu offers an add-to-calendar action that opens a prefilled weekly event, starting on
 * the next day that matches the course's weekday.
 */
package com.albelix.courses;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.model.JSONTools;
import com.albelix.myfitapplib.model.ShareFriends;
import com.albelix.utils.ActionBarUtils;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.MFStyle;

import java.util.Calendar;

import org.parceler.Parcels;

public class ActivityCourseDetails extends BaseActivity {

    private static final String TAG = "com.albelix.courses.ActivityCourseDetails";
    private CourseItem courseItem;
    private ShareFriends shareFriends;

    public static void call (Activity activity, CourseItem item, ShareFriends shareFriends) {
        Intent intent = new Intent(activity, ActivityCourseDetails.class);
        intent.putExtra(CourseItem.PARCEL_KEY, Parcels.wrap(CourseItem.class,item));
        intent.putExtra("share", shareFriends);
        activity.startActivity(intent);
    }

    private boolean stringIsSetAndNotEmpty (String str) {
        if(str == null) {
            return false;
        }
        return (str.length() > 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // get course from intent
        courseItem = Parcels.unwrap(getIntent().getParcelableExtra(CourseItem.PARCEL_KEY));
        shareFriends = getIntent().getParcelableExtra("share");
        // Finishes before setContentView so that no view is bound to a null course.
        if(courseItem == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_course_details);
        updateActionBar();
        ActionBarUtils.setActionBar(this,true);
        getActiveActionBar().setTitle("");
        TextView nameView = (TextView)findViewById(R.id.title_view);
        nameView.setText(courseItem.getName());
        // CourseItem only keeps URLs longer than six characters, so null means no image and the
        // view keeps its visibility from the layout.
        if(courseItem.getIconUrl() != null) {
            ImageView imageView = (ImageView) findViewById(R.id.featured_image);
            Uri featuredUrl = Uri.parse(courseItem.getIconUrl());
            // Glide refuses to start a load for a destroyed activity, so the load is skipped while
            // the screen is finishing or destroyed.
            if(!isFinishing() && !isDestroyed()) {
                Glide.with(this)
                        .load(featuredUrl)
                        .into(imageView);
            }
            imageView.setVisibility(View.VISIBLE);
        }

        TextView when = findViewById(R.id.when);
        // get day
        when.setText(JSONTools.getWeekDay(courseItem.dowInt) + " " + courseItem.startTime + " - " + courseItem.endTime);

        // CourseItem sets location, trainer and categories only when the value is longer than one
        // character. So null here covers a missing, empty or one-character value, and the whole
        // wrapper row is hidden.
        if(courseItem.location != null) {
            TextView where = findViewById(R.id.where);
            where.setText(courseItem.location);
        } else {
            ViewGroup whereWrapper = findViewById(R.id.where_wrapper);
            whereWrapper.setVisibility(View.GONE);
        }
        if(courseItem.categories != null) {
            TextView categories = findViewById(R.id.categories);
            categories.setText(courseItem.categories);
        } else {
            ViewGroup categories_wrapper = findViewById(R.id.categories_wrapper);
            categories_wrapper.setVisibility(View.GONE);
        }
        if(courseItem.trainer != null) {
            TextView instructor = findViewById(R.id.trainer);
            instructor.setText(courseItem.trainer);
        } else {
            ViewGroup trainer_wrapper = findViewById(R.id.trainer_wrapper);
            trainer_wrapper.setVisibility(View.GONE);
        }
        TextView description = findViewById(R.id.description);
        description.setText(courseItem.desc);


        // The casts expect the icon backgrounds in the layout to be GradientDrawable shapes.
        // setColor tints them with the style's accent color.
        GradientDrawable bgShapeImageFront = (GradientDrawable) ((ImageView)findViewById(R.id.email_icon)).getBackground();
        bgShapeImageFront.setColor(MFStyle.getInstance().getAccentColor());
        GradientDrawable bgShapeImageFriend = (GradientDrawable) ((ImageView)findViewById(R.id.email_icon_invite)).getBackground();
        bgShapeImageFriend.setColor(MFStyle.getInstance().getAccentColor());

        LinearLayout guestWrapper = (LinearLayout)findViewById(R.id.invite_a_gust_wrapper);
        TextView gest_email = (TextView)findViewById(R.id.email_gust);
        // A null button text hides both the label and its wrapper row, and the same applies to the
        // friend invite below.
        if(shareFriends.guestEmailButton != null){
            gest_email.setText(shareFriends.guestEmailButton);
        }else {
            gest_email.setVisibility(View.GONE);
            guestWrapper.setVisibility(View.GONE);
        }

        LinearLayout friendWrapper = (LinearLayout)findViewById(R.id.invite_a_friend_wrapper);
        TextView friendResult = (TextView)findViewById(R.id.email_invite);
        if(shareFriends.memberEmailButton != null){
            friendResult.setText(shareFriends.memberEmailButton);
        }else {
            friendResult.setVisibility(View.GONE);
            friendWrapper.setVisibility(View.GONE);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.course_detail_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.add_to_calender){
            setReminder(courseItem);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Example: if today is Thursday (DAY_OF_WEEK 5) and dowInt is 1, then day is 2 (Monday).
     * daysTill is 2 - 5 = -3, which becomes 4, so the event falls on next Monday. The +1 aligns
     * dowInt with Calendar's 1-based weekday, where Sunday is 1, so dowInt 0 means Sunday. When
     * the weekday matches today, daysTill is 0 and the event is placed today.
     */
    public void setReminder(CourseItem courseItem){

        Calendar cal = Calendar.getInstance();
        int day = courseItem.dowInt + 1;

        int calDay = cal.get(Calendar.DAY_OF_WEEK);
        int daysTill = day - calDay;
        if(daysTill < 0){
            daysTill = daysTill + 7;
        }

        // For example, "18:30" gives 1110 minutes, which is hour 18 and minute 30. Seconds and
        // milliseconds are left as they are now.
        int startTime = courseItem.getStartMinutes();
        int startHour = startTime / 60;
        int startMinute = startTime % 60;
        cal.set(Calendar.HOUR_OF_DAY, startHour);
        cal.set(Calendar.MINUTE, startMinute);
        // Calendar is lenient by default, so a day past the month's end rolls over, and Jan 30
        // plus 4 becomes Feb 3.
        cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH) + daysTill);

        // The end time is built the same way from a fresh "now", using the same daysTill offset.
        Calendar calEndTime = Calendar.getInstance();
        int endTimeMinutes = courseItem.getEndMinutes();
        int endHour = endTimeMinutes / 60;
        int endMinute = endTimeMinutes % 60;
        calEndTime.set(Calendar.HOUR_OF_DAY, endHour);
        calEndTime.set(Calendar.MINUTE, endMinute);
        calEndTime.set(Calendar.DAY_OF_MONTH, calEndTime.get(Calendar.DAY_OF_MONTH) + daysTill);

        // ACTION_INSERT on Events.CONTENT_URI opens the calendar app with the event prefilled
        // instead of writing it directly. The RRULE repeats it weekly for 10 occurrences.
        Intent intent = new Intent(Intent.ACTION_INSERT)
                .setData(CalendarContract.Events.CONTENT_URI)
                .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.getTimeInMillis())
                .putExtra(CalendarContract.EXTRA_EVENT_END_TIME,
                calEndTime.getTimeInMillis())
                .putExtra(CalendarContract.Events.TITLE, courseItem.getName())
                .putExtra(CalendarContract.Events.EVENT_LOCATION, courseItem.location)
                .putExtra(CalendarContract.Events.RRULE, "FREQ=WEEKLY;COUNT=10;");
        // The short description, not the full one, becomes the event text, and only when it is
        // present.
        if(courseItem.shortDesc != null){
            intent.putExtra(CalendarContract.Events.DESCRIPTION, courseItem.shortDesc);
        }

        startActivity(intent);
    }
}

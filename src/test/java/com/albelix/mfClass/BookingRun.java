package com.albelix.mfClass;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.module.Module;
import com.albelix.splash.DeepLinkInfo;
import com.albelix.utils.MFRouter;

import backend.Backend;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the booking modules of seed/booking_modules.json as the app does, and reads and taps their screens. */
public final class BookingRun {

    private BookingRun() {
    }

    public static Module module(int id) throws Exception {
        JSONArray modules = Backend.get().seed("booking_modules").getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            if (modules.getJSONObject(i).getInt("id") == id) {
                return Module.getModule(modules.getJSONObject(i));
            }
        }
        throw new AssertionError("no module " + id);
    }

    /** The module's screen, started by the router as a home tile (or an app link) starts it. */
    public static <T extends Activity> T open(int moduleId, Class<T> type, String appLink) throws Exception {
        DeepLinkInfo link = appLink == null ? null : new DeepLinkInfo(appLink);
        Intent intent = MFRouter.getActivities(RuntimeEnvironment.getApplication(), module(moduleId), link, null, false).get(0);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays the list out and taps its row. */
    public static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Lays the list out and touches its row (for lists whose rows answer a RecyclerItemClickListener). */
    public static void touch(RecyclerView list, int position) {
        tap(list, position);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    public static String text(View root, int id) {
        return String.valueOf(((TextView) root.findViewById(id)).getText());
    }
}

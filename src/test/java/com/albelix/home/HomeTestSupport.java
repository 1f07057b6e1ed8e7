package com.albelix.home;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.albelix.factorgym.R;
import com.albelix.home.tile.TouchView;
import com.albelix.testing.AppRun;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Test helpers of the home-screen tests: the started home screen, the texts a screen shows, a tap on a tile. */
public final class HomeTestSupport {

    private HomeTestSupport() {
    }

    /** Runs the app's start-up (club 101 chosen, anonymous member), then the home screen as the app opens it. */
    public static MainActivity startedHome() {
        AppRun.startApp();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The texts of the shown text views below the given view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** Waits for the tile screen, then taps the tile of the named module as a finger would. */
    public static void tapTile(Activity activity, String moduleName) {
        ViewGroup content = activity.findViewById(R.id.home_screen_content);
        AppRun.waitUntil(() -> content.getChildCount() > 0);
        for (int i = 0; i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TouchView && moduleName.contentEquals(child.getContentDescription())) {
                child.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
                child.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
                return;
            }
        }
        throw new AssertionError("no tile " + moduleName + " in " + texts(content));
    }
}

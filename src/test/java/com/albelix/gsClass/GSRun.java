package com.albelix.gsClass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.GsApi;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.home.HomeTestSupport;
import com.albelix.home.MainActivity;
import com.albelix.testing.AppRun;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app behind its app-open licence check, opens the GS tiles, signs the seed's member in, taps rows. */
public final class GSRun {

    public static final String PROVIDER = "7001";

    private GSRun() {
    }

    /** The app started and its home screen loaded, as after a granted app-open check; the GS part of the backend. */
    public static GsApi start() {
        AppRun.startApp();
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.waitUntil(() -> Config.getInstance().getGSApi() != null);
        return Backend.get().api(GsApi.class);
    }

    static MainActivity home;

    /** The screen of the named GS tile, opened with a tap on the tile. */
    public static <T extends Activity> T openTile(String name, Class<T> screen) {
        HomeTestSupport.tapTile(home, name);
        return AppRun.follow(home, screen);
    }

    /** Fills in and sends the GS login screen the caller opened, then hands its result back to the caller. */
    public static void logIn(Activity caller, String user, String password) {
        GSLoginActivity login = AppRun.follow(caller, GSLoginActivity.class);
        AppRun.settle(300);
        ((EditText) login.findViewById(R.id.gs_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.gs_login_password)).setText(password);
        login.findViewById(R.id.gs_login_btn_login).performClick();
        AppRun.waitUntil(login::isFinishing);
        ShadowActivity shadow = shadowOf(login);
        shadowOf(caller).receiveResult(new Intent(caller, GSLoginActivity.class), shadow.getResultCode(), shadow.getResultIntent());
    }

    /** A finger tap on the row at the position. */
    public static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}

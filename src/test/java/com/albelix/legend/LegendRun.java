package com.albelix.legend;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.albelix.modal.AppUser;
import com.albelix.module.Module;
import com.albelix.testing.AppRun;
import com.albelix.utils.MFRouter;

import backend.LegendApi;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the Legend modules as the home screen's router does, signs the seed's member in, taps list rows. */
final class LegendRun {

    static final String PROVIDER = "77";

    private LegendRun() {
    }

    static LegendApi backend() {
        return AppRun.backend().api(LegendApi.class);
    }

    static Module module(int type) throws Exception {
        return Module.getModule(AppRun.backend().api(LegendApi.class).module(type));
    }

    /** The module's screen, opened through MFRouter. */
    static <T extends Activity> T open(LegendApi legend, int type, Class<T> screen) throws Exception {
        Module module = Module.getModule(legend.module(type));
        Intent intent = MFRouter.getActivities(RuntimeEnvironment.getApplication(), module, null, null, false).get(0);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The member as the login screen stores them, without a token yet: the first private call signs in. */
    static void signIn(String password) {
        AppUser user = new AppUser();
        user.setProviderId(PROVIDER);
        user.setProviderType("legend");
        user.setUserName("sam.taylor@example.com");
        user.setPassword(password);
        user.setMemberId("C100");
        user.save();
    }

    /** A finger tap on the row at the position. */
    static void tap(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getX() + row.getWidth() / 2f;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}

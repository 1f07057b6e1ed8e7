package com.albelix.gsClass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import backend.Backend;
import backend.GsApi;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.gsActivity.GSLoginActivity;
import com.albelix.home.HomeTestSupport;
import com.albelix.home.MainActivity;
import com.albelix.module.Module;
import com.albelix.myfitapplib.gs.GSActivityPayment;
import com.albelix.myfitapplib.gs.GSPaymentWebViewJavascriptBridge;
import com.albelix.testing.AppRun;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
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

    public static MainActivity home;

    /** The screen of the named GS tile, opened with a tap on the tile. */
    public static <T extends Activity> T openTile(String name, Class<T> screen) {
        HomeTestSupport.tapTile(home, name);
        return AppRun.follow(home, screen);
    }

    /** A GS module of the seed, as the home screen's tiles carry it. */
    public static Module module(long id) throws Exception {
        JSONArray modules = Backend.get().seed("gs").getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++) {
            if (modules.getJSONObject(i).getLong("id") == id) {
                return Module.getModule(modules.getJSONObject(i));
            }
        }
        throw new AssertionError("no module " + id);
    }

    /** Opens the GS login screen of the class module from the caller and signs the member in. */
    public static void logInFrom(Activity caller, String user, String password) throws Exception {
        GSLoginActivity.call(caller, module(701), null);
        logIn(caller, user, password);
    }

    /** Fills in and sends the GS login screen the caller opened, then hands its result back to the caller. */
    public static void logIn(Activity caller, String user, String password) {
        GSLoginActivity login = AppRun.follow(caller, GSLoginActivity.class);
        AppRun.settle(300);
        ((EditText) login.findViewById(R.id.gs_login_username)).setText(user);
        ((EditText) login.findViewById(R.id.gs_login_password)).setText(password);
        login.findViewById(R.id.gs_login_btn_login).performClick();
        AppRun.waitUntil(login::isFinishing);
        returnResult(login, caller);
    }

    /**
     * Plays the payment page the payment screen loaded: opens it with the screen's headers, presses its button
     * (pay or cancel) and hands the page's result to the screen's NativeBridge, as the page's script does.
     */
    public static void payOnPage(GSActivityPayment payment, String action) throws Exception {
        WebView webView = payment.findViewById(R.id.webview);
        AppRun.waitUntil(() -> shadowOf(webView).getLastLoadedUrl() != null);
        String page = http(shadowOf(webView).getLastLoadedUrl(), shadowOf(webView).getLastAdditionalHttpHeaders(), null);
        Matcher id = Pattern.compile("name=\"paymentId\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, id.find());
        String base = shadowOf(webView).getLastLoadedUrl().replaceAll("/payment\\?.*", "");
        String result = http(base + "/payment/confirm", new HashMap<>(), "paymentId=" + id.group(1) + "&action=" + action);
        Matcher call = Pattern.compile("paymentResult\\('([^']*)', '([^']*)', '([^']*)'\\)").matcher(result);
        assertTrue(result, call.find());
        ((GSPaymentWebViewJavascriptBridge) shadowOf(webView).getJavascriptInterface("NativeBridge"))
                .paymentResult(call.group(1), call.group(2), call.group(3));
        AppRun.waitUntil(payment::isFinishing);
    }

    /** Hands the result the finished screen set back to the screen that opened it for a result. */
    public static void returnResult(Activity finished, Activity caller) {
        ShadowActivity shadow = shadowOf(finished);
        shadowOf(caller).receiveResult(new Intent(caller, finished.getClass()), shadow.getResultCode(), shadow.getResultIntent());
        AppRun.settle(200);
    }

    public static String http(String url, Map<String, String> headers, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", form.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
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

package com.albelix.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import backend.Backend;
import backend.SlApi;

import com.albelix.splash.SplashActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Runs the app as Android would, against the backend stand-in on 127.0.0.1. */
public final class AppRun {

    private AppRun() {
    }

    /** Starts (or resets) the backend and points the app's host setting at it, as the developer settings do. */
    public static Backend backend() {
        Backend backend = Backend.get();
        backend.reset();
        System.setProperty("appsync.url", backend.url("appsync") + "/graphql");
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MYFITAPP_PREFS", Context.MODE_PRIVATE).edit()
                .putString("custom_url", backend.url("host")).commit();
        return backend;
    }

    /**
     * Starts the app as Android does, from its launcher activity, and runs its start-up (configuration,
     * installation, anonymous member, default club) until the app-open licence check has answered.
     */
    public static SplashActivity startApp() {
        backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil(() -> Backend.get().api(SlApi.class).licenceChecks.length() > 0);
        settle(300);
        return splash;
    }

    /** Runs the main looper, its clock going on, until the condition holds (network answers come on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            step();
        }
    }

    /** Runs the main looper, its clock going on, for the given real time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            step();
        }
    }

    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the activity that the given one started last, as Android would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
            throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
        }
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}

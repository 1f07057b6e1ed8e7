/*
 * One process-wide instance loads each Roboto typeface from the application context on first
 * request. Later calls return that same Typeface object.
 */
package com.albelix.gsActivity.utils;

import android.graphics.Typeface;

import com.albelix.myfitapplib.App;
import com.devspark.robototextview.RobotoTypefaces;

/**
 * Holds the Roboto typefaces the screens draw with.
 */
public class GSSingleton {
    private static GSSingleton instance;

    private Typeface robotoLight;
    private Typeface robotoRegular;
    private Typeface robotoBold;

    /**
     * Creation is synchronized, so concurrent first calls still produce a single instance.
     */
    public static synchronized GSSingleton getInstance() {
        if (instance == null) {
            instance = new GSSingleton();
        }
        return instance;
    }

    public Typeface getRobotoLight() {
        // Loading uses App.instance(), so the application object must exist before the first
        // typeface is asked for.
        if (robotoLight == null) {
            robotoLight = RobotoTypefaces.obtainTypeface(App.instance(), RobotoTypefaces.TYPEFACE_ROBOTO_LIGHT);
        }
        return robotoLight;
    }

    public Typeface getRobotoRegular() {
        if (robotoRegular == null) {
            robotoRegular = RobotoTypefaces.obtainTypeface(App.instance(), RobotoTypefaces.TYPEFACE_ROBOTO_REGULAR);
        }
        return robotoRegular;
    }

    public Typeface getRobotoBold() {
        if (robotoBold == null) {
            robotoBold = RobotoTypefaces.obtainTypeface(App.instance(), RobotoTypefaces.TYPEFACE_ROBOTO_BOLD);
        }
        return robotoBold;
    }
}

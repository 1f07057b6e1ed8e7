package com.albelix.myfitapplib.model;

import android.graphics.Color;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

/** Conversions of values as the server writes them. */
public class JSONTools {

    private static final int[] WEEK_DAYS = {R.string.Sun, R.string.Mon, R.string.Tue, R.string.Wed, R.string.Thu,
            R.string.Fri, R.string.Sat, R.string.Sun};

    /** A colour written as #RRGGBB or #AARRGGBB; transparent when it can't be read. */
    public static int convertColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (RuntimeException e) {
            return Color.TRANSPARENT;
        }
    }

    /** The short name of a week day: 1 is Monday, 7 (or 0) Sunday. */
    public static String getWeekDay(int dowInt) {
        return App.instance().getString(WEEK_DAYS[Math.floorMod(dowInt, 8)]);
    }
}

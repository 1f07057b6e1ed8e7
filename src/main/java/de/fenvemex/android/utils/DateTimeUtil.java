package de.fenvemex.android.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

/** Formats a time as the clock shows it where the class takes place (the site's time zone). */
public class DateTimeUtil {

    public static String getTimeZoneAdjustedDateString(DateFormat format, TimeZone timeZone, Date date) {
        if (timeZone != null) {
            format.setTimeZone(timeZone);
        }
        return format.format(date);
    }

    /** The same for a time given in seconds since 1970. */
    public static String getTimeZoneAdjustedDateString(DateFormat format, TimeZone timeZone, Long epochSeconds) {
        return getTimeZoneAdjustedDateString(format, timeZone, new Date(epochSeconds * 1000L));
    }
}

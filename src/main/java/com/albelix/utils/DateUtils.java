package com.albelix.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** Dates as the servers write them (ISO 8601, UTC) and as the user reads them (local). */
public class DateUtils {

    private static final String ISO = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String ISO_SSS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat utc(String pattern, Locale locale) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getISO8601StringFromDate(Date date) {
        return utc(ISO, Locale.ENGLISH).format(date);
    }

    public static String getISO8601StringFromDateWithMilliSec(Date date) {
        return utc(ISO_SSS, Locale.ENGLISH).format(date);
    }

    public static String getISO8601StringFromDateWithMilliSecEn(Date date) {
        return utc(ISO_SSS, Locale.ENGLISH).format(date);
    }

    /** Reads "...T..:..:..Z" with or without milliseconds; null when it can't be read. */
    public static Date getDateFromISO8601String(String text) {
        if (text == null) {
            return null;
        }
        try {
            return utc(text.contains(".") ? ISO_SSS : ISO, Locale.ENGLISH).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date getDateFromISO8601_SSS_String(String text) {
        return getDateFromISO8601String(text);
    }

    /** Reads an ISO 8601 time with any offset (Z, +01:00, ...). */
    public static Date getDateExtractFromISO8601String(String text) {
        try {
            return Date.from(OffsetDateTime.parse(text).toInstant());
        } catch (RuntimeException e) {
            return getDateFromISO8601String(text);
        }
    }

    public static String getLocalDateTimeString(Date date) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
    }

    public static String getLocalDateString(Date date, boolean longFormat) {
        return DateFormat.getDateInstance(longFormat ? DateFormat.LONG : DateFormat.MEDIUM).format(date);
    }

    public static String getLocalTimeDayString(Date date) {
        return new SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(date);
    }

    public static String getLocalTime24String(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
    }

    /** The start of the day that lies the given number of days from today, as ISO 8601 UTC. */
    public static String getStartTimeDayString(int days) {
        return getISO8601StringFromDate(getStartOfDayInLocal(new Date(), days, null));
    }

    /** The end of the day that lies the given number of days from today, as ISO 8601 UTC. */
    public static String getEndTimeDayString(int days) {
        return getISO8601StringFromDate(getEndOfDayInLocal(getStartOfDayInLocal(new Date(), days, null), 0, null));
    }

    /** Midnight, in the given time zone (else the device's), of the day that lies the given days after the date. */
    public static Date getStartOfDayInLocal(Date date, int days, String timezone) {
        Calendar calendar = calendar(date, timezone);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** The last second, in the given time zone (else the device's), of the day the date falls on. */
    public static Date getEndOfDayInLocal(Date date, int index, String timezone) {
        Calendar calendar = calendar(date, timezone);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private static Calendar calendar(Date date, String timezone) {
        Calendar calendar = Calendar.getInstance(timezone == null ? TimeZone.getDefault() : TimeZone.getTimeZone(timezone));
        calendar.setTime(date);
        return calendar;
    }
}

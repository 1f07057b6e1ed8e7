/*
 * Turns a Date into a short relative label taken from string resources. getTimeSectionAgo compares
 * calendar days in UTC, while getTimeAgo groups the exact elapsed time into ranges. Both fall back
 * to the DateUtils day string for older dates, and getLocaledNumber writes counts in Arabic or
 * US-English digits depending on the selected language.
 */
package com.albelix.utils;

import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeAgo {

    private static final int SECOND_MILLIS = 1000;
    private static final int MINUTE_MILLIS = 60 * SECOND_MILLIS;
    private static final int HOUR_MILLIS = 60 * MINUTE_MILLIS;
    private static final int DAY_MILLIS = 24 * HOUR_MILLIS;


    /**
     * Formats both dates as yyMMdd in UTC and parses them back, which cuts each one to midnight
     * UTC, so the difference is a whole number of days. A difference of 0 gives today, 1 gives
     * yesterday, 2 to 7 give the days-ago text, and 8 or more give the day string. A future date
     * yields a negative count and so reads as today.
     */
    public static String getTimeSectionAgo(Date date) {

        SimpleDateFormat dateFormat;
        dateFormat = new SimpleDateFormat("yyMMdd", Locale.getDefault());

        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        String sTimeStampDate = dateFormat.format(date);

        Date currentDate = new Date();
        SimpleDateFormat customCurrentDate = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        customCurrentDate.setTimeZone(TimeZone.getTimeZone("UTC"));

        String currentTime = customCurrentDate.format(currentDate);
        SimpleDateFormat formatterFrom = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        formatterFrom.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat formatterTo = new SimpleDateFormat("yyMMdd", Locale.getDefault());
        formatterTo.setTimeZone(TimeZone.getTimeZone("UTC"));
        // If parsing fails, the original times are compared instead of the day-truncated ones.
        try {
            currentDate = formatterFrom.parse(currentTime);
            date = formatterTo.parse(sTimeStampDate);
        } catch (ParseException e) {
        }

        long diff = currentDate.getTime() - date.getTime();

        // TimeUnit truncates toward zero; with midnight-aligned inputs the result is exact.
        int diffDays = (int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);

        if (diffDays < 1){
            return App.instance().getResources().getString(R.string.today);
        }else if (diffDays >= 1 && diffDays < 2){
            return App.instance().getResources().getString(R.string.yesterday);
        }else if (diffDays >= 2 && diffDays < 8){
            return String.format(App.instance().getResources().getString(R.string.days_ago), diffDays+"");
        }else{
            return DateUtils.getLocalTimeDayString(date);
        }

    }

    public static String getTimeAgo(Date date) {

        long time = date.getTime();

        // Values below 10^12 are taken as seconds, so 1,700,000,000 becomes 1,700,000,000,000 ms.
        if (time < 1000000000000L) {
            // if timestamp given in seconds, convert to millis
            time *= 1000;
        }

        long now = System.currentTimeMillis();
        // Future times and non-positive times both read as just now.
        if (time > now || time <= 0) {
            return App.instance().getResources().getString(R.string.just_now);
        }
        final long diff = now - time;
        if (diff < MINUTE_MILLIS) {
            return App.instance().getResources().getString(R.string.just_now);

        } else if (diff < 2 * MINUTE_MILLIS) {
            return App.instance().getResources().getString(R.string.a_minute_ago);


        } else if (diff < 50 * MINUTE_MILLIS) {

            // A gap of 45 minutes gives 45. From 50 up to 90 minutes the label is "an hour ago"
            // instead.
            return String.format(App.instance().getResources().getString(R.string.minutes_ago), getLocaledNumber(diff / MINUTE_MILLIS)+"");
        } else if (diff < 90 * MINUTE_MILLIS) {
            return App.instance().getResources().getString(R.string.an_hour_ago);

        } else if (diff < 24 * HOUR_MILLIS) {
            // Integer division rounds down, so 5 h 59 min reads as 5 hours.
            return String.format(App.instance().getResources().getString(R.string.hours_ago), getLocaledNumber(diff / HOUR_MILLIS)+"");

        } else if (diff < 48 * HOUR_MILLIS) {
            return App.instance().getResources().getString(R.string.yesterday);

        } else if (diff < 7 * DAY_MILLIS) {
            return String.format(App.instance().getResources().getString(R.string.days_ago), getLocaledNumber(diff / DAY_MILLIS)+"");

        } else {
            return DateUtils.getLocalTimeDayString(date);
        }
    }

    /**
     * Only the language code "ar" switches to ar-SA formatting. Any other selection, including
     * null, uses en-US, where 1234 becomes 1,234.
     */
    public static String getLocaledNumber(long number) {
        Locale englishLocale = new Locale("en", "US");
        NumberFormat englishformat = NumberFormat.getInstance(englishLocale);

        String locale = Config.getInstance().getSelectedLanguage();
        if (locale != null && ("ar".equals(locale))) {
            Locale arabicLocale = new Locale("ar", "SA");
            NumberFormat arabicNumberformat = NumberFormat.getInstance(arabicLocale);
            return arabicNumberformat.format(number);
        }
        return englishformat.format(number);
    }

}

/*
 * Holds one date section of a paged activity schedule: display strings for the date, loading
 * flags, an error slot and the slots fetched so far, stored per page under a string page number.
 * Callers fill pages through getPages or setPages and record the server's total with
 * setTotalRecords. didLoadAllPages then compares the loaded count with that total, and
 * lastLoadedIndex reports the highest page number held.
 */
package com.albelix.legend.modal;

import android.util.Log;

import com.albelix.api.MFResponseError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.TimeZone;

public class LegendActivityDateSection {

    public boolean isLoading = false;
    public boolean isLoaded = false;
    public boolean hasAvailableSlots = false;
    public String date;
    public String title;
    public String day;
    public String key;
    public String month;
    public Date actualDate;
    public int index;

    public MFResponseError error;

    /**
     * Keys must be decimal page numbers, because lastLoadedIndex parses each one and throws
     * NumberFormatException on anything else.
     */
    private HashMap<String, ArrayList<ActivitySlot>> pages = new HashMap<>();
    /**
     * Null means the total is not known yet, which makes didLoadAllPages return false.
     */
    private Integer totalRecords = null;

    public String getDate() {
        return date;
    }

    public String getDay() {
        return day;
    }

    public String getTitle() {
        return title;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setActualDate(java.sql.Date actualDate) {
        this.actualDate = actualDate;
    }

    public Date getActualDate() {
        return actualDate;
    }

    public long getListMonthId() {
        try {
            // Gives the month of actualDate in the device's zone, for example "03" becomes 3. A
            // null actualDate makes format throw, which is caught and gives 0.
            SimpleDateFormat sfd = new SimpleDateFormat("MM");
            sfd.setTimeZone(TimeZone.getDefault());
            String date = sfd.format(this.getActualDate());
            Log.d(date, "date");
            return Long.valueOf(date);

        } catch (Exception e) {
        }
        return 0;
    }

    public HashMap<String, ArrayList<ActivitySlot>> getPages() {
        return pages;
    }

    public void setPages(HashMap<String, ArrayList<ActivitySlot>> pages) {
        this.pages = pages;
    }

    public boolean didLoadAllPages() {
        if (totalRecords == null || pages.size() == 0)
            return false;
        Integer loaded = 0;
        for (ArrayList<ActivitySlot> pa : pages.values()) {
            loaded += pa.size();
        }

        // equals compares Integer values, not object identity. Example: pages "0" with 20 slots
        // and "1" with 5 against a total of 25 give true, while a total of 30 gives false.
        if (totalRecords.equals(loaded)) {
            return true;
        }
        return false;
    }

    public Integer getTotalRecords() {
        return totalRecords;
    }

    public void setTotalRecords(Integer totalRecords) {
        this.totalRecords = totalRecords;
    }

    public int lastLoadedIndex() {
        // Starting at 0 means an empty map and a map holding only page "0" both return 0.
        int lastIndex = 0;

        Set<String> keys = pages.keySet();
        for (String key : keys) {
            System.out.println(key);
            if (Integer.parseInt(key) > lastIndex) {
                lastIndex = Integer.parseInt(key);
            }
        }

        return lastIndex;
    }
}

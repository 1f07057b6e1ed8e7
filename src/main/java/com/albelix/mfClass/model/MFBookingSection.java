package com.albelix.mfClass.model;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * One day of the class list's day strip: its labels and the classes of that day.
 */
public class MFBookingSection {
    public ArrayList<MFScheduleItem> classList = new ArrayList<>();
    public String day;
    public String date;
    public String month;
    public Date actualDate;

    public long getListMonthId() {
        return actualDate == null ? 0 : Long.parseLong(new SimpleDateFormat("MM").format(actualDate));
    }
}

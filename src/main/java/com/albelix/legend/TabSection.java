package com.albelix.legend;

import com.albelix.legend.modal.LegendScheduleItem;

import java.util.ArrayList;
import java.util.HashMap;

// The pages of sessions loaded for one day tab (or the whole list) of LegendActivityScheduleList.
class TabSection {
    HashMap<Integer, ArrayList<LegendScheduleItem>> pages = new HashMap<>();
    int lastLoadedPage = 0;
    int totalRecords = 0;
    boolean isLoading = false;
    boolean didLoadLastPage = false;

    void reset() {
        pages.clear();
        lastLoadedPage = 0;
        totalRecords = 0;
        isLoading = false;
        didLoadLastPage = false;
    }
}

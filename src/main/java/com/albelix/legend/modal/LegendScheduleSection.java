/*
 * A dated schedule section that also holds a list of class items.
 */
package com.albelix.legend.modal;

import java.util.ArrayList;

public class LegendScheduleSection extends LegendActivityDateSection {
    public ArrayList<LegendScheduleItem> classList = new ArrayList<>();
}

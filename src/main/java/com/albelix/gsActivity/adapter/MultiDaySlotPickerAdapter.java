/*
 * Serves the slots of an availability answer to a multi-day picker as sections (days) of rows
 * (slots), and formats their texts in one time zone, which is the device's when none is given.
 * Slot times are seconds since the epoch and are multiplied by 1000 to build a Date.
 */
package com.albelix.gsActivity.adapter;

import com.albelix.gsActivity.entity.GSSlot;
import com.albelix.gsActivity.serializer.AvailabilitySerializer;
import com.albelix.module.Module;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The slots of the multi-day picker: a column per day of the site, its slots in time order.
 */
public class MultiDaySlotPickerAdapter {
    private final TimeZone timeZone;
    private final Module module;
    private List<List<GSSlot>> sections = new ArrayList<>();

    public MultiDaySlotPickerAdapter(TimeZone timeZone, Module module) {
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        this.module = module;
    }

    public void setSlots(AvailabilitySerializer availability) {
        // Takes the serializer's list itself; until this is called there are no sections.
        sections = availability.sections;
    }

    public int getSectionCount() {
        return sections.size();
    }

    public int getRowCount(int section) {
        return sections.get(section).size();
    }

    public GSSlot getSlotInfo(int section, int row) {
        // Indices out of range give null here, unlike getRowCount and getSectionTitle, which index
        // the list directly.
        if (section < 0 || section >= sections.size() || row < 0 || row >= sections.get(section).size()) {
            return null;
        }
        return sections.get(section).get(row);
    }

    public String getSectionTitle(int section) {
        SimpleDateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
        format.setTimeZone(timeZone);
        // The title is the date of the section's first slot, so the section must hold at least one
        // slot.
        return format.format(new Date(sections.get(section).get(0).getStartTime() * 1000));
    }

    public String getTimeText(GSSlot slot, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        format.setTimeZone(timeZone);
        return format.format(new Date(slot.getStartTime() * 1000));
    }

    public String getDetailText(GSSlot slot) {
        // When density is on in the module and the slot has a spaces text, that text is shown in
        // place of the price.
        if (module != null && Boolean.TRUE.equals(module.getShowActivityDensity()) && slot.getSpaces() != null) {
            return slot.getSpaces();
        }
        if (slot.getPrice() == null) {
            return null;
        }
        NumberFormat format = NumberFormat.getCurrencyInstance();
        // Currency symbols follow the default locale, and a slot without a currency is shown in
        // pounds sterling.
        format.setCurrency(slot.getCurrency() != null ? slot.getCurrency() : Currency.getInstance(Locale.UK));
        return format.format(slot.getPrice());
    }
}

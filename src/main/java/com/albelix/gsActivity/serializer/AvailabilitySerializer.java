/*
 * Accumulates availability page by page. Each call replaces bookableItems with the page's matching
 * items, but adds their slots to the existing day sections, so sections grow across pages while
 * lastFetchTime moves one page ahead. A slot joins the section whose first slot falls on the same
 * calendar day in the site's zone, placed after every slot starting at or before it. Sections are
 * then ordered by their first slot. In this code hasAnySlotHaveSpaces is only ever set to true,
 * and isLastRecord mirrors the latest page.
 */
package com.albelix.gsActivity.serializer;

import com.albelix.gsActivity.entity.BookableItem;
import com.albelix.gsActivity.entity.GSSlot;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The slots of an activity page by page ({@code /api/activity/availability}): each page is the eight days after
 * {@link #lastFetchTime}; its {@code bookableItems} carry their {@code slots}. The slots of the chosen bookable item
 * (of all items when it has no id) are kept, one section per day of the site, each in time order.
 */
public class AvailabilitySerializer {
    /**
     * Eight days in milliseconds: 8 × 24 × 60 × 60 × 1000 = 691,200,000. The L on the first factor
     * keeps the product in long arithmetic.
     */
    public static final long PAGE_MILLIS = 8L * 24 * 60 * 60 * 1000;

    private final String bookableItemId;
    private final TimeZone timeZone;
    public long lastFetchTime;
    public List<BookableItem> bookableItems = new ArrayList<>();
    public List<List<GSSlot>> sections = new ArrayList<>();
    public boolean hasAnySlotHaveSpaces = false;
    public boolean isLastRecord = false;

    public AvailabilitySerializer(String bookableItemId, TimeZone timeZone) {
        this.bookableItemId = bookableItemId;
        // A null zone falls back to the device default, which then decides where each day begins.
        this.timeZone = timeZone != null ? timeZone : TimeZone.getDefault();
        // The first page starts at construction time, in milliseconds.
        lastFetchTime = new Date().getTime();
    }

    public void jsonDeserialize(JSONObject json) throws JSONException {
        // getJSONArray throws when bookableItems is missing, so such a page fails instead of
        // yielding no slots.
        JSONArray items = json.getJSONArray("bookableItems");
        // Only the items of the latest page are kept. Slots from earlier pages stay in sections.
        bookableItems.clear();
        // Day keys use a fixed digit pattern with Locale.US so they compare as plain strings. The
        // site's zone puts a slot just after local midnight on its local day.
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        dayFormat.setTimeZone(timeZone);
        for (int i = 0; i < items.length(); i++) {
            JSONObject itemJson = items.getJSONObject(i);
            BookableItem item = new BookableItem(itemJson);
            // A null id keeps every item. Otherwise, items with another id are skipped together
            // with their slots.
            if (bookableItemId != null && !bookableItemId.equals(item.getId())) {
                continue;
            }
            bookableItems.add(item);
            JSONArray slots = itemJson.optJSONArray("slots");
            for (int j = 0; slots != null && j < slots.length(); j++) {
                GSSlot slot = new GSSlot(slots.getJSONObject(j));
                slot.setBookableItem(item);
                slot.setBookableItemId(item.getId());
                slot.setSiteTimezone(timeZone);
                // A null count is treated as no space.
                if (slot.getSlotsAvailable() != null && slot.getSlotsAvailable() > 0) {
                    hasAnySlotHaveSpaces = true;
                }
                addToSection(slot, dayFormat);
            }
        }
        // Every section is created holding one slot, so get(0) always has an element. After sorted
        // insertion that element is the day's earliest slot, which makes this a chronological
        // order of days.
        Collections.sort(sections, new Comparator<List<GSSlot>>() {
            @Override
            public int compare(List<GSSlot> a, List<GSSlot> b) {
                return a.get(0).getStartTime().compareTo(b.get(0).getStartTime());
            }
        });
        // An absent flag is read as false, meaning more pages may follow.
        isLastRecord = json.optBoolean("isLastRecord", false);
        // Moves one page ahead however many slots came back, so the next page starts eight days
        // later.
        lastFetchTime += PAGE_MILLIS;
    }

    /**
     * Scans the sections linearly by day key. Ties are inserted after existing equal starts: in a
     * section starting 900, 1800, 1800, a new 1800 slot walks index to 3 and is appended last.
     */
    private void addToSection(GSSlot slot, SimpleDateFormat dayFormat) {
        // Slot start times are in seconds, so they are multiplied by 1000 for Date.
        String day = dayFormat.format(new Date(slot.getStartTime() * 1000));
        for (List<GSSlot> section : sections) {
            if (dayFormat.format(new Date(section.get(0).getStartTime() * 1000)).equals(day)) {
                int index = 0;
                while (index < section.size() && section.get(index).getStartTime() <= slot.getStartTime()) {
                    index++;
                }
                section.add(index, slot);
                return;
            }
        }
        List<GSSlot> section = new ArrayList<>();
        section.add(slot);
        sections.add(section);
    }
}

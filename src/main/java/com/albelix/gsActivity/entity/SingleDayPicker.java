package com.albelix.gsActivity.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The slots of one day of an activity, all bookable items together ({@code slots} of each of {@code bookableItems}).
 */
public class SingleDayPicker {
    public List<GSSlot> slots = new ArrayList<>();

    public SingleDayPicker(JSONObject json) {
        JSONArray items = json.optJSONArray("bookableItems");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONArray itemSlots = items.optJSONObject(i).optJSONArray("slots");
            for (int j = 0; itemSlots != null && j < itemSlots.length(); j++) {
                slots.add(new GSSlot(itemSlots.optJSONObject(j)));
            }
        }
    }
}

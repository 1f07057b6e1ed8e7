/*
 * Reads an activity's id and name from JSON through JSONReadable. readIO does not touch the
 * bookable items, so they are added one at a time with addToBookableItems into a list that starts
 * empty.
 */
package com.albelix.gsActivity.entity;

import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An activity of {@code /api/activity/info} ({@code id}, {@code n}) with its bookable items.
 */
public class GSActivity implements JSONReadable {
    private String id;
    private String name;
    private List<BookableItem> bookableItems = new ArrayList<>();

    @Override
    public void readIO(JSONObject json) throws IOException, JSONException {
        id = json.getString("id");
        name = json.optString("n");
    }

    public void addToBookableItems(BookableItem item) {
        bookableItems.add(item);
    }
}

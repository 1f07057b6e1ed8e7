/*
 * Parses a row flag's text and colours once, in the JSON constructor, into a string and packed
 * colour ints that the getters return.
 */
package com.albelix.mfClass.model;

import android.graphics.Color;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A highlight flag of a list row: its text and colours ("#RRGGBB").
 */
@Parcel
public class MFCellTheme {
    String text;
    int backgroundColor;
    int fontColor;

    public MFCellTheme() {
    }

    public MFCellTheme(JSONObject json) {
        text = json.optString("text");
        // A missing key falls back to the given hex colour. A string that parseColor cannot read
        // throws IllegalArgumentException out of the constructor.
        backgroundColor = Color.parseColor(json.optString("backgroundColor", "#FF9800"));
        fontColor = Color.parseColor(json.optString("fontColor", "#FFFFFF"));
    }

    public String getText() {
        return text;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getFontColor() {
        return fontColor;
    }
}

/*
 * Parses one tag group from JSON and stamps each tag with the group's style type, colour mode and
 * a palette colour, so a tag carries what it needs to be drawn. Parceler serialises the group by
 * its fields, and copy() returns a group whose tag list is separate from this one's.
 */
package com.albelix.shopFront.modal;

import android.graphics.Color;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/** A group of filter tags, e.g. "Trainer" or "Duration", as the shop front's filter list sends it. */
@Parcel(Parcel.Serialization.FIELD)
public class TagGroupSection
{
    /** The colours that MULTI groups give their tags in turn. */
    public static int[] multiColorList = {
            Color.parseColor("#E53935"), Color.parseColor("#8E24AA"), Color.parseColor("#1E88E5"),
            Color.parseColor("#00897B"), Color.parseColor("#7CB342"), Color.parseColor("#FB8C00")
    };

    public String id;
    public String title;
    public ArrayList<TagGroupListItem> items = new ArrayList<>();
    public int rowLimit = 0;
    public boolean isOpen = false;
    public Style style = new Style();

    @Parcel(Parcel.Serialization.FIELD)
    public static class Style
    {
        /** The number of tags a row holds; 0 lets them flow. */
        public int ratio = 0;
        public TagStyle type = TagStyle.PLAIN;
    }

    public TagGroupSection() {

    }

    public TagGroupSection(JSONObject jsonObject) {

        try {
            this.id = jsonObject.getString("id");
        } catch (JSONException ignored) {}

        try {
            this.title = jsonObject.getString("title");
        } catch (JSONException ignored) {}

        this.rowLimit = jsonObject.optInt("rowLimit", 0);

        // The colour mode is kept in a local, so it only reaches the tags. DEFAULT stays when
        // "style" or "colorMode" is missing or names no constant.
        TagColorMode colorMode = TagColorMode.DEFAULT;
        JSONObject styleObject = jsonObject.optJSONObject("style");
        if (styleObject != null) {
            this.style.ratio = styleObject.optInt("ratio", 0);
            try {
                // valueOf needs the exact constant name, so "plain" in lower case throws
                // IllegalArgumentException and PLAIN stays.
                this.style.type = TagStyle.valueOf(styleObject.getString("type"));
            } catch (JSONException | IllegalArgumentException ignored) {}
            try {
                colorMode = TagColorMode.valueOf(styleObject.getString("colorMode"));
            } catch (JSONException | IllegalArgumentException ignored) {}
        }

        // A missing "items" array leaves the list empty. An entry that is not an object ends the
        // loop, keeping the tags read before it.
        try {
            JSONArray itemsArray = jsonObject.getJSONArray("items");
            for (int i = 0, size = itemsArray.length(); i < size; i++) {
                TagGroupListItem item = new TagGroupListItem(itemsArray.getJSONObject(i));
                item.colorMode = colorMode;
                item.tagStyle = this.style.type;
                // The index is shifted by one and wraps: with six colours, i 0 gets index 1, i 5
                // gets index 0 and i 6 gets index 1 again.
                item.multiColor = multiColorList[(i + 1) % multiColorList.length];
                this.items.add(item);
            }
        } catch (JSONException ignored) {}
    }

    public TagGroupSection copy()
    {
        TagGroupSection section = new TagGroupSection();

        section.id = this.id;
        section.title = this.title;
        section.rowLimit = this.rowLimit;
        section.isOpen = this.isOpen;
        // The Style object is shared, not copied, so changing its ratio or type on one group shows
        // in the other.
        section.style = this.style;
        for (TagGroupListItem item : this.items) {
            TagGroupListItem itemCopy = item.copy();
            // multiColor is set on each copy from the original after item.copy().
            itemCopy.multiColor = item.multiColor;
            section.items.add(itemCopy);
        }

        return section;
    }
}

/*
 * Builds a tag page from JSON. Text fields and the image's "high" entry stay null when missing,
 * and the tag's videos become playlist items through PlayListSection.playListFrom.
 */
package com.albelix.shopFront.modal;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** A tag's page: the tag, the group it belongs to, and the videos that carry it. */
public class TagInfo
{
    public String id;
    public String tagGroupId;
    public String title;
    public String subTitle;
    public String description;
    public String image;
    /**
     * Starts as an empty list and keeps it when "items" is missing or not an array.
     */
    public ArrayList<PlayListItem> items = new ArrayList<>();

    public TagInfo(JSONObject jsonObject) {

        try {
            this.id = jsonObject.getString("id");
        } catch (JSONException ignored) {}

        try {
            this.tagGroupId = jsonObject.getString("tagGroupId");
        } catch (JSONException ignored) {}

        try {
            this.title = jsonObject.getString("title");
        } catch (JSONException ignored) {}

        try {
            this.subTitle = jsonObject.getString("subTitle");
        } catch (JSONException ignored) {}

        try {
            this.description = jsonObject.getString("description");
        } catch (JSONException ignored) {}

        try {
            this.image = jsonObject.getJSONObject("image").getString("high");
        } catch (JSONException ignored) {}

        try {
            this.items = PlayListSection.playListFrom(jsonObject.getJSONArray("items"));
        } catch (JSONException ignored) {}
    }
}

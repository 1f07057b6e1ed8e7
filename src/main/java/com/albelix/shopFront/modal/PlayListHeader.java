/*
 * Reads a playlist header's title, subtitle, description, image and view-all label and URL from
 * JSON, each in its own try. A missing key leaves only that field null instead of failing the
 * whole header, so a header built from an empty object has every field null.
 */
package com.albelix.shopFront.modal;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListHeader
{
    public String title;
    public String subTitle;
    public String description;
    public String image;
    public String viewAllLabel;
    public String viewAllUrl;

    public PlayListHeader(JSONObject jsonObject) {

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
            // The image comes from the "high" entry of a nested "image" object; if either is
            // missing, image stays null.
            this.image = jsonObject.getJSONObject("image").getString("high");
        } catch (JSONException ignored) {}

        try {
            this.viewAllLabel = jsonObject.getString("viewAllLabel");
        } catch (JSONException ignored) {}

        try {
            this.viewAllUrl = jsonObject.getString("viewAllUrl");
        } catch (JSONException ignored) {}
    }
}

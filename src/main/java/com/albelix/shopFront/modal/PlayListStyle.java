/*
 * Holds a section's display options read from an options JSON object. Defaults stay in place for
 * any key that is missing, mistyped or holds an unrecognised value. Margin and spacing are in dp,
 * and the section converts them to pixels.
 */
package com.albelix.shopFront.modal;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayListStyle {
    
    /**
     * Not read from JSON; the section copies its own type here after construction.
     */
    public PlayListLayoutAdapterType type;
    /**
     * The section switches this to GRID for tag_strip_grid, which also turns on its two-item row
     * split.
     */
    public PlayListLayoutType layouType = PlayListLayoutType.HORIZONTAL;
    public PlayListLayoutSize size = PlayListLayoutSize.LARGE;
    public boolean imageCornerRadius = true;
    /**
     * Defaults to 0 when absent, which makes every image height derived from it 0 and non-grid
     * image widths 0.
     */
    public double imageAspectRatio;
    public int spacing = 10;
    public int margin = 20;
    public PlayListCaptionType captionType = PlayListCaptionType.NONE;
    public boolean playOnFocus = false;
    public ListStyle listLayout = ListStyle.RECTANGLE;

    public PlayListStyle() {

    }

    /**
     * String matches are case-sensitive. layoutType and size expect lower case, while listLayout
     * and captionType expect upper case, so "Grid" leaves the horizontal default.
     */
    public PlayListStyle(JSONObject jsonObject) {

        try {
            String layoutTypeString = jsonObject.getString("layoutType");
            if (layoutTypeString.equals("horizontal")) {
                this.layouType = PlayListLayoutType.HORIZONTAL;
            }
            else if (layoutTypeString.equals("vertical")) {
                this.layouType = PlayListLayoutType.VERTICAL;
            }
            else if (layoutTypeString.equals("pager")) {
                this.layouType = PlayListLayoutType.PAGER;
            }
            else if (layoutTypeString.equals("grid")) {
                this.layouType = PlayListLayoutType.GRID;
            }

        } catch (JSONException ignored) {
        }

        try {
            String sizeString = jsonObject.getString("size");
            if (sizeString.equals("small")) {
                this.size = PlayListLayoutSize.SMALL;
            }
            else if (sizeString.equals("medium")) {
                this.size = PlayListLayoutSize.MEDIUM;
            }
            else if (sizeString.equals("large")) {
                this.size = PlayListLayoutSize.LARGE;
            }

        } catch (JSONException ignored) {
        }

        try {
            String sizeString = jsonObject.getString("listLayout");
            if (sizeString.equals("RECTANGLE")) {
                this.listLayout = ListStyle.RECTANGLE;
            }
            else if (sizeString.equals("ROUND")) {
                this.listLayout = ListStyle.ROUND;
            }
            else if (sizeString.equals("SQUARE")) {
                this.listLayout = ListStyle.SQUARE;
            }

        } catch (JSONException ignored) {
        }


        try {
            this.imageCornerRadius = jsonObject.getBoolean("imageCornerRadius");
        } catch (JSONException ignored) {
        }

        try {
            this.imageAspectRatio = jsonObject.getDouble("imageAspectRatio");
        } catch (JSONException ignored) {
        }

        try {
            this.spacing = jsonObject.getInt("spacing");
        } catch (JSONException ignored) {
        }

        try {
            this.margin = jsonObject.getInt("margin");
        } catch (JSONException ignored) {
        }

        try {
            this.playOnFocus = jsonObject.getBoolean("playOnFocus");
        } catch (JSONException ignored) {
        }

        // Any captionType other than OVERLAY or INLINE keeps NONE.
        try {
            String captionTypeString = jsonObject.getString("captionType");
            if (captionTypeString.equals("OVERLAY")) {
                this.captionType = PlayListCaptionType.OVERLAY;
            }
            else if (captionTypeString.equals("INLINE")){
                this.captionType = PlayListCaptionType.INLINE;
            }

        } catch (JSONException ignored) {
        }
    }
}

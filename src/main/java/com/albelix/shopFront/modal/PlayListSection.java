/*
 * Parses one playlist section from JSON into its name, id, layout type, header, style and rows of
 * items, then sizes its header, cells and images in pixels for a given container. The constructor
 * reads type before options because the style copies the type and, for tag_strip_grid, is forced
 * into grid layout. The row split then reads that style. Every sizing method depends on style
 * being set and converts its dp margin and spacing with the screen density.
 */
package com.albelix.shopFront.modal;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.albelix.shopFront.modal.PlayListLayoutAdapterType.*;

public class PlayListSection {

    public String name;
    public String id;
    public PlayListLayoutAdapterType type;
    public PlayListHeader header;
    public PlayListStyle style;
    public boolean isHeaderSection = false;
    public ArrayList<PlayListRow> rows = new ArrayList<>();

    public boolean isLastRowInGridSection = false;

    public PlayListSection() {

    }

    /**
     * When withItems is false, rows stays empty. showEntireGrid stops grid sections from being
     * split into rows of two.
     */
    public PlayListSection(JSONObject jsonObject, boolean withItems, boolean showEntireGrid) {

        try {
            this.name = jsonObject.getString("name");
        } catch (JSONException ignored) {
        }

        try {

            this.id = jsonObject.getString("id");
        } catch (JSONException ignored) {
        }

        try {
            // An unrecognised or missing type leaves type null, and the sizing methods then take
            // their last branches; for example, getCellWidth returns the whole container width.
            String typeString = jsonObject.getString("type");
            if (typeString.equals("livestream.strip.large")) {
                this.type = livestream_strip_large;
            }
            else if (typeString.equals("livestream.strip.medium")) {
                this.type = livestream_strip_medium;
            }

            else if (typeString.equals("video.strip.large")) {
                this.type = video_strip_large;
            }
            else if (typeString.equals("video.strip.medium")) {
                this.type = video_strip_medium;
            }
            else if (typeString.equals("video.strip.small")) {
                this.type = video_strip_small;
            }
            else if (typeString.equals("video.banner.large")) {
                this.type = video_banner_large;
            }
            else if (typeString.equals("video.grid.large")) {
                this.type = video_grid_large;
            }
            else if (typeString.equals("tag.strip.list.text")) {
                this.type = tag_strip_list_text;
            }

            else if (typeString.equals("tag.strip.grid")) {
                this.type = tag_strip_grid;
            }

            else if (typeString.equals("tag.strip.list.round")) {
                this.type = tag_strip_list_round;
            }

        } catch (JSONException ignored) {
        }


        try {

            JSONObject headerObject = jsonObject.getJSONObject("header");
            this.header = new PlayListHeader(headerObject);
        } catch (JSONException ignored) {
        }

        // Without an options object, style stays null, and every sizing method below reads it.
        try {

            JSONObject optionsObject = jsonObject.getJSONObject("options");
            this.style = new PlayListStyle(optionsObject);
            this.style.type = this.type;

            if (this.type == PlayListLayoutAdapterType.tag_strip_grid) {
                this.style.layouType = PlayListLayoutType.GRID;
            }
        } catch (JSONException ignored) {
        }

        if (withItems) {
            try
            {
                JSONArray itemsArray = jsonObject.getJSONArray("items");
                PlayListRow row = new PlayListRow();

                for (int i = 0, size = itemsArray.length(); i < size; i++)
                {
                    JSONObject itemObject = itemsArray.getJSONObject(i);

                    try
                    {
                        PlayListItem playListItem = new PlayListItem(itemObject);

                        row.items.add(playListItem);

                        // Grid sections close a row after every two items, so five items give rows
                        // of 2, 2 and 1. Other layouts, or showEntireGrid, keep every item in one
                        // row. If style is null, this check throws after the item was added; the
                        // catch logs it and the loop goes on, so all items still land in one row.
                        if (this.style.layouType == PlayListLayoutType.GRID && row.items.size() == 2 && !showEntireGrid)
                        {
                            this.rows.add(row);
                            row = new PlayListRow();
                        }
                    }
                    catch (NullPointerException e)
                    {
                        e.printStackTrace();
                    }
                }
                
                // Adds the trailing partial row. An empty items array adds no row at all.
                if (row.items.size() > 0) {
                    this.rows.add(row);
                }

            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * A non-object element throws out of the loop to the outer catch, so the list holds only the
     * items before it.
     */
    public static ArrayList<PlayListItem> playListFrom(JSONArray array)
    {
        ArrayList<PlayListItem> items = new ArrayList<>();

        try
        {
            for (int i = 0, size = array.length(); i < size; i++)
            {
                JSONObject filter = array.getJSONObject(i);

                try
                {
                    PlayListItem playListItem = PlayListItem.fromFilterResults(filter);

                    items.add(playListItem);
                }
                catch (NullPointerException e)
                {
                    e.printStackTrace();
                }
            }
        } catch (JSONException ignored) {
        }

        return items;
    }
    
    /**
     * Returns the container width minus the pixel margin on both sides. With a 20 dp margin at
     * density 2, a 1080 container gives 1000.
     */
    public int getHeaderWidth(int containerWidth, Context context)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        final int spacing = this.style.spacing;
        
        int width = containerWidth - getMargin(context) * 2;
        
        return width;
    }

    /**
     * With margin 40 px and spacing 20 px in a 1080 container: large strips get 1000; medium
     * strips (1080 − 60) × 0.7 = 714; grids (1080 − 100) × 0.5 = 490; small strips (1080 − 80) ×
     * 0.39 = 390; round tags (1080 − 160) / 3.5 = 262; any other type gets the full 1080.
     */
    public int getCellWidth(int containerWidth, Context context)
    {
        final float scale = context.getResources().getDisplayMetrics().density;
        final int spacing = (int) ((style.spacing  * scale));

        int margin = getMargin(context);
        int width = containerWidth;
        
        if (type == livestream_strip_large || type == video_strip_large)
        {
            width = containerWidth - (margin * 2);
        }
        else if (type == livestream_strip_medium || type == video_strip_medium)
        {
            width =  (int) ((containerWidth - (margin + spacing)) * 0.7d);
        }
        else if (type == video_grid_large || type == tag_strip_grid)
        {
            width =  (int) ((containerWidth - (margin * 2 + spacing)) * 0.50d);
        }
        else if (type == video_strip_small)
        {
            double size = 0.39;
            
            width =  (int) ((containerWidth - (margin + spacing + spacing)) * size);
        }
        else if (type == tag_strip_list_round)
        {
            double size = 3.5;

            width =  (int) ((containerWidth - margin * 4) / size);
        }
        
        return width;
    }

    /**
     * For both grid types, getImageWidth returns the cell width unchanged, so the height is
     * cellWidth × imageAspectRatio; for example, 490 × 0.5625 = 275.
     */
    public int getImageHeight(Context context, int cellWidth)
    {
        if (type == video_grid_large || type == tag_strip_grid)
        {
            cellWidth = getImageWidth(context, cellWidth);
           return (int) (cellWidth * style.imageAspectRatio);
        }
        else if (type == tag_strip_list_round)
        {
            // Round images are as tall as they are wide
            return cellWidth;
        }
        else
        {
            // For landscape images
            return (int) (cellWidth * style.imageAspectRatio);
        }
    }
    
    /**
     * Non-grid types scale the cell width by imageAspectRatio, while grid types use the whole cell
     * width.
     */
    public int getImageWidth(Context context, int cellWidth)
    {
        if (type == video_grid_large || type == tag_strip_grid)
        {
            final float scale = context.getResources().getDisplayMetrics().density;
            final int spacing = this.style.spacing;
            final int margin = getMargin(context);
            
            return cellWidth;
        }
        else
        {
            return (int) (cellWidth * style.imageAspectRatio);
        }
    }

    /**
     * Truncates the dp margin to whole pixels, so 20 dp at density 2.75 gives 55 px.
     */
    public int getMargin(Context context)
    {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) ((style.margin * scale));
    }
    
    public int getSpacing(Context context)
    {
        final float scale = context.getResources().getDisplayMetrics().density;

        return (int) ((style.spacing * scale));
    }
}

/*
 * Lists the section layouts a playlist can use, each paired with the dotted type string found in
 * the JSON. Each layout maps to a relative cell width and a fixed cell height.
 */
package com.albelix.shopFront.modal;

public enum PlayListLayoutAdapterType
{
    livestream_strip_large("livestream.strip.large"),
    livestream_strip_medium("livestream.strip.medium"),

    video_strip_large("video.strip.large"),
    video_strip_medium("video.strip.medium"),
    video_strip_small("video.strip.small"),
    video_banner_large("video.banner.large"),
    video_grid_large("video.grid.large"),

    tag_strip_list_text("tag.strip.list.text"),
    tag_strip_grid("tag.strip.grid"),
    tag_strip_list_round("tag.strip.list.round");

    private final String value;

    PlayListLayoutAdapterType(String value) {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    /**
     * Compares this constant's string with each group's strings, so exactly one group matches.
     * video_strip_small and the two tag list types fall through to 0.38 of the available width.
     */
    public double getCellWidth()
    {
        if (value.equalsIgnoreCase(PlayListLayoutAdapterType.livestream_strip_large.getValue()) || value.equalsIgnoreCase(PlayListLayoutAdapterType.video_strip_large.getValue())) {
            return 0.87d;
        } else if (value.equalsIgnoreCase(PlayListLayoutAdapterType.livestream_strip_medium.getValue()) || value.equalsIgnoreCase(PlayListLayoutAdapterType.video_strip_medium.getValue())) {
            return 0.725;
        }
        else if (value.equalsIgnoreCase(PlayListLayoutAdapterType.video_banner_large.getValue()) || value.equalsIgnoreCase(PlayListLayoutAdapterType.video_grid_large.getValue()) || value.equalsIgnoreCase(PlayListLayoutAdapterType.tag_strip_grid.getValue()) ) {
            return 1d;
        }
        return 0.38;
    }

    /**
     * The large strips and the banner get 220 and the medium strips get 180. video_grid_large and
     * every small or tag type fall through to 150.
     */
    public int getCellHeight() {
        if (value.equalsIgnoreCase(PlayListLayoutAdapterType.livestream_strip_large.getValue()) || value.equalsIgnoreCase(PlayListLayoutAdapterType.video_strip_large.getValue())) {
            return 220;
        } else if (value.equalsIgnoreCase(PlayListLayoutAdapterType.livestream_strip_medium.getValue()) || value.equalsIgnoreCase(PlayListLayoutAdapterType.video_strip_medium.getValue())) {
            return 180;
        }
        else if (value.equalsIgnoreCase(PlayListLayoutAdapterType.video_banner_large.getValue())) {
            return 220;
        }
        return 150;
    }
}

/*
 * Lists the four article list layouts, each with a name, an icon drawable and the numeric id that
 * InfoListAdapter compares against its view type.
 */
package com.albelix.info;

import com.albelix.factorgym.R;

public enum InfoLayoutOptions {

    LIST_VIEW(0, "LIST_VIEW", R.drawable.ic_action_layout_list),
    GRID_VIEW(1, "GRID_VIEW", R.drawable.ic_action_layout_grid),
    CARD_VIEW(2, "CARD_VIEW", R.drawable.ic_action_layout_card),
    CARD_VIEW_OVERLAY(3, "CARD_VIEW_OVERLAY", R.drawable.ic_action_layout_card_overlay);

    int id;
    String name;
    int icon;

    InfoLayoutOptions(int id, String name, int icon) {
        this.id = id;
        this.name = name;
        this.icon = icon;
    }

}

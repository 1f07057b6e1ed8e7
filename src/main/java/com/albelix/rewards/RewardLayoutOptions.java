package com.albelix.rewards;

/**
 * The two lists of the rewards screen; the id is the adapter's view type.
 */
public enum RewardLayoutOptions {
    GRID_VIEW(0),
    LIST_VIEW(1);

    int id;

    RewardLayoutOptions(int id) {
        this.id = id;
    }
}

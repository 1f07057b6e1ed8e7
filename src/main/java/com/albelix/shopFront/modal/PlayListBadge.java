package com.albelix.shopFront.modal;

import org.json.JSONObject;

/** The badge of a playlist item; nothing shows it yet. */
public class PlayListBadge
{
    public PlayListBadge(JSONObject jsonObject) {

    }
}

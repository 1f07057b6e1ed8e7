package com.albelix.modal;

import org.json.JSONObject;

/** The tag that the legacy host's deep-link lookup returns: the shop front's TagInfo. */
public class TagInfo extends com.albelix.shopFront.modal.TagInfo
{
    public TagInfo(JSONObject jsonObject) {
        super(jsonObject);
    }
}

package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * The video of an event; kept only when the app supports it.
 */
@Parcel
public class VideoContent {
    boolean support;

    public VideoContent() {
    }

    public VideoContent(JSONObject json) {
        support = json.optBoolean("support");
    }

    public boolean isSupport() {
        return support;
    }
}

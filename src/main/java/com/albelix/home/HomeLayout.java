/*
 * Reads a tile screen's background image, image mode, colour and visible content height from one
 * JSON object, each key optional with a fallback.
 */
package com.albelix.home;

import com.albelix.myfitapplib.model.JSONReadable;
import com.albelix.myfitapplib.model.JSONTools;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Layout attributes of a tile screen: background colour and image and the height of its content.
 */
public class HomeLayout implements JSONReadable {
    private String bgImageUrl;
    private String bgImageMode;
    private int bgColor;
    private float visibleContentHeight;

    public HomeLayout(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        // isNull is true for a missing key as well as an explicit null, so both leave no image
        // URL.
        bgImageUrl = jsonObject.isNull("bgImageUrl") ? null : jsonObject.optString("bgImageUrl");
        // Falls back to "aspectFill" when the key is absent.
        bgImageMode = jsonObject.optString("bgImageMode", "aspectFill");
        // The colour string is turned into an int by convertColor, with "#FFFFFF" used when the
        // key is absent.
        bgColor = JSONTools.convertColor(jsonObject.optString("bgColor", "#FFFFFF"));
        // Zero when absent.
        visibleContentHeight = (float) jsonObject.optDouble("visibleContentHeight", 0);
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public String getBgImageMode() {
        return bgImageMode;
    }

    public int getBgColor() {
        return bgColor;
    }

    public float getVisibleContentHeight() {
        return visibleContentHeight;
    }
}

/*
 * Reads one tile from JSON: the frame and id keys are required, while colour, corner radius,
 * visibility, image, label and linked module are optional. A tile can be selected only when a
 * module object was present.
 */
package com.albelix.home;

import com.albelix.module.Module;
import com.albelix.myfitapplib.model.JSONReadable;
import com.albelix.myfitapplib.model.JSONTools;
import com.albelix.myfitapplib.model.Label;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One tile of a tile screen, laid out by the server in pixels for the requested view size: its
 * frame, colour, image, label and the module it opens.
 */
public class HomeTile implements JSONReadable {
    public long id;
    public boolean visible = true;
    public int x, y, cornerRadius;
    private int width, height;
    public int bgColor;
    public String imageUrl;
    public Label label;
    private Module linkedModule;

    public HomeTile(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        // getLong and getInt throw JSONException for a missing or non-numeric value, so a tile
        // without id or frame fails to read at all.
        id = jsonObject.getLong("id");
        x = jsonObject.getInt("x");
        y = jsonObject.getInt("y");
        width = jsonObject.getInt("width");
        height = jsonObject.getInt("height");
        cornerRadius = jsonObject.optInt("cornerRadius", 0);
        visible = jsonObject.optBoolean("visible", true);
        // Without bgColor, the string "#00000000" is passed to convertColor.
        bgColor = JSONTools.convertColor(jsonObject.optString("bgColor", "#00000000"));
        imageUrl = jsonObject.isNull("imageUrl") ? null : jsonObject.optString("imageUrl");
        // The label reads from the tile's own object and exists only when lblText is present;
        // otherwise label stays null.
        if (jsonObject.has("lblText")) {
            label = new Label(jsonObject);
        }
        // A module that is absent or not a JSON object leaves linkedModule null.
        JSONObject moduleObject = jsonObject.optJSONObject("module");
        if (moduleObject != null) {
            linkedModule = Module.getModule(moduleObject);
        }
    }

    public long getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Module getLinkedModule() {
        return linkedModule;
    }

    /**
     * True only when the JSON gave a module object and Module.getModule returned a non-null module
     * for it.
     */
    public boolean isSelectable() {
        return linkedModule != null;
    }
}

/*
 * Parses the shop front module. readIO runs the base Module parsing, then reads the shop front id
 * and the discovery switch.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Video shop front module.
 */
@Parcel
public class ShopFrontModule extends Module {
    String shopFrontId;
    boolean discoveryEnabled;

    public ShopFrontModule() {
    }

    public ShopFrontModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        shopFrontId = jsonObject.isNull("shopFrontId") ? null : jsonObject.optString("shopFrontId");
        // A missing discovery key gives false. shopFrontId is null when its key is missing or JSON
        // null.
        discoveryEnabled = jsonObject.optBoolean("discoveryEnabled", false);
    }

    public String getShopFrontId() {
        return shopFrontId;
    }

    public boolean isDiscoveryEnabled() {
        return discoveryEnabled;
    }
}

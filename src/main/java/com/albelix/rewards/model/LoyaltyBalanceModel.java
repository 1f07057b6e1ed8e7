package com.albelix.rewards.model;

import org.json.JSONObject;

/**
 * The member's wallet in one loyalty program: points, their currency name and the card image.
 */
public class LoyaltyBalanceModel {
    public String programId;
    public int value;
    public String imageUrl;
    private String currency;

    public LoyaltyBalanceModel(JSONObject json) {
        programId = json.optString("programId", null);
        value = json.optInt("value");
        imageUrl = json.optString("imageUrl", null);
        currency = json.optString("currency", "");
    }

    public String currency() {
        return currency;
    }
}

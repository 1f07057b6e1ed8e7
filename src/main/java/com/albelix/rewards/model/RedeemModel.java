package com.albelix.rewards.model;

import org.json.JSONObject;

/**
 * The answer to a redeem; the detail screen only needs to know that it came.
 */
public class RedeemModel {

    public RedeemModel(JSONObject json) {
    }
}

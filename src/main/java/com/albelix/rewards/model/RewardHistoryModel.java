package com.albelix.rewards.model;

import com.albelix.utils.DateUtils;

import java.util.Date;

import org.json.JSONObject;

/**
 * One booking of the member's point history: an earned incentive or a redeemed reward.
 */
public class RewardHistoryModel {
    private String name;
    private String description;
    private String imageUrl;
    private Date date;
    private Outcome outcome;

    public RewardHistoryModel(JSONObject json) {
        name = json.optString("name", null);
        description = json.optString("description", null);
        imageUrl = json.optString("imageUrl", null);
        if (json.has("date")) {
            date = DateUtils.getDateFromISO8601String(json.optString("date"));
        }
        JSONObject outcomeJson = json.optJSONObject("outcome");
        outcome = outcomeJson == null ? null : new Outcome(outcomeJson);
    }

    public String getName() {
        return name;
    }

    public String getHistoryTimeToDisplay() {
        return date == null ? null : DateUtils.getLocalDateTimeString(date);
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Outcome getOutcome() {
        return outcome;
    }
}

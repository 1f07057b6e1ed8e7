package com.albelix.rewards.model;

import org.json.JSONObject;

/**
 * A way to earn points in the program, with the points it earns and how often.
 */
public class IncentivesModel {
    private String name;
    private String description;
    private String imageUrl;
    private Outcome outcome;

    public IncentivesModel(JSONObject json) {
        name = json.optString("name", null);
        description = json.optString("description", null);
        imageUrl = json.optString("imageUrl", null);
        JSONObject outcomeJson = json.optJSONObject("outcome");
        outcome = outcomeJson == null ? null : new Outcome(outcomeJson);
    }

    public String getName() {
        return name;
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

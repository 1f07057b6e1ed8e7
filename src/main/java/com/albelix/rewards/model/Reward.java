package com.albelix.rewards.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A reward of the program's list: the same record as the reward detail, passed to the detail screen
 * under RewardDetailModel.PARCEL_KEY.
 */
@Parcel(Parcel.Serialization.FIELD)
public class Reward extends RewardDetailModel {

    public Reward() {
    }

    public Reward(JSONObject json) {
        super(json);
    }
}

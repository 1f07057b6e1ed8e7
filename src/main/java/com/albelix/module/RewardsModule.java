/*
 * Parses the rewards module. readIO runs the base Module parsing, then reads the program id, which
 * is null when the key is missing or JSON null.
 */
package com.albelix.module;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Rewards (loyalty points) module.
 */
@Parcel
public class RewardsModule extends Module {
    String programId;

    public RewardsModule() {
    }

    public RewardsModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        programId = jsonObject.isNull("programId") ? null : jsonObject.optString("programId");
    }

    public String getProgramId() {
        return programId;
    }
}

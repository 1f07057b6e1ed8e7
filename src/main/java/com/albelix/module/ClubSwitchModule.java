/*
 * Parses the club switch settings: the switch mode, an optional search term and an optional club
 * object. readIO calls the base Module parsing first, then fills these fields.
 */
package com.albelix.module;

import com.albelix.config.Club;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;
import org.parceler.Transient;

/**
 * Switches the club: by a club search, by the clubs the server finds for the user, or to one fixed club.
 */
@Parcel
public class ClubSwitchModule extends Module {
    @Transient
    public Club club;
    String searchTerm;
    ClubSwitchType clubSwitchType = ClubSwitchType.CLUB_SEARCH;

    public enum ClubSwitchType {
        CLUB_SEARCH,
        AUTO,
        FIXED
    }

    public ClubSwitchModule() {
    }

    public ClubSwitchModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        searchTerm = jsonObject.isNull("searchTerm") ? null : jsonObject.optString("searchTerm");
        try {
            // valueOf is case-sensitive and throws for unknown names. The empty catch keeps the
            // previous value, which is CLUB_SEARCH on a new object, so "auto" or "SEARCH" fall
            // back to it.
            clubSwitchType = ClubSwitchType.valueOf(jsonObject.optString("clubSwitchType", "CLUB_SEARCH"));
        } catch (IllegalArgumentException e) {
        }
        JSONObject clubObject = jsonObject.optJSONObject("club");
        // club is set only when an object is present. Otherwise it keeps its earlier value.
        if (clubObject != null) {
            club = new Club(clubObject);
        }
    }

    public ClubSwitchType getClubSwitchType() {
        return clubSwitchType;
    }

    public String getSearchTerm() {
        return searchTerm;
    }
}

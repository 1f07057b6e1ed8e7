/*
 * Holds one profile row read from JSON, each field falling back to null when its key is absent.
 * Only the three display texts have setters, so the header, primary and secondary lines can be
 * rewritten after parsing while the provider id, image and initials stay as received.
 */
package com.albelix.accounts;

import org.json.JSONObject;

/**
 * One row of the profile: a provider account (or the master identity) with the texts it shows.
 */
public class UserProfileAccount {
    private String providerId;
    private String header;
    private String primary;
    private String secondary;
    private String imageUrl;
    private String initials;

    /**
     * The empty constructor leaves every field null.
     */
    public UserProfileAccount() {
    }

    public UserProfileAccount(JSONObject jsonObject) {
        providerId = jsonObject.optString("providerId", null);
        header = jsonObject.optString("header", null);
        primary = jsonObject.optString("primary", null);
        secondary = jsonObject.optString("secondary", null);
        imageUrl = jsonObject.optString("imageUrl", null);
        initials = jsonObject.optString("initials", null);
    }

    public String getProviderId() {
        return providerId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getInitials() {
        return initials;
    }
}

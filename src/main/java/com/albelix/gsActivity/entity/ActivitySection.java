package com.albelix.gsActivity.entity;

/**
 * A group of the activity list: a site or an activity type ({@code id}, {@code n}), with its filter and expansion state.
 */
public abstract class ActivitySection {
    String id;
    String name;
    boolean hasActivities = false;
    public boolean canShow = false;
    public boolean isExpanded = false;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean hasActivities() {
        return hasActivities;
    }

    public void setHasActivities(boolean hasActivities) {
        this.hasActivities = hasActivities;
    }
}

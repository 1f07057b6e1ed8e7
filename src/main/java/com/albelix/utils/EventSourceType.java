package com.albelix.utils;

/** How the user came to a screen or an action. */
public enum EventSourceType {
    PUSH_MESSAGE(3),
    NATURAL(4),
    BEACON(5),
    CODE_SCAN(6),
    MIGRATION(7);

    public static final String PARCEL_KEY = "EventSourceType_PARCEL_KEY";

    private final int value;

    EventSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

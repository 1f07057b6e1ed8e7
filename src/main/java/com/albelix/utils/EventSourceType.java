package com.albelix.utils;

import org.parceler.Parcel;

/** How the user came to a screen or an action. Screens hand it on to each other as a parcel. */
@Parcel
public class EventSourceType {

    public static final String PARCEL_KEY = "EventSourceType_PARCEL_KEY";

    public static final EventSourceType PUSH_MESSAGE = new EventSourceType(3);
    public static final EventSourceType NATURAL = new EventSourceType(4);
    public static final EventSourceType BEACON = new EventSourceType(5);
    public static final EventSourceType CODE_SCAN = new EventSourceType(6);
    public static final EventSourceType MIGRATION = new EventSourceType(7);

    int value;

    public EventSourceType() {
    }

    EventSourceType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

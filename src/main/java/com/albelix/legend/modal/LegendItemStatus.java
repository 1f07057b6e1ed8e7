package com.albelix.legend.modal;

// The order matters: LegendScheduleItem.getBookingStatusBgResource selects by ordinal.
public enum LegendItemStatus {
    BOOKED,
    RESERVED,
    ON_WAITING,
    UNBOOKED,
    UNKNOWN,
    CANCELLED,
    ATTENDED,
    NOT_ATTENDED,
    SCHEDULE
}

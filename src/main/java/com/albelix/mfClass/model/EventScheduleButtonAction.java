package com.albelix.mfClass.model;

import org.parceler.Parcel;

/**
 * One step of a server-defined button (eligibility, API request, link, success action) and whether it is done.
 */
@Parcel
public class EventScheduleButtonAction {
    public MFEventScheduleButtons.EventScheduleButtonActionType type;
    public boolean isCompleted;
    public String result;

    public EventScheduleButtonAction() {
    }

    public EventScheduleButtonAction(MFEventScheduleButtons.EventScheduleButtonActionType type, boolean isCompleted, String result) {
        this.type = type;
        this.isCompleted = isCompleted;
        this.result = result;
    }
}

/*
 * Models one configurable event-schedule button, filled from a JSON object and then expanded into
 * an ordered list of steps. readIO copies each known key into a field on its own, so a missing or
 * mistyped key only leaves that field as it was. createActions builds the step list from the
 * parsed eligibility, button type and success action. getNextAction then hands out the first step
 * not yet completed. Parse first with readIO or the setters, then call createActions, then
 * getNextAction.
 */
package com.albelix.mfClass.model;

import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

@Parcel
public class MFEventScheduleButtons implements JSONReadable {
    /**
     * getValue returns the exact string matched against the JSON "type" key; matching is
     * case-sensitive, so "DeepLink" does not select DEEPLINK.
     */
    public enum EventScheduleButtonType {
        DEEPLINK("deepLink"),
        APPLINK("appLink"),
        APIREQUEST("apiRequest"),
        LIVESTREAM("livestream"),
        NONE("none");

        private final String value;
        private EventScheduleButtonType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
        /**
         * Linear scan comparing wire strings. Any unmatched input, including null since
         * equals(null) is false, yields NONE instead of throwing. Example: "apiRequest" gives
         * APIREQUEST, "api_request" gives NONE.
         */
        public static EventScheduleButtonType fromString(String value) {
            for (EventScheduleButtonType test : EventScheduleButtonType.values()) {
                if (test.getValue().equals(value)) {
                    return test;
                }
            }
            return EventScheduleButtonType.NONE;
        }
    }

    public enum EventScheduleButtonSuccessActionType {
        DEEPLINK("deepLink"),
        APPLINK("appLink"),
        CLOSE("close"),
        NONE("none");

        private final String value;
        private EventScheduleButtonSuccessActionType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
        public static EventScheduleButtonSuccessActionType fromString(String value) {
            for (EventScheduleButtonSuccessActionType test : EventScheduleButtonSuccessActionType.values()) {
                if (test.getValue().equals(value)) {
                    return test;
                }
            }
            return EventScheduleButtonSuccessActionType.NONE;
        }

    }

    /**
     * Kinds of step held in the action list; createActions adds them in the order eligibility,
     * main type, success action.
     */
    public enum EventScheduleButtonActionType {
        eligibility,
        apiRequest,
        successAction,
        deepLink,
        appLink,
        livestream,
        none
    }

    private String method;
    /**
     * Defaults to NONE so createActions' switch has a value when the JSON lacks a type;
     * setType(null) would make that switch throw NullPointerException.
     */
    private EventScheduleButtonType type = EventScheduleButtonType.NONE;
    private String title;
    private String url;
    private EventScheduleButtonEligibility eligibility;
    /**
     * Starts as NONE, not null, so createActions appends a successAction step even when the JSON
     * has no successAction object; only setOnSuccess(null) leaves it out.
     */
    private EventScheduleButtonSuccessActionType onSuccess = EventScheduleButtonSuccessActionType.NONE;
    public String bodyString;
    private String typeStr;
    public String buttonBgColor;
    public String buttonTextColor;
    public String buttonBorderColor;
    public String buttonName;
    public String alertTitle;
    public String alertMessage;
    public String eventName;
    private String userId;

    /**
     * readIO never writes this map, so its contents come only from callers.
     */
    public HashMap<String, Object> postParams = new HashMap<>();

    /**
     * Ordered steps built by createActions; progress is tracked through each entry's isCompleted
     * flag rather than by removing entries.
     */
    private ArrayList<EventScheduleButtonAction> actions = new ArrayList<>();

    /**
     * readIO catches its own per-key failures, so parsing an empty JSON object still constructs
     * the button, with all fields at their defaults.
     */
    public MFEventScheduleButtons(JSONObject json) throws IOException, JSONException {
        readIO(json);
    }

    /**
     * Leaves every field at its default; Parceler needs a no-argument constructor to recreate the
     * object.
     */
    public MFEventScheduleButtons() {

    }

    @Override
    public void readIO(JSONObject dictionary) throws IOException, JSONException {
        try {
            method = dictionary.getString("httpMethod");
        } catch (JSONException e) {
            e.printStackTrace();
        }


        try {
            buttonName = dictionary.getString("label");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            eventName = dictionary.getString("eventName");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The raw string is kept in typeStr next to the parsed enum; an unrecognised string
            // still overwrites type, with NONE.
            typeStr = dictionary.getString("type");
            if (typeStr != null) {
                type = EventScheduleButtonType.fromString(typeStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            title = dictionary.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            url = dictionary.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // The nested object must itself contain "type"; without it getString throws and
            // onSuccess keeps its earlier value.
            JSONObject successActionJson = dictionary.getJSONObject("successAction");
            if (successActionJson != null) {
                onSuccess = EventScheduleButtonSuccessActionType.fromString(successActionJson.getString("type"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            JSONObject eligibilityJSON = dictionary.getJSONObject("eligibility");
            if (eligibilityJSON != null) {
                eligibility = new EventScheduleButtonEligibility(eligibilityJSON);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // The three colours are read in order inside one try block, so a missing textColor
            // leaves bgColor and borderColor unread too, while a missing borderColor still keeps
            // the first two.
            JSONObject buttonStyle = dictionary.getJSONObject("style");
            if (buttonStyle != null) {
                buttonTextColor = buttonStyle.getString("textColor");
                buttonBgColor = buttonStyle.getString("bgColor");
                buttonBorderColor = buttonStyle.getString("borderColor");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The body is stored as serialized JSON text; a body given as a string or array throws
            // here and bodyString stays unchanged.
            JSONObject objBody = dictionary.getJSONObject("httpBody");
            bodyString = objBody.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Title and message have separate inner try blocks, so a confirmation with only one of
            // them still records that one.
            JSONObject alertMsg = dictionary.getJSONObject("confirmationMessage");
            if (alertMsg != null) {

                try {
                    alertTitle = alertMsg.getString("title");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    alertMessage = alertMsg.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Rebuilds the list from scratch, replacing earlier steps and their completion state, so
     * repeated calls do not duplicate steps. Example: eligibility present, type APIREQUEST,
     * onSuccess CLOSE give [eligibility, apiRequest, successAction]; no eligibility, type NONE,
     * onSuccess NONE give just [successAction].
     */
    public void createActions() {
        clearActions();

        if (eligibility != null) {
            EventScheduleButtonAction action = new EventScheduleButtonAction(EventScheduleButtonActionType.eligibility, false, null);
            actions.add(action);
        }
        // NONE has no case, so a button without a recognised type adds no main step.
        switch (type) {
            case APIREQUEST: {
                EventScheduleButtonAction action = new EventScheduleButtonAction(EventScheduleButtonActionType.apiRequest, false, null);
                actions.add(action);
            }
            break;
            case APPLINK: {
                EventScheduleButtonAction action = new EventScheduleButtonAction(EventScheduleButtonActionType.appLink, false, null);
                actions.add(action);
            }
            break;
            case DEEPLINK: {
                EventScheduleButtonAction action = new EventScheduleButtonAction(EventScheduleButtonActionType.deepLink, false, null);
                actions.add(action);
            }
            break;
            case LIVESTREAM: {
                EventScheduleButtonAction action = new EventScheduleButtonAction(EventScheduleButtonActionType.livestream, false, null);
                actions.add(action);
            }
            break;
        }
        if (onSuccess != null) {
            EventScheduleButtonAction action = new EventScheduleButtonAction(EventScheduleButtonActionType.successAction, false, null);
            actions.add(action);

        }
    }

    /**
     * Scans in list order, so steps come out in the order createActions added them; null means the
     * list is empty or every step is completed.
     */
    public EventScheduleButtonAction getNextAction() {
        EventScheduleButtonAction nextAction = null;
        for (EventScheduleButtonAction action : actions) {
            if (!action.isCompleted) {
                nextAction = action;
                break;
            }
        }

        return nextAction;
    }

    public void clearActions() {
        actions.clear();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getButtonTextColor() {
        return buttonTextColor;
    }

    public String getButtonBgColor() {
        return buttonBgColor;
    }

    public String getButtonBorderColor() {
        return buttonBorderColor;
    }

    public EventScheduleButtonType getType() {
        return type;
    }

    public EventScheduleButtonSuccessActionType getOnSuccess() {
        return onSuccess;
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect getNextAction.
     */
    public ArrayList<EventScheduleButtonAction> getActions() {
        return actions;
    }
    public EventScheduleButtonEligibility getEligibility() {
        return eligibility;
    }

    public void setType(EventScheduleButtonType type) {
        this.type = type;
    }

    /**
     * After this, clearActions empties the caller's list object itself, since it clears whatever
     * list the field holds.
     */
    public void setActions(ArrayList<EventScheduleButtonAction> actions) {
        this.actions = actions;
    }

    public void setButtonBgColor(String buttonBgColor) {
        this.buttonBgColor = buttonBgColor;
    }

    public void setButtonBorderColor(String buttonBorderColor) {
        this.buttonBorderColor = buttonBorderColor;
    }

    public void setButtonTextColor(String buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
    }

    public String getButtonName() {
        return buttonName;
    }

    public void setButtonName(String buttonName) {
        this.buttonName = buttonName;
    }

    public void setEligibility(EventScheduleButtonEligibility eligibility) {
        this.eligibility = eligibility;
    }

    public void setOnSuccess(EventScheduleButtonSuccessActionType onSuccess) {
        this.onSuccess = onSuccess;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

}

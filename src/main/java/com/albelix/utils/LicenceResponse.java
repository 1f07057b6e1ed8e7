/*
 * Built either empty, with nothing granted and grant type NONE, or from a JSON object whose
 * missing keys leave those defaults in place. The nested grantAction object supplies the action
 * type, URL and provider id, and the nested message object supplies the title and body that
 * hasMessageToPresent checks.
 */
package com.albelix.utils;

import org.json.JSONObject;

/** The licence server's answer: granted or not, the action that can grant it, and a message for the user. */
public class LicenceResponse {

    public enum GrantActionType {
        NONE, WEB, NATIVE, UPDATE_TOKEN, GET_LOCATION, OPEN_PAYWALL;

        /**
         * Matches the enum name without regard to case, so "web" gives WEB; an unknown, empty or
         * null type matches nothing and falls back to NONE.
         */
        static GrantActionType fromString(String type) {
            for (GrantActionType value : values()) {
                if (value.name().equalsIgnoreCase(type)) {
                    return value;
                }
            }
            return NONE;
        }
    }

    public String grantActionUrl;
    public String providerId;
    public String token;
    /**
     * True only when the licence is granted and the grantAction object names a known action type;
     * stays false when grantAction is absent.
     */
    public boolean haveSuccessAction = false;
    private boolean granted = false;
    private GrantActionType grantType = GrantActionType.NONE;
    private String msgTitle;
    private String msgBody;

    public LicenceResponse() {
    }

    public LicenceResponse(JSONObject json) {
        granted = json.optBoolean("granted", false);
        token = json.optString("token", null);
        JSONObject action = json.optJSONObject("grantAction");
        if (action != null) {
            // With no default given, a missing type reads as the empty string, which fromString
            // turns into NONE.
            grantType = GrantActionType.fromString(action.optString("type"));
            grantActionUrl = action.optString("url", null);
            providerId = action.optString("providerId", null);
            haveSuccessAction = granted && grantType != GrantActionType.NONE;
        }
        JSONObject message = json.optJSONObject("message");
        if (message != null) {
            msgTitle = message.optString("title", null);
            msgBody = message.optString("body", null);
        }
    }

    public boolean isGranted() {
        return granted;
    }

    public GrantActionType getGrantType() {
        return grantType;
    }

    public void setGrantType(GrantActionType grantType) {
        this.grantType = grantType;
    }

    public String getGrantActionUrl() {
        return grantActionUrl;
    }

    /**
     * True when either part arrived, so a title with no body still counts as a message.
     */
    public boolean hasMessageToPresent() {
        return msgTitle != null || msgBody != null;
    }

    public String getMsgTitle() {
        return msgTitle;
    }

    public String getMsgBody() {
        return msgBody;
    }
}

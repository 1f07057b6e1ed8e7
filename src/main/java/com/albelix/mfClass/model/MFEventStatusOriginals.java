package com.albelix.mfClass.model;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A changed detail of an event: the new text and the one it replaced ("null" when none).
 */
@Parcel
public class MFEventStatusOriginals {
    String msg;
    String previousMsg;

    public MFEventStatusOriginals() {
    }

    public MFEventStatusOriginals(JSONObject json) {
        msg = json.isNull("msg") ? null : json.optString("msg");
        previousMsg = json.optString("previousMsg", "null");
    }

    public String getMsg() {
        return msg;
    }

    public String getPreviousMsg() {
        return previousMsg;
    }
}

/*
 * Reads the success title and description of a cancel response into an ActivityCancel. With
 * optString, a missing key becomes an empty string.
 */
package com.albelix.gsActivity.serializer;

import com.albelix.gsActivity.entity.ActivityCancel;

import org.json.JSONObject;

public class ActivityCancelSerializer {

    public ActivityCancel jsonDeserialize(JSONObject json) {
        ActivityCancel cancel = new ActivityCancel();
        cancel.setSuccessTitle(json.optString("successTitle"));
        cancel.setSuccessDescription(json.optString("successDescription"));
        return cancel;
    }
}

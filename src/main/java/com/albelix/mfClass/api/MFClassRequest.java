/*
 * Fetches the events list and turns it into schedule items plus reservation meta data. Before
 * sending, a caller can set an event-type URL and the from-event-type flag. willSendRequest then
 * merges program, untilMidnightInDays and includeTypes from that URL into the body's data.filters.
 * On success each event is parsed on its own and unreadable ones are dropped, while a missing data
 * array becomes error 1004. Errors get default title and description from the inherited code
 * lookups before reaching the listener.
 */
package com.albelix.mfClass.api;

import android.net.Uri;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.mfClass.model.MFMetaItems;
import com.albelix.mfClass.model.MFScheduleItem;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class list: POST events with {"data": {"filters": {...}, "moduleId": n}}; answers
 * {"data": [event, ...], "meta": {"reservation": {...}}}. Opened from an event type, the filters
 * come from the event type's URL (program, untilMidnightInDays, includeTypes).
 */
public class MFClassRequest extends MFBookingRequest {
    /**
     * Filled by handleSuccessResponse in the server's order; events that fail to parse are left
     * out.
     */
    public ArrayList<MFScheduleItem> list = new ArrayList<>();
    public MFMetaItems itemData;
    /**
     * Only set in willSendRequest when the request comes from an event type; it is the filters
     * object that goes into the body.
     */
    public JSONObject filter;
    /**
     * These three hold the query parameter strings from setEventTypeUrl, or null when the URL
     * lacks that parameter.
     */
    public Object programId;
    public Object untilMidnight;
    public Object includeTypes;
    private String eventTypeUrl;
    private Boolean fromEventType = false;

    public MFClassRequest(SLApiClient.ResultListener<MFClassRequest> listener) {
        super(listener);
    }

    /**
     * Parses at once: a URL ending "?program=12&untilMidnightInDays=7" gives programId "12",
     * untilMidnight "7" and includeTypes null.
     */
    public void setEventTypeUrl(String eventTypeUrl) {
        this.eventTypeUrl = eventTypeUrl;
        Uri uri = Uri.parse(eventTypeUrl);
        programId = uri.getQueryParameter("program");
        untilMidnight = uri.getQueryParameter("untilMidnightInDays");
        includeTypes = uri.getQueryParameter("includeTypes");
    }

    /**
     * Filters are merged only when this flag is true and an event-type URL was set; either one
     * alone changes nothing.
     */
    public void setFromEventType(Boolean fromEventType) {
        this.fromEventType = fromEventType;
    }

    @Override
    public String getPath() {
        return "events";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        httpMethodName = "POST";
        if (fromEventType && eventTypeUrl != null) {
            try {
                // Reuses any data object already in bodyParams, so keys set earlier stay and only
                // filters is changed.
                JSONObject data = bodyParams.optJSONObject("data");
                if (data == null) {
                    data = new JSONObject();
                }
                // Keeps any filters already present; only the three event-type keys are
                // overwritten.
                filter = data.optJSONObject("filters") == null ? new JSONObject() : data.getJSONObject("filters");
                // With org.json, putting a null value removes the key, so a parameter missing from
                // the URL leaves no entry rather than a null.
                filter.put("program", programId);
                filter.put("untilMidnightInDays", untilMidnight);
                filter.put("includeTypes", includeTypes);
                data.put("filters", filter);
                // Puts data back so the merged filters are what is sent.
                addBodyParam("data", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleSuccessResponse(JSONObject json) {
        super.handleSuccessResponse(json);
        // The base handling may have recorded an error code; a non-zero code is reported as an
        // error and the body is not parsed.
        if (getError().getCode() != 0) {
            handleErrorResponse(getError());
            return;
        }
        try {
            // A missing or non-array "data" throws JSONException, which the outer catch turns into
            // error 1004.
            JSONArray events = json.getJSONArray("data");
            for (int i = 0; i < events.length(); i++) {
                // Each event has its own try, so one bad event drops only itself and not the whole
                // list.
                try {
                    list.add(new MFScheduleItem(events.getJSONObject(i)));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
            JSONObject meta = json.optJSONObject("meta");
            // A missing meta object is read as an empty one, so itemData is non-null after any
            // successful parse.
            itemData = new MFMetaItems(meta == null ? new JSONObject() : meta);
        } catch (JSONException | IOException e) {
            // 1004 has no case in the code lookups, so this error gets the unknown-error title and
            // message.
            getError().setCode(1004);
            handleErrorResponse(getError());
            return;
        }
        if (listener != null) {
            listener.onSuccessResponse(this, this);
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (listener != null) {
            // A title or description the server already supplied is kept; only missing ones are
            // filled from the code.
            if (!error.hasErrorTitle()) {
                error.setTitle(getErrorTitleFor(error.getCode()));
            }
            if (!error.hasErrorDescription()) {
                error.setDescription(getErrorMessageFor(error.getCode()));
            }
            // With no listener the error is not reported anywhere.
            listener.onErrorResponse(this, error);
        }
    }
}

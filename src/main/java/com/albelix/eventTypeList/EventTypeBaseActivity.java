package com.albelix.eventTypeList;

import com.albelix.module.EventTypeModule;
import com.albelix.utils.BaseActivity;
import com.albelix.utils.KinesisEventLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the event type screens: their module and the event details of their log entries.
 */
public class EventTypeBaseActivity extends BaseActivity {

    protected EventTypeModule getMFModule() {
        return (EventTypeModule) getModule();
    }

    /**
     * Logs the event type (or, without one, the module's filters); with viewingEventsOfType the
     * filters of the class list it opened.
     */
    public void addDetail(Event event, KinesisEventLog eventLogger, Boolean viewingEventsOfType, JSONObject eventTypeFilters) {
        if (event != null) {
            Map<String, Object> itemDetail = new HashMap<>();
            itemDetail.put("id", event.getId());
            itemDetail.put("itemName", event.getName());
            eventLogger.addBodyParam("itemDetail", itemDetail);
        } else if (getMFModule() != null && getMFModule().getFilters() != null) {
            try {
                eventLogger.addBodyParam("filter", new JSONObject(getMFModule().getFilters()));
            } catch (JSONException ignored) {
            }
        }
        if (Boolean.TRUE.equals(viewingEventsOfType)) {
            eventLogger.addBodyParam("filter", eventTypeFilters);
            eventLogger.addBodyParam("source", "eventTypeModule");
        }
    }
}

/*
 * Both overloads build a POST ServerLogRequest carrying the event type and, when known, the module
 * id, then fire it at once. The first takes the source details and club id as separate arguments;
 * the second reads them from a SourceInfo.
 */
package com.albelix.utils;

import com.albelix.module.Module;

/** Sends the app's usage events (module opens, shares, scans, ...) to the host's event log. */
public class LogManager {

    public static final String SOURCE_ID_PARCEL_KEY = "SOURCE_ID_PARCEL_KEY";
    public static final String META1_PARCEL_KEY = "META1_PARCEL_KEY";
    public static final String META2_PARCEL_KEY = "META2_PARCEL_KEY";

    public static void logEvent(ServerLogRequest.EventType eventType, Module module, Integer clubId,
                                EventSourceType sourceType, String sourceId, String meta1, String meta2) {
        ServerLogRequest request = new ServerLogRequest(null);
        request.setRequestMethod(ServerLogRequest.HTTPMethod.POST);
        request.addParam("eventType", eventType.getValue());
        // The module id is sent only when both the module and its id are present.
        if (module != null && module.getId() != null) {
            request.addParam("moduleId", module.getId());
        }
        if (clubId != null) {
            request.addParam("eventClubId", clubId);
        }
        if (sourceType != null) {
            request.addParam("sourceType", sourceType.getValue());
        }
        // Unlike the module and club id, these three are added without a null check.
        request.addParam("sourceId", sourceId);
        request.addParam("meta1", meta1);
        request.addParam("meta2", meta2);
        request.fire();
    }

    public static void logEvent(SourceInfo sourceInfo, ServerLogRequest.EventType eventType, Module module) {
        ServerLogRequest request = new ServerLogRequest(null);
        request.setRequestMethod(ServerLogRequest.HTTPMethod.POST);
        request.addParam("eventType", eventType.getValue());
        if (module != null && module.getId() != null) {
            request.addParam("moduleId", module.getId());
        }
        if (sourceInfo != null) {
            // The stored source type is already the integer value, so no getValue call is needed;
            // the SourceInfo's club id is not sent.
            request.addParam("sourceType", sourceInfo.getSourceType());
            request.addParam("sourceId", sourceInfo.getSourceId());
            request.addParam("meta1", sourceInfo.getMeta1());
            request.addParam("meta2", sourceInfo.getMeta2());
        }
        request.fire();
    }
}

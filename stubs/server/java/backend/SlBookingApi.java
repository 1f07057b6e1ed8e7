// Part of the backend stand-in (see Backend): the serverless API's class booking part (events, reservations,
// attendance, event types). Seed: seed/mf.json; event times are days from today at a local time of the location.
// A member is the "userid" header the app sends; bookings are kept per member in memory. It also adds the tiles of
// the booking modules (MF, BL, courses, event types: seed/booking_modules.json) to the home screen.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SlBookingApi implements Backend.Api {

    private final JSONObject seed;
    /** The events by id, each with its type, place, times, places and buttons. */
    private final Map<String, JSONObject> events = new LinkedHashMap<>();
    /** The reservations: id, eventId, member, status (BOOKED or WAITLISTED), attended. */
    private final List<JSONObject> reservations = new ArrayList<>();
    private int lastReservationId = 0;

    public SlBookingApi(Backend backend) throws JSONException {
        seed = backend.seed("mf");
        backend.api(HomeApi.class).addTiles(backend.seed("booking_modules").getJSONArray("modules"));
        JSONArray list = seed.getJSONArray("events");
        for (int i = 0; i < list.length(); i++) {
            JSONObject event = new JSONObject(list.getJSONObject(i).toString());
            JSONObject location = seed.getJSONObject("locations").getJSONObject(event.getString("location"));
            ZoneId zone = ZoneId.of(location.getString("timeZone"));
            ZonedDateTime start = ZonedDateTime.of(LocalDate.now(zone).plusDays(event.getInt("day")),
                    LocalTime.parse(event.getString("time")), zone);
            event.put("id", "ev" + (i + 1));
            event.put("title", eventType(event.getString("type")).getString("name"));
            event.put("startInstant", start.toInstant().toString());
            event.put("endInstant", start.plusMinutes(event.getInt("duration")).toInstant().toString());
            events.put(event.getString("id"), event);
        }
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String[] path = call.segments();
        String member = call.header("userid");
        if (call.is("POST", "/events")) {
            JSONObject data = call.json().optJSONObject("data");
            data = data == null ? new JSONObject() : data;
            JSONObject licence = seed.getJSONObject("licences").optJSONObject(data.optString("moduleId"));
            if (licence != null) {
                return Reply.json(403, licence);
            }
            JSONArray found = new JSONArray();
            for (JSONObject event : events.values()) {
                if (matches(event, data.optJSONObject("filters"))) {
                    found.put(render(event, member));
                }
            }
            JSONObject meta = seed.getJSONObject("moduleMeta").optJSONObject(data.optString("moduleId"));
            return Reply.ok(new JSONObject().put("data", found).put("meta", meta == null ? seed.getJSONObject("meta") : meta));
        }
        if (call.is("POST", "/events/recordAttendance")) {
            JSONObject reservation = reservation(call.json().optString("eventId"), member);
            if (reservation == null) {
                return Reply.json(404, message("Not booked", "You have no booking for this class."));
            }
            if (reservation.getBoolean("attended")) {
                return Reply.json(406, message("Already recorded", "Your attendance for this class is already recorded."));
            }
            reservation.put("attended", true);
            return Reply.ok(render(events.get(reservation.getString("eventId")), member));
        }
        if (call.is("GET", "/events/[^/]+")) {
            JSONObject event = events.get(path[1]);
            return event == null ? Reply.json(404, message("Not found", "This class does not exist.")) : Reply.ok(render(event, member));
        }
        if (call.is("POST", "/events/[^/]+/reservations")) {
            return book(events.get(path[1]), member);
        }
        if (call.is("DELETE", "/user/[^/]+/reservations/[^/]+")) {
            return cancel(path[1], path[3]);
        }
        if (call.is("GET", "/user/[^/]+/reservations")) {
            return bookings(path[1], call.query.get("dateFrom"), call.query.get("dateTo"));
        }
        if (call.is("POST", "/eventTypes")) {
            return Reply.ok(new JSONObject().put("config", seed.getJSONObject("config")).put("data", seed.getJSONArray("eventTypes")));
        }
        if (call.is("GET", "/eventTypes/[^/]+")) {
            JSONObject type = eventType(path[1]);
            return type == null ? Reply.json(404, message("Not found", "This class type does not exist."))
                    : Reply.ok(new JSONObject().put("config", seed.getJSONObject("config")).put("data", type));
        }
        return null;
    }

    /** A list filter: from/until (start times), activityIds, locationIds, and an event type's program and day range. */
    private boolean matches(JSONObject event, JSONObject filters) throws JSONException {
        if (filters == null) {
            return true;
        }
        Instant start = Instant.parse(event.getString("startInstant"));
        if (!filters.optString("from").isEmpty() && start.isBefore(Instant.parse(filters.getString("from")))) {
            return false;
        }
        if (!filters.optString("until").isEmpty() && start.isAfter(Instant.parse(filters.getString("until")))) {
            return false;
        }
        if (!filters.optString("untilMidnightInDays").isEmpty()
                && start.isAfter(Instant.now().plus(filters.getLong("untilMidnightInDays"), ChronoUnit.DAYS))) {
            return false;
        }
        if (!filters.isNull("program") && !filters.optString("program").isEmpty() && !filters.getString("program").equals(event.getString("type"))) {
            return false;
        }
        return Call.inFilter(filters.optJSONArray("activityIds"), event.getString("type"))
                && Call.inFilter(filters.optJSONArray("locationIds"), event.getString("location"));
    }

    private Reply book(JSONObject event, String member) throws JSONException {
        if (event == null) {
            return Reply.json(404, message("Not found", "This class does not exist."));
        }
        if (member == null) {
            return Reply.json(401, message("Sign-in needed", "Please sign in to book."));
        }
        if (reservation(event.getString("id"), member) != null) {
            return Reply.json(400, message("Already booked", "You are already booked on this class."));
        }
        boolean full = available(event) <= 0;
        if (full && !event.optBoolean("waitList")) {
            return Reply.json(400, message("Class full", "There are no places left on this class."));
        }
        JSONObject reservation = new JSONObject().put("id", "r" + (++lastReservationId)).put("eventId", event.getString("id"))
                .put("member", member).put("status", full ? "WAITLISTED" : "BOOKED").put("attended", false);
        reservations.add(reservation);
        return Reply.ok(new JSONObject().put("eventDetails", render(event, member))
                .put("title", full ? "On the waiting list" : "Booked")
                .put("message", (full ? "You are on the waiting list for " : "You are booked on ") + event.getString("title") + "."));
    }

    private Reply cancel(String member, String reservationId) throws JSONException {
        for (JSONObject reservation : reservations) {
            if (reservation.getString("id").equals(reservationId) && reservation.getString("member").equals(member)) {
                reservations.remove(reservation);
                JSONObject event = events.get(reservation.getString("eventId"));
                return Reply.ok(new JSONObject().put("eventDetails", render(event, member)).put("title", "Booking cancelled")
                        .put("message", "Your booking for " + event.getString("title") + " is cancelled.").put("requestId", reservationId));
            }
        }
        return Reply.json(404, message("Not found", "This booking does not exist."));
    }

    private Reply bookings(String member, String from, String to) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject reservation : reservations) {
            JSONObject event = events.get(reservation.getString("eventId"));
            Instant start = Instant.parse(event.getString("startInstant"));
            if (reservation.getString("member").equals(member) && (from == null || !start.isBefore(Instant.parse(from)))
                    && (to == null || !start.isAfter(Instant.parse(to)))) {
                found.put(render(event, member));
            }
        }
        if (found.length() == 0) {
            return Reply.json(404, message("No bookings", "No bookings found.").put("code", "BookingsNotFound"));
        }
        return Reply.ok(new JSONObject().put("eventDetails", found).put("meta", seed.getJSONObject("meta")));
    }

    private JSONObject reservation(String eventId, String member) throws JSONException {
        for (JSONObject reservation : reservations) {
            if (reservation.getString("eventId").equals(eventId) && reservation.getString("member").equals(member)) {
                return reservation;
            }
        }
        return null;
    }

    private int booked(JSONObject event, String status) throws JSONException {
        int count = 0;
        for (JSONObject reservation : reservations) {
            if (reservation.getString("eventId").equals(event.getString("id")) && reservation.getString("status").equals(status)) {
                count++;
            }
        }
        return count;
    }

    private int available(JSONObject event) throws JSONException {
        return event.getInt("capacity") - event.getInt("attendees") - booked(event, "BOOKED");
    }

    private JSONObject eventType(String id) throws JSONException {
        JSONArray types = seed.getJSONArray("eventTypes");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("id").equals(id)) {
                return types.getJSONObject(i);
            }
        }
        return null;
    }

    /** The event as the app reads it, with the member's reservation and the actions open to them. */
    private JSONObject render(JSONObject event, String member) throws JSONException {
        String id = event.getString("id");
        JSONObject type = eventType(event.getString("type"));
        JSONObject reservation = member == null ? null : reservation(id, member);
        String status = reservation == null ? "AVAILABLE" : reservation.getString("status");
        boolean future = Instant.parse(event.getString("startInstant")).isAfter(Instant.now());
        JSONArray actions = new JSONArray();
        if (future) {
            actions.put(reservation == null ? "BOOK" : "CANCEL");
        }
        JSONArray buttons = event.optJSONArray("buttons");
        for (int i = 0; buttons != null && i < buttons.length(); i++) {
            actions.put(new JSONObject(buttons.getJSONObject(i).toString().replace("{eventId}", id)));
        }
        JSONObject details = new JSONObject().put("eventId", id).put("userStatus", status);
        if (reservation != null) {
            details.put("reservationId", reservation.getString("id")).put("attended", reservation.getBoolean("attended"));
        }
        int available = available(event);
        return new JSONObject().put("id", id).put("eventId", id)
                .put("start", event.getString("startInstant")).put("end", event.getString("endInstant"))
                .put("durationMinutes", event.getInt("duration"))
                .put("location", seed.getJSONObject("locations").getJSONObject(event.getString("location")))
                .put("subLocation", new JSONObject().put("id", 0).put("name", event.getString("room")))
                .put("provider", new JSONObject().put("id", 1).put("type", "MF"))
                .put("typeDetail", new JSONObject().put("id", type.getString("id")).put("name", type.getString("name"))
                        .put("description", event.optString("description", type.optString("longDescription").replaceAll("<[^>]+>", "")))
                        .put("isShowFavourite", type.optBoolean("showFavourite")))
                .put("leader", new JSONObject().put("name", event.getString("leader")))
                .put("level", new JSONObject().put("name", event.getString("level")))
                .put("isWaitListEnabled", event.optBoolean("waitList"))
                .put("showWaitListDetail", true)
                .put("detailNavigationAvailable", true)
                .put("userStatus", status)
                .put("reservation", new JSONObject().put("enabled", true).put("waitingListEnabled", event.optBoolean("waitList"))
                        .put("status", new JSONObject().put("status", status).put("msg", "").put("title", ""))
                        .put("reservationDetails", details)
                        .put("availability", new JSONObject().put("capacity", event.getInt("capacity"))
                                .put("attendees", event.getInt("capacity") - Math.max(available, 0))
                                .put("available", Math.max(available, 0))
                                .put("waitingList", booked(event, "WAITLISTED"))))
                .put("allowedActions", actions);
    }

    private static JSONObject message(String title, String message) throws JSONException {
        return new JSONObject().put("title", title).put("message", message);
    }
}

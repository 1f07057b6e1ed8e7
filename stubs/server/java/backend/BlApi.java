// Part of the backend stand-in (see Backend): the BL class booking service (sign-in, classes, book, cancel, the
// member's bookings). Seed: seed/bl.json. Calls carry the module's "apikey" header and, once signed in, the "token"
// this stand-in issued (it expires); bookings are kept per member in memory.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the class booking calls from classes built once from the seed and bookings kept in a
 * list. handle checks the API key, reads the call's parameters, serves sign-in, then works out the
 * member from the token; listing and reading classes work without one, while booking, cancelling
 * and listing bookings need it. book and cancel change the bookings list, and every class rendered
 * reads that list, so spaces, waiting-list counts and the member's status follow at once. Failed
 * sign-ins and failed booking actions still answer 200, with Success false and an error code.
 */
public class BlApi implements Backend.Api {
    /**
     * Dates always come out with milliseconds and a Z, e.g. 2024-05-01T09:00:00.000Z, whatever the
     * club's zone.
     */
    private static final DateTimeFormatter UTC = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneId.of("UTC"));

    private final JSONObject seed;
    /**
     * Keyed by the generated id ("7001", "7002", ...), in seed order, so the class list keeps the
     * seed's order.
     */
    private final Map<String, JSONObject> classes = new LinkedHashMap<>();
    /** The bookings: id, classId, member (UserId), status (Booked or BookedOnWaitingList). */
    public final List<JSONObject> bookings = new ArrayList<>();
    /**
     * Counts up with every successful book call and never goes back down, so a cancelled id is
     * never reused.
     */
    private int lastBookingId = 0;
    /** Seconds a token is valid; a test may shorten it to see the app renew an expired sign-in. */
    public long tokenSeconds = 3600;

    public BlApi(Backend backend) throws JSONException {
        seed = backend.seed("bl");
        JSONArray list = seed.getJSONArray("classes");
        for (int i = 0; i < list.length(); i++) {
            // The seed class is copied through its text, so the fields added below never change
            // the seed itself.
            JSONObject item = new JSONObject(list.getJSONObject(i).toString());
            JSONObject club = seed.getJSONObject("clubs").getJSONObject(item.getString("club"));
            ZoneId zone = ZoneId.of(club.getString("timeZone"));
            // Classes move with the calendar: "day" is an offset from today in the club's zone.
            // For example, day 1 at time "09:00" in a club set to Europe/London is tomorrow at
            // 09:00 London time, stored as a UTC instant.
            ZonedDateTime start = ZonedDateTime.of(LocalDate.now(zone).plusDays(item.getInt("day")), LocalTime.parse(item.getString("time")), zone);
            item.put("id", String.valueOf(7001 + i));
            item.put("start", start.toInstant().toString());
            item.put("end", start.plusMinutes(item.getInt("duration")).toInstant().toString());
            classes.put(item.getString("id"), item);
        }
    }

    @Override
    public Reply handle(Call call) throws Exception {
        // The key check comes first, so a call without the right apikey header fails even for
        // sign-in.
        if (!seed.getString("apiKey").equals(call.header("apikey"))) {
            return Reply.json(401, error("INVALID_API_KEY", "Not allowed", "This app may not use the booking service."));
        }
        // POST parameters come from the body's "data" object. Other methods, or a POST without
        // one, fall back to the query parameters.
        JSONObject data = "POST".equals(call.method) ? call.json().optJSONObject("data") : null;
        data = data == null ? new JSONObject(call.query) : data;
        if (call.is("POST", "/auth")) {
            return auth(data.optString("email"), data.optString("password"));
        }
        String token = call.header("token");
        // A call without a token is served as a guest. A token that fails the check is refused at
        // once, rather than treated as a guest.
        JSONObject claims = token == null ? null : Tokens.check(token);
        if (token != null && claims == null) {
            return Reply.json(401, error("INVALID_LOGIN", "Signed out", "Please sign in again."));
        }
        String member = claims == null ? null : claims.getString("userId");
        if (call.is("POST", "/classes")) {
            JSONArray found = new JSONArray();
            JSONObject filters = data.optJSONObject("filters");
            for (JSONObject item : classes.values()) {
                // A class is listed only while its start is after now, compared as ISO-8601 text.
                // Each filter lets everything through when it is missing or empty (see
                // Call.inFilter).
                if (item.getString("start").compareTo(Instant.now().toString()) > 0 && (filters == null
                        || Call.inFilter(filters.optJSONArray("activityIds"), item.getString("activityId"))
                        && Call.inFilter(filters.optJSONArray("locationIds"), item.getString("club")))) {
                    found.put(render(item, member));
                }
            }
            return Reply.ok(new JSONObject().put("Success", true).put("Sessions", found));
        }
        if (call.is("GET", "/classes/[^/]+")) {
            JSONObject item = classes.get(call.segments()[1]);
            return item == null ? Reply.json(404, error("NOT_FOUND", "Not found", "This class does not exist."))
                    : Reply.ok(new JSONObject().put("Success", true).put("data", render(item, member)));
        }
        // Guests may browse classes, but these three calls need a signed-in member.
        if (member == null && (call.is("POST", "/book") || call.is("POST", "/cancel") || call.is("GET", "/mybookings"))) {
            return Reply.json(401, error("INVALID_LOGIN", "Sign-in needed", "Please sign in to see and change your bookings."));
        }
        if (call.is("POST", "/book")) {
            return book(classes.get(data.optString("InstanceID")), member);
        }
        if (call.is("POST", "/cancel")) {
            // A booking is found only when both its id and its member match, so one member cannot
            // cancel another's booking. The loop returns right after the removal.
            for (JSONObject booking : bookings) {
                if (booking.getString("id").equals(data.optString("UserBookingId")) && booking.getString("member").equals(member)) {
                    bookings.remove(booking);
                    return Reply.ok(new JSONObject().put("Success", true).put("statusTitle", "Booking cancelled")
                            .put("statusMsg", "Your booking for " + classes.get(booking.getString("classId")).getString("name") + " is cancelled."));
                }
            }
            // An unknown booking answers 200 with Success false, like the other booking errors.
            return Reply.ok(error("NOT_FOUND", "Not found", "This booking does not exist."));
        }
        if (call.is("GET", "/mybookings")) {
            // With showHistory "1" only classes that have started are listed. Otherwise only
            // classes still to come are listed.
            boolean history = "1".equals(data.optString("showHistory"));
            JSONArray found = new JSONArray();
            for (JSONObject booking : bookings) {
                JSONObject item = classes.get(booking.getString("classId"));
                if (booking.getString("member").equals(member) && (item.getString("start").compareTo(Instant.now().toString()) < 0) == history) {
                    found.put(render(item, member));
                }
            }
            return Reply.ok(new JSONObject().put("Success", true).put("Sessions", found));
        }
        return null;
    }

    private Reply auth(String email, String password) throws JSONException {
        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            // The email is matched without regard to case. The password must match exactly.
            if (user.getString("email").equalsIgnoreCase(email) && user.getString("password").equals(password)) {
                JSONObject profile = new JSONObject(user.getJSONObject("profile").toString());
                // The token carries just the userId and lasts tokenSeconds. The profile is a copy,
                // so the seeded user never gains a Token field.
                profile.put("Token", Tokens.issue(new JSONObject().put("userId", profile.getString("UserId")), tokenSeconds));
                return Reply.ok(new JSONObject().put("Success", true).put("User", profile));
            }
        }
        return Reply.ok(error("INVALID_LOGIN", "Sign-in failed", "The email or password is not correct."));
    }

    private Reply book(JSONObject item, String member) throws JSONException {
        if (item == null) {
            return Reply.ok(error("NOT_FOUND", "Not found", "This class does not exist."));
        }
        // Each member can hold one booking per class, whether it is Booked or on the waiting list.
        if (booking(item, member) != null) {
            return Reply.ok(error("ALREADY_BOOKED", "Already booked", "You are already booked on this class."));
        }
        // Example: capacity 10, seeded booked 9 and one Booked entry leave 0 free, so the class is
        // full. It then takes the call on the waiting list only when its seed sets waitingList.
        boolean full = free(item) <= 0;
        if (full && !item.optBoolean("waitingList")) {
            return Reply.ok(error("CLASS_FULL", "Class full", "There are no places left on this class."));
        }
        // Ids run "b1", "b2" and so on.
        JSONObject booking = new JSONObject().put("id", "b" + (++lastBookingId)).put("classId", item.getString("id"))
                .put("member", member).put("status", full ? "BookedOnWaitingList" : "Booked");
        bookings.add(booking);
        return Reply.ok(new JSONObject().put("Success", true).put("BookingId", booking.getString("id"))
                .put("Status", booking.getString("status")).put("PaymentRequired", false)
                .put("statusTitle", full ? "On the waiting list" : "Booked")
                .put("statusMsg", (full ? "You are on the waiting list for " : "You are booked on ") + item.getString("name") + "."));
    }

    private JSONObject booking(JSONObject item, String member) throws JSONException {
        for (JSONObject booking : bookings) {
            if (booking.getString("classId").equals(item.getString("id")) && booking.getString("member").equals(member)) {
                return booking;
            }
        }
        return null;
    }

    private int free(JSONObject item) throws JSONException {
        // Places taken come from the seed's "booked" count plus the Booked entries. Waiting-list
        // entries take no place.
        return item.getInt("capacity") - item.getInt("booked") - count(item, "Booked");
    }

    /** How many bookings of the class have the given status. */
    private int count(JSONObject item, String status) throws JSONException {
        int count = 0;
        for (JSONObject booking : bookings) {
            if (booking.getString("classId").equals(item.getString("id")) && booking.getString("status").equals(status)) {
                count++;
            }
        }
        return count;
    }

    /** The class as the app reads it, with the member's booking. */
    private JSONObject render(JSONObject item, String member) throws JSONException {
        JSONObject club = seed.getJSONObject("clubs").getJSONObject(item.getString("club"));
        JSONObject booking = member == null ? null : booking(item, member);
        boolean future = item.getString("start").compareTo(Instant.now().toString()) > 0;
        // Booked maps to BOOKED, BookedOnWaitingList to WAITING, and no booking (or a guest) to
        // AVAILABLE.
        String status = booking == null ? "AVAILABLE" : booking.getString("status").equals("Booked") ? "BOOKED" : "WAITING";
        // NumberOfBookings is capacity minus the free places, floored at 0 free. Example: capacity
        // 10, booked 7 and one Booked entry leave 2 free, giving 8. Book and cancel are offered
        // only for classes still to come.
        JSONObject json = new JSONObject().put("InstanceID", item.getString("id")).put("TimeslotID", "t" + item.getString("id"))
                .put("ActivityName", item.getString("name")).put("ActivityID", item.getString("activityId"))
                .put("ActivityDescription", item.getString("description"))
                .put("StartTimeUTC", UTC.format(Instant.parse(item.getString("start"))))
                .put("EndTimeUTC", UTC.format(Instant.parse(item.getString("end"))))
                .put("Capacity", item.getInt("capacity")).put("NumberOfBookings", item.getInt("capacity") - Math.max(free(item), 0))
                .put("WaitingListEnabled", item.optBoolean("waitingList")).put("NumberOnWaitingList", count(item, "BookedOnWaitingList"))
                .put("ShowBook", future && booking == null).put("ShowCancel", future && booking != null).put("ShowPay", false)
                .put("UserBookingStatus", status).put("UserBookingStatusMsg", booking == null ? "" : booking.getString("status"))
                .put("PaymentRequired", false).put("StaffName", item.getString("staff"))
                .put("ClubName", club.getString("name")).put("ClubID", item.getString("club")).put("ClubTimezone", club.getString("timeZone"))
                .put("Price", item.getString("price"));
        // The booking id is present only when the member holds a booking. It is the id the cancel
        // call expects as UserBookingId.
        if (booking != null) {
            json.put("UserBookingId", booking.getString("id"));
        }
        return json;
    }

    /**
     * The error body the app reads: Success false with a code, a title and a description for the
     * member.
     */
    private static JSONObject error(String code, String title, String description) throws JSONException {
        return new JSONObject().put("Success", false).put("ErrorCode", code).put("ErrorTitle", title).put("ErrorDescription", description);
    }
}

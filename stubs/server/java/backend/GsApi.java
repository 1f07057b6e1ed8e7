// Part of the backend stand-in (see Backend): the GS booking provider under the prefix "gs" (and its calls to the
// app's host: GS settings, identity links, login and event logs). Members log in with
// user and password (headers or parameters) or a JWT it issues; it keeps class sessions, activities with bookable
// items and slots, the members' bookings with their waiting lists, cashless credit and loyalty points, top-ups, and
// a small payment page whose result page calls NativeBridge.paymentResult(status, title, message); SlApi answers the
// serverless partner/profile of its members from it. Seed: seed/gs.json.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GsApi implements Backend.Api {

    private static final String PAID = "BookedPaid";
    private static final String UNPAID = "BookedUnpaid";
    private static final String WAITING = "BookedWaitingList";

    private final JSONObject seed;
    private final long dayZero;
    /** Members by user name: id, pw, names, cashless, points, pointValue. */
    public final Map<String, JSONObject> members = new LinkedHashMap<>();
    /** Bookings in the order made: bookingRef, memberId, sessionId or activityId + bookableItemId, start, end, status. */
    public final List<JSONObject> bookings = new ArrayList<>();
    /** Payment pages opened and not yet answered, by id. */
    private final Map<String, JSONObject> payments = new LinkedHashMap<>();
    /** The host calls of the GS screens, in order: identity links, logins and GS event logs, each with its "path". */
    public final List<JSONObject> logs = new ArrayList<>();
    /** Life of the tokens it issues, in seconds. */
    public long tokenSeconds = 3600;
    private int nextRef = 1000;

    public GsApi(Backend backend) throws JSONException {
        seed = backend.seed("gs");
        dayZero = LocalDate.now(ZoneOffset.UTC).atStartOfDay().toEpochSecond(ZoneOffset.UTC);
        HomeApi home = backend.api(HomeApi.class);
        if (home != null) {
            home.setModTypeSettings(7, seed.getJSONObject("modTypeSettings"));
            home.addTiles(seed.getJSONArray("modules"));
        }
        JSONArray list = seed.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            members.put(list.getJSONObject(i).getString("user"), list.getJSONObject(i));
        }
    }

    @Override
    public Reply handle(Call call) throws Exception {
        if (call.is("GET", "/gsSettings/config")) {
            return Reply.ok(new JSONObject().put("data", new JSONObject().put("identityProviderId", seed.getInt("identityProviderId"))));
        }
        if (call.is("GET", "/endUserIdentity/create") || call.is("POST", "/AppLogin/log") || call.is("GET", "/events/gslog.php")) {
            logs.add(new JSONObject("GET".equals(call.method) ? new JSONObject(call.query).toString() : call.body).put("path", call.path));
            return Reply.ok(new JSONObject().put("success", true));
        }
        if (call.is("GET", "/payment")) {
            return paymentPage(call);
        }
        if (call.is("POST", "/payment/confirm")) {
            return confirmPayment(call.form());
        }
        if (!call.path.startsWith("/api/")) {
            return null;
        }
        if (!seed.getString("apiKey").equals(call.header("AuthenticationKey"))) {
            return error("INVALID_API_KEY", "Unknown application", "The application key is not valid.");
        }
        JSONObject params = "GET".equals(call.method) ? new JSONObject(call.query) : call.json();
        JSONObject member = member(call, params);
        boolean refused = member == null && hasCredentials(call, params);
        if (call.is("GET", "/api/validateLogin")) {
            if (member == null) {
                return error("INVALID_LOGIN", "Login failed", "Your username or password is not correct.");
            }
            return Reply.ok(doc("VALIDATE_LOGIN_RESPONSE").put("tokenValue", token(member))
                    .put("firstNames", member.getString("firstNames")).put("lastName", member.getString("lastName"))
                    .put("id", member.getString("id")));
        }
        if (call.is("GET", "/api/globalInfo")) {
            return Reply.ok(doc("GLOBAL_INFO_RESPONSE").put("globalInfo", seed.getJSONObject("globalInfo")));
        }
        if (refused) {
            return error("INVALID_LOGIN", "Please log in again", "Your login has expired or is not valid.");
        }
        if (call.is("GET", "/api/session")) {
            return sessions(params.optString("scopeIds"), member);
        }
        if (call.is("GET", "/api/activity/list")) {
            return activityList();
        }
        if (call.is("GET", "/api/activity/info")) {
            JSONObject activity = activity(params.optString("activityId"));
            return activity == null ? error("NOT_FOUND", "Activity not found", "This activity is no longer available.")
                    : Reply.ok(doc("ACTIVITY_INFO_RESPONSE").put("globalInfo", seed.getJSONObject("globalInfo"))
                    .put("activity", activityJson(activity)));
        }
        if (call.is("GET", "/api/activity/availability")) {
            return availability(params, member);
        }
        if (member == null) {
            return error("INVALID_LOGIN", "Not logged in", "Please log in first.");
        }
        if (call.is("GET", "/api/token")) {
            long validUntil = System.currentTimeMillis() / 1000 + tokenSeconds;
            return Reply.ok(doc("TOKEN_RESPONSE").put("jwtToken", token(member)).put("timeValidUntil", validUntil));
        }
        if (call.is("POST", "/api/Book")) {
            return bookSession(params, member);
        }
        if (call.is("POST", "/api/cancel")) {
            return cancel(params.optInt("bookingRef"), member);
        }
        if (call.is("GET", "/api/booking/list")) {
            JSONArray list = new JSONArray();
            for (JSONObject booking : bookings) {
                if (booking.getString("memberId").equals(member.getString("id"))) {
                    list.put(bookingJson(booking, member));
                }
            }
            return Reply.ok(doc("BOOKING_LIST_RESPONSE").put("bookings", list));
        }
        if (call.is("GET", "/api/GetProfile")) {
            return Reply.ok(doc("GETPROFILE_RESPONSE").put("payOption", payOption(member, member.getDouble("cashless"))));
        }
        if (call.is("GET", "/api/gettopups")) {
            JSONArray topUps = new JSONArray();
            for (int i = 0; i < seed.getJSONArray("topUps").length(); i++) {
                JSONObject topUp = seed.getJSONArray("topUps").getJSONObject(i);
                topUps.put(new JSONObject().put("id", topUp.getInt("id")).put("name", topUp.getString("name")));
            }
            return Reply.ok(doc("GETTOPUPS_RESPONSE").put("topUps", topUps));
        }
        if (call.is("POST", "/api/activity/price")) {
            JSONObject activity = activity(params.optString("activityId"));
            if (activity == null) {
                return error("NOT_FOUND", "Activity not found", "This activity is no longer available.");
            }
            return Reply.ok(doc("GET_PRICE_OK").put("price", activity.getString("price"))
                    .put("priceDescription", activity.optString("priceDesc")).put("payOption", payOption(member, price(activity.getString("price"))))
                    .put("addonOptions", activity.optJSONArray("addonOptions") == null ? new JSONArray() : activity.getJSONArray("addonOptions")));
        }
        if (call.is("POST", "/api/activity/book")) {
            return bookActivity(params, member);
        }
        return Reply.status(404, "nothing at " + call.path);
    }

    // ------------------------------------------------------------------ members

    private static boolean hasCredentials(Call call, JSONObject params) {
        return call.header("Authorisation") != null || call.header("user") != null || params.has("user");
    }

    /** The member the call authenticates: a valid token, or user and password as headers or parameters. */
    private JSONObject member(Call call, JSONObject params) throws JSONException {
        String auth = call.header("Authorisation");
        if (auth != null && auth.startsWith("Bearer ")) {
            JSONObject claims = Tokens.check(auth.substring(7));
            return claims == null ? null : members.get(claims.optString("user"));
        }
        String user = call.header("user") != null ? call.header("user") : params.optString("user", null);
        String pw = call.header("pw") != null ? call.header("pw") : params.optString("pw", null);
        JSONObject member = user == null ? null : members.get(user);
        return member != null && member.getString("pw").equals(pw) ? member : null;
    }

    /** The serverless API's partner profile of a member (partner/profile of the GS provider); null for another provider. */
    public Reply partnerProfile(JSONObject request) throws JSONException {
        if (!String.valueOf(seed.getInt("identityProviderId")).equals(request.optString("providerId"))) {
            return null;
        }
        JSONObject member = members.get(request.optString("username"));
        if (member == null || !member.getString("pw").equals(request.optString("password"))) {
            return Reply.json(403, SlApi.error("INVALID_LOGIN", "The partner refused the login"));
        }
        return Reply.ok(new JSONObject().put("username", member.getString("user")).put("firstName", member.getString("firstNames"))
                .put("lastName", member.getString("lastName")).put("memberNo", member.getString("id")));
    }

    private String token(JSONObject member) throws JSONException {
        return Tokens.issue(new JSONObject().put("user", member.getString("user")).put("sub", member.getString("id")), tokenSeconds);
    }

    /** What the member may pay with on an item of the given price: points, and cashless credit up to that price. */
    private static JSONObject payOption(JSONObject member, double price) throws JSONException {
        int points = member.getInt("points");
        double pointValue = member.getDouble("pointValue");
        return new JSONObject().put("spendablePoints", points).put("pointValue", pointValue)
                .put("totalValue", points / pointValue).put("cashlessValue", member.getDouble("cashless"))
                .put("spendableCashlessValue", Math.min(member.getDouble("cashless"), price)).put("currency", "GBP");
    }

    // ------------------------------------------------------------------ sessions

    private long start(JSONObject item) throws JSONException {
        return dayZero + item.getInt("startInDays") * 86400L + item.getInt("startHour") * 3600L;
    }

    private JSONObject session(String id) throws JSONException {
        JSONArray sessions = seed.getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            if (sessions.getJSONObject(i).getString("id").equals(id)) {
                return sessions.getJSONObject(i);
            }
        }
        return null;
    }

    private List<JSONObject> bookingsOf(String sessionId) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject booking : bookings) {
            if (sessionId.equals(booking.optString("sessionId"))) {
                list.add(booking);
            }
        }
        return list;
    }

    private int placesLeft(JSONObject session) throws JSONException {
        int taken = session.getInt("takenByOthers");
        for (JSONObject booking : bookingsOf(session.getString("id"))) {
            if (!WAITING.equals(booking.getString("status"))) {
                taken++;
            }
        }
        return Math.max(0, session.getInt("slotsTotal") - taken);
    }

    private JSONObject bookingOf(JSONObject member, String sessionId) throws JSONException {
        for (JSONObject booking : bookingsOf(sessionId)) {
            if (member != null && booking.getString("memberId").equals(member.getString("id"))) {
                return booking;
            }
        }
        return null;
    }

    private int waitListPos(JSONObject booking) throws JSONException {
        int pos = 0;
        for (JSONObject other : bookingsOf(booking.getString("sessionId"))) {
            if (WAITING.equals(other.getString("status"))) {
                pos++;
                if (other == booking) {
                    return pos;
                }
            }
        }
        return 0;
    }

    private int waitListCount(String sessionId) throws JSONException {
        int count = 0;
        for (JSONObject booking : bookingsOf(sessionId)) {
            count += WAITING.equals(booking.getString("status")) ? 1 : 0;
        }
        return count;
    }

    private Reply sessions(String scopeIds, JSONObject member) throws JSONException {
        List<String> scopes = new ArrayList<>();
        for (String scope : scopeIds.split(",")) {
            if (!scope.trim().isEmpty()) {
                scopes.add(scope.trim());
            }
        }
        JSONArray list = new JSONArray();
        JSONArray sessions = seed.getJSONArray("sessions");
        for (int i = 0; i < sessions.length(); i++) {
            JSONObject session = sessions.getJSONObject(i);
            if (!scopes.isEmpty() && !scopes.contains(session.getString("scopeId"))) {
                continue;
            }
            JSONObject site = seed.getJSONObject("sites").getJSONObject(session.getString("siteId"));
            JSONObject booking = bookingOf(member, session.getString("id"));
            int left = placesLeft(session);
            boolean waitList = session.getBoolean("waitListEnabled");
            String status = booking == null ? "Unbooked" : booking.getString("status");
            JSONObject json = new JSONObject().put("id", session.getString("id")).put("title", session.getString("title"))
                    .put("activityGroupID", session.getString("type")).put("description", session.getString("description"))
                    .put("resourceName", session.getString("resourceName")).put("type", session.getString("type"))
                    .put("siteName", site.getString("n")).put("siteId", site.getString("id"))
                    .put("siteTimezone", site.getInt("timezone")).put("startTimeUTC", start(session))
                    .put("endTimeUTC", start(session) + session.getInt("durationMinutes") * 60L)
                    .put("slotsTotal", session.getInt("slotsTotal")).put("slotsAvailable", left)
                    .put("myBookingStatus", status).put("statusText", statusText(status))
                    .put("reqPay", price(session.getString("cost")) > 0).put("cost", session.getString("cost"))
                    .put("showBook", booking == null && (left > 0 || waitList)).put("showCancel", booking != null)
                    .put("showPay", booking != null && UNPAID.equals(status));
            if (waitList) {
                json.put("waitListCount", waitListCount(session.getString("id")));
            }
            if (member != null) {
                json.put("payOption", payOption(member, booking != null ? booking.getDouble("total") : price(session.getString("cost"))));
            }
            if (booking != null) {
                json.put("myBookingRef", booking.getInt("bookingRef")).put("bookDetails", new JSONArray().put(bookDetails(booking)));
                if (WAITING.equals(status)) {
                    json.put("waitListPos", waitListPos(booking));
                }
            } else if (session.has("addonOptions")) {
                json.put("addonOptions", session.getJSONArray("addonOptions"));
            }
            list.put(json);
        }
        return Reply.ok(doc("SESSION_LIST_RESPONSE").put("globalInfo", seed.getJSONObject("globalInfo")).put("sessions", list));
    }

    private static String statusText(String status) {
        switch (status) {
            case PAID:
                return "Booked";
            case UNPAID:
                return "Booked, payment due";
            case WAITING:
                return "On the waiting list";
            default:
                return "Not booked";
        }
    }

    private Reply bookSession(JSONObject params, JSONObject member) throws JSONException {
        JSONObject session = session(params.optString("sessionId"));
        if (session == null) {
            return error("NOT_FOUND", "Class not found", "This class is no longer on the timetable.");
        }
        if (bookingOf(member, session.getString("id")) != null) {
            return error("ALREADY_BOOKED", "Already booked", "You have already booked this class.");
        }
        boolean full = placesLeft(session) == 0;
        if (full && !session.getBoolean("waitListEnabled")) {
            return error("SESSION_FULL", "Class full", "There are no places left in this class.");
        }
        JSONObject booking = newBooking(member, params, price(session.getString("cost")), session.optJSONArray("addonOptions"))
                .put("sessionId", session.getString("id")).put("start", start(session))
                .put("end", start(session) + session.getInt("durationMinutes") * 60L);
        if (full) {
            booking.put("status", WAITING);
        }
        bookings.add(booking);
        return Reply.ok(doc("BOOKING_SUCCESS").put("bookingRef", booking.getInt("bookingRef"))
                .put("status", full ? "BookedOnWaitingList" : "Booked")
                .put("paymentRequired", UNPAID.equals(booking.getString("status"))));
    }

    /** A booking of the member with its price: the member's place (if included) and the chosen add-ons. */
    private JSONObject newBooking(JSONObject member, JSONObject params, double price, JSONArray addonOptions) throws JSONException {
        boolean includeMe = params.optBoolean("includeMe", true);
        double total = includeMe ? price : 0;
        JSONArray addons = new JSONArray();
        JSONArray chosen = params.optJSONArray("addons");
        for (int i = 0; chosen != null && i < chosen.length(); i++) {
            JSONObject option = find(addonOptions, chosen.getJSONObject(i).getString("id"));
            int count = Math.min(chosen.getJSONObject(i).getInt("count"), option == null ? 0 : option.getInt("max"));
            if (count > 0) {
                addons.put(new JSONObject(option.toString()).put("count", count));
                total += count * option.getDouble("cost");
            }
        }
        return new JSONObject().put("bookingRef", nextRef++).put("memberId", member.getString("id"))
                .put("includeMe", includeMe).put("price", price).put("addons", addons).put("total", total)
                .put("paidCashless", 0.0).put("paidPoints", 0).put("status", total > 0 ? UNPAID : PAID);
    }

    private static JSONObject bookDetails(JSONObject booking) throws JSONException {
        return new JSONObject().put("keyBookeeIncluded", booking.getBoolean("includeMe"))
                .put("bookeeCost", money(booking.getDouble("price"))).put("totalPrice", String.format(Locale.US, "%.2f", booking.getDouble("total")))
                .put("addons", booking.getJSONArray("addons"));
    }

    private Reply cancel(int bookingRef, JSONObject member) throws JSONException {
        JSONObject booking = null;
        for (JSONObject candidate : bookings) {
            if (candidate.getInt("bookingRef") == bookingRef && candidate.getString("memberId").equals(member.getString("id"))) {
                booking = candidate;
            }
        }
        if (booking == null) {
            return error("NOT_FOUND", "Booking not found", "This booking does not exist or is already cancelled.");
        }
        if (booking.getLong("start") <= System.currentTimeMillis() / 1000) {
            return error("TOO_LATE", "Too late to cancel", "This booking has already started.");
        }
        bookings.remove(booking);
        member.put("cashless", member.getDouble("cashless") + booking.getDouble("paidCashless"));
        member.put("points", member.getInt("points") + booking.getInt("paidPoints"));
        if (booking.has("sessionId") && !WAITING.equals(booking.getString("status"))) {
            for (JSONObject waiting : bookingsOf(booking.getString("sessionId"))) {
                if (WAITING.equals(waiting.getString("status"))) {
                    waiting.put("status", waiting.getDouble("total") > 0 ? UNPAID : PAID);
                    break;
                }
            }
        }
        return Reply.ok(doc("CANCEL_SUCCESS"));
    }

    // ------------------------------------------------------------------ activities

    private JSONObject activity(String id) throws JSONException {
        JSONArray types = seed.getJSONArray("activityTypes");
        for (int i = 0; i < types.length(); i++) {
            JSONArray activities = types.getJSONObject(i).getJSONArray("activities");
            for (int j = 0; j < activities.length(); j++) {
                if (activities.getJSONObject(j).getString("id").equals(id)) {
                    return new JSONObject(activities.getJSONObject(j).toString()).put("typeId", types.getJSONObject(i).getString("id"))
                            .put("typeName", types.getJSONObject(i).getString("n"));
                }
            }
        }
        return null;
    }

    private JSONObject site(String id) throws JSONException {
        return seed.getJSONObject("sites").getJSONObject(id);
    }

    private JSONObject activityJson(JSONObject activity) throws JSONException {
        return new JSONObject().put("id", activity.getString("id")).put("n", activity.getString("n"))
                .put("activityGroupID", activity.getString("typeId")).put("price", activity.getString("price"))
                .put("d", activity.getInt("d")).put("priceDesc", activity.optString("priceDesc"))
                .put("wc", activity.optString("wc")).put("imgUrl", "")
                .put("allowMultiDayView", activity.optBoolean("allowMultiDayView"))
                .put("type", new JSONObject().put("id", activity.getString("typeId")).put("n", activity.getString("typeName")))
                .put("site", site(activity.getString("siteId"))).put("bookableItems", activity.getJSONArray("bookableItems"));
    }

    private Reply activityList() throws JSONException {
        JSONArray types = new JSONArray();
        JSONArray seedTypes = seed.getJSONArray("activityTypes");
        for (int i = 0; i < seedTypes.length(); i++) {
            JSONObject type = seedTypes.getJSONObject(i);
            Map<String, JSONArray> bySite = new LinkedHashMap<>();
            JSONArray activities = type.getJSONArray("activities");
            for (int j = 0; j < activities.length(); j++) {
                String siteId = activities.getJSONObject(j).getString("siteId");
                bySite.computeIfAbsent(siteId, key -> new JSONArray()).put(activityJson(activity(activities.getJSONObject(j).getString("id"))));
            }
            JSONArray sites = new JSONArray();
            for (Map.Entry<String, JSONArray> entry : bySite.entrySet()) {
                sites.put(new JSONObject(site(entry.getKey()).toString()).put("acts", entry.getValue()));
            }
            types.put(new JSONObject().put("id", type.getString("id")).put("n", type.getString("n")).put("sites", sites));
        }
        return Reply.ok(doc("ACTIVITY_LIST_RESPONSE").put("globalInfo", seed.getJSONObject("globalInfo")).put("types", types));
    }

    private JSONObject slotBooking(String activityId, String itemId, long start) throws JSONException {
        for (JSONObject booking : bookings) {
            if (activityId.equals(booking.optString("activityId")) && itemId.equals(booking.optString("bookableItemId"))
                    && booking.getLong("start") == start) {
                return booking;
            }
        }
        return null;
    }

    /** The slots of each bookable item from fromUTC to toUTC, within the days the seed opens for booking. */
    private Reply availability(JSONObject params, JSONObject member) throws JSONException {
        JSONObject activity = activity(params.optString("activityId"));
        if (activity == null) {
            return error("NOT_FOUND", "Activity not found", "This activity is no longer available.");
        }
        long now = System.currentTimeMillis() / 1000;
        long horizon = dayZero + seed.getInt("availabilityDays") * 86400L;
        long from = Math.max(params.optLong("fromUTC", now), now);
        long to = Math.min(params.optLong("toUTC", from + 86400L), horizon);
        long offset = site(activity.getString("siteId")).getInt("timezone") * 60L;
        int minutes = activity.getInt("d");
        JSONArray items = new JSONArray();
        JSONArray seedItems = activity.getJSONArray("bookableItems");
        for (int i = 0; i < seedItems.length(); i++) {
            JSONObject item = seedItems.getJSONObject(i);
            JSONArray slots = new JSONArray();
            for (long day = dayZero; day < to; day += 86400L) {
                for (long start = day + activity.getInt("openHour") * 3600L - offset;
                     start + minutes * 60L <= day + activity.getInt("closeHour") * 3600L - offset; start += minutes * 60L) {
                    if (start < from || start >= to) {
                        continue;
                    }
                    JSONObject booking = slotBooking(activity.getString("id"), item.getString("id"), start);
                    int status = booking == null ? 1 : member != null && booking.getString("memberId").equals(member.getString("id")) ? 2 : 0;
                    slots.put(new JSONObject().put("s", status).put("sUTC", start).put("p", activity.getString("price"))
                            .put("pd", activity.optString("priceDesc")).put("rp", price(activity.getString("price")) > 0)
                            .put("slotsTotal", 1).put("slotsAvailable", booking == null ? 1 : 0));
                }
            }
            items.put(new JSONObject(item.toString()).put("slots", slots));
        }
        return Reply.ok(doc("AVAILABILITY_RESPONSE").put("bookableItems", items).put("isLastRecord", to >= horizon));
    }

    private Reply bookActivity(JSONObject params, JSONObject member) throws JSONException {
        JSONObject activity = activity(params.optString("activityId"));
        String itemId = params.optString("bookableItemId");
        long start = params.optLong("startTimeUTC");
        if (activity == null || find(activity.getJSONArray("bookableItems"), itemId) == null) {
            return error("NOT_FOUND", "Activity not found", "This activity is no longer available.");
        }
        if (start <= System.currentTimeMillis() / 1000 || slotBooking(activity.getString("id"), itemId, start) != null) {
            return error("SLOT_TAKEN", "Time not available", "Somebody has just booked this time. Please choose another.");
        }
        JSONObject booking = newBooking(member, params, price(activity.getString("price")), activity.optJSONArray("addonOptions"))
                .put("activityId", activity.getString("id")).put("bookableItemId", itemId)
                .put("start", start).put("end", start + activity.getInt("d") * 60L);
        bookings.add(booking);
        boolean pay = UNPAID.equals(booking.getString("status"));
        return Reply.ok(doc("ACTIVITY_BOOK_RESPONSE").put("bookingRef", booking.getInt("bookingRef")).put("paymentRequired", pay)
                .put("successTitle", pay ? "Almost done" : "Booked")
                .put("successDescription", pay ? "Please pay to confirm your booking." : activity.getString("n") + " is booked."));
    }

    // ------------------------------------------------------------------ bookings list

    private JSONObject bookingJson(JSONObject booking, JSONObject member) throws JSONException {
        JSONObject activity;
        JSONObject item;
        if (booking.has("sessionId")) {
            JSONObject session = session(booking.getString("sessionId"));
            item = new JSONObject().put("id", session.getString("id")).put("n", session.getString("resourceName"));
            activity = new JSONObject().put("id", session.getString("id")).put("n", session.getString("title"))
                    .put("category", "class").put("wc", session.getString("description"))
                    .put("site", site(session.getString("siteId")))
                    .put("type", new JSONObject().put("id", session.getString("type")).put("n", session.getString("type")))
                    .put("d", session.getInt("durationMinutes")).put("price", session.getString("cost"))
                    .put("slotsTotal", session.getInt("slotsTotal")).put("slotsAvailable", placesLeft(session));
        } else {
            activity = activityJson(activity(booking.getString("activityId"))).put("category", "activity")
                    .put("reservationId", String.valueOf(booking.getInt("bookingRef")));
            item = find(activity.getJSONArray("bookableItems"), booking.getString("bookableItemId"));
        }
        activity.put("bookableItems", new JSONArray().put(item));
        String status = booking.getString("status");
        JSONObject json = new JSONObject().put("bookingRef", booking.getInt("bookingRef"))
                .put("bookingId", booking.getInt("bookingRef")).put("activity", activity)
                .put("bookableItem", new JSONObject().put("id", item.getString("id")))
                .put("startTimeUTC", booking.getLong("start")).put("endTimeUTC", booking.getLong("end"))
                .put("status", status).put("statusDesc", statusText(status))
                .put("showCancel", booking.getLong("start") > System.currentTimeMillis() / 1000).put("showBook", false)
                .put("showPay", UNPAID.equals(status)).put("payOption", payOption(member, booking.getDouble("total")))
                .put("bookDetails", new JSONArray().put(bookDetails(booking)));
        if (booking.has("sessionId")) {
            json.put("waitListCount", waitListCount(booking.getString("sessionId")));
            json.put("waitListPos", WAITING.equals(status) ? waitListPos(booking) : 0);
        }
        return json;
    }

    // ------------------------------------------------------------------ payment page

    /** The payment page of a booking (bookingRef) or a top-up (topUpId), for the member its headers name. */
    private Reply paymentPage(Call call) throws JSONException {
        JSONObject params = new JSONObject(call.query);
        JSONObject member = member(call, params);
        if (member == null || !seed.getString("apiKey").equals(call.header("AuthenticationKey"))) {
            return Reply.html(resultPage("failed", "Payment not possible", "Please log in again."));
        }
        JSONObject payment = new JSONObject().put("id", "pay-" + (payments.size() + 1)).put("member", member.getString("user"));
        double amount;
        int topUpId = params.optInt("topUpId");
        if (topUpId > 0) {
            JSONObject topUp = find(seed.getJSONArray("topUps"), String.valueOf(topUpId));
            if (topUp == null) {
                return Reply.html(resultPage("failed", "Payment not possible", "This top-up is not offered."));
            }
            amount = topUp.getDouble("amount");
            payment.put("topUpId", topUpId);
        } else {
            JSONObject booking = null;
            for (JSONObject candidate : bookings) {
                if (candidate.getInt("bookingRef") == params.optInt("bookingRef") && UNPAID.equals(candidate.getString("status"))
                        && candidate.getString("memberId").equals(member.getString("id"))) {
                    booking = candidate;
                }
            }
            if (booking == null) {
                return Reply.html(resultPage("failed", "Payment not possible", "There is nothing to pay for this booking."));
            }
            int points = Math.min(params.optInt("usePoints"), member.getInt("points"));
            double fromPoints = Math.min(points / member.getDouble("pointValue"), booking.getDouble("total"));
            double cashless = Math.min(Math.min(params.optDouble("useCashless", 0), member.getDouble("cashless")),
                    booking.getDouble("total") - fromPoints);
            amount = booking.getDouble("total") - fromPoints - cashless;
            payment.put("bookingRef", booking.getInt("bookingRef")).put("points", (int) Math.round(fromPoints * member.getDouble("pointValue")))
                    .put("cashless", cashless);
        }
        payment.put("amount", amount);
        payments.put(payment.getString("id"), payment);
        return Reply.html("<html><body><h1>Payment</h1><p>To pay by card: " + money(amount) + "</p>"
                + "<form method=\"post\" action=\"payment/confirm\"><input type=\"hidden\" name=\"paymentId\" value=\""
                + payment.getString("id") + "\"><button name=\"action\" value=\"pay\">Pay</button>"
                + "<button name=\"action\" value=\"cancel\">Cancel</button></form></body></html>");
    }

    /** Pays (card, then cashless credit and points) or drops an open payment; the result page tells the app. */
    private Reply confirmPayment(Map<String, String> form) throws JSONException {
        JSONObject payment = payments.remove(form.get("paymentId"));
        if (payment == null) {
            return Reply.html(resultPage("failed", "Payment failed", "This payment has expired."));
        }
        if (!"pay".equals(form.get("action"))) {
            return Reply.html(resultPage("aborted", "Payment cancelled", "Nothing has been charged."));
        }
        JSONObject member = members.get(payment.getString("member"));
        if (payment.has("topUpId")) {
            member.put("cashless", member.getDouble("cashless") + payment.getDouble("amount"));
            return Reply.html(resultPage("success", "Credit added", money(payment.getDouble("amount")) + " has been added to your credit."));
        }
        for (JSONObject booking : bookings) {
            if (booking.getInt("bookingRef") == payment.getInt("bookingRef") && UNPAID.equals(booking.getString("status"))) {
                member.put("cashless", member.getDouble("cashless") - payment.getDouble("cashless"));
                member.put("points", member.getInt("points") - payment.getInt("points"));
                booking.put("status", PAID).put("paidCashless", payment.getDouble("cashless")).put("paidPoints", payment.getInt("points"));
                return Reply.html(resultPage("success", "Payment complete", "Your booking is paid."));
            }
        }
        return Reply.html(resultPage("failed", "Payment failed", "This booking can no longer be paid."));
    }

    private static String resultPage(String status, String title, String message) {
        return "<html><body><h1>" + title + "</h1><p>" + message + "</p><script>NativeBridge.paymentResult('" + status
                + "', '" + title + "', '" + message + "');</script></body></html>";
    }

    // ------------------------------------------------------------------ helpers

    private static JSONObject find(JSONArray array, String id) throws JSONException {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.getJSONObject(i).get("id").toString().equals(id)) {
                return array.getJSONObject(i);
            }
        }
        return null;
    }

    private static double price(String text) {
        return Double.parseDouble(text.replaceAll("[^0-9.]", ""));
    }

    private static String money(double value) {
        return String.format(Locale.UK, "£%.2f", value);
    }

    private static JSONObject doc(String docType) throws JSONException {
        return new JSONObject().put("apiVer", "1.0").put("responseDocType", docType);
    }

    private static Reply error(String code, String title, String description) throws JSONException {
        return Reply.ok(doc("ERROR_RESPONSE").put("errorCode", code).put("errorTitle", title).put("errorDescription", description));
    }
}

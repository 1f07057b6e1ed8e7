// Part of the backend stand-in (see Backend): the Legend booking provider under the prefix "legend" (OAuth token
// endpoint, class sessions, facility-use slots, reservations with waiting lists, the contact's order with vouchers,
// account credit and debts, stored cards, a card-capture page and a 3-D Secure page that return to the app), and
// the host's Legend share links under "host". Times of the seed are days and local times from today. Seed:
// seed/legend.json.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LegendApi implements Backend.Api {

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ").withZone(ZoneOffset.UTC);
    private static final DateTimeFormatter SLOT = DateTimeFormatter.ofPattern("yyyyMMddHHmm").withZone(ZoneOffset.UTC);
    private static final String SESSION = "ReservationForSession";
    private static final String SLOT_TYPE = "ReservationForFacilityUseSlot";

    private final Backend backend;
    private final JSONObject seed;
    private final Map<String, JSONObject> sites = new LinkedHashMap<>();
    private final Map<String, JSONObject> concepts = new LinkedHashMap<>();
    /** Class sessions by id, with their start as an Instant under "start". */
    public final Map<String, JSONObject> sessions = new LinkedHashMap<>();
    private final Map<String, JSONObject> facilityUses = new LinkedHashMap<>();
    /** Contacts by id: credentials, names, credit, debts, cards and vouchers. */
    public final Map<String, JSONObject> contacts = new LinkedHashMap<>();
    /** Reservations by id: contact, type, target (session or slot id), facility, status, order. */
    public final Map<String, JSONObject> reservations = new LinkedHashMap<>();
    /** Orders by id: contact, status (Draft, Completed), items, credit. */
    public final Map<String, JSONObject> orders = new LinkedHashMap<>();
    /** 3-D Secure pages and card-capture pages not yet answered, by token. */
    private final Map<String, JSONObject> pages = new LinkedHashMap<>();
    /** Life of the tokens it issues, in seconds. */
    public long tokenSeconds = 3600;
    private int next = 1;

    public LegendApi(Backend backend) throws JSONException {
        this.backend = backend;
        seed = backend.seed("legend");
        for (JSONObject site : list(seed.getJSONArray("sites"))) {
            sites.put(site.getString("identifier"), site);
        }
        for (JSONObject concept : list(seed.getJSONArray("concepts"))) {
            concepts.put(concept.getString("identifier"), concept);
        }
        for (JSONObject session : list(seed.getJSONArray("sessions"))) {
            session.put("start", start(session));
            sessions.put(session.getString("identifier"), session);
        }
        for (JSONObject use : list(seed.getJSONArray("facilityUses"))) {
            facilityUses.put(use.getString("identifier"), use);
        }
        for (JSONObject contact : list(seed.getJSONArray("contacts"))) {
            contacts.put(contact.getString("identifier"), contact);
            for (JSONObject debt : list(contact.getJSONArray("debts"))) {
                debt.put("date", ISO.format(Instant.now().plusSeconds(86400L * debt.getInt("day"))))
                        .put("priceCurrency", seed.getString("currency"));
            }
        }
        for (JSONObject reservation : list(seed.getJSONArray("reservations"))) {
            reservation.put("identifier", "R" + next++).put("type", SESSION);
            reservations.put(reservation.getString("identifier"), reservation);
        }
        HomeApi home = backend.api(HomeApi.class);
        if (home != null) {
            home.addTiles(seed.getJSONArray("modules"));
        }
    }

    /** The module JSON of the seed's tile of the given module type (28 classes, 29 my bookings, 30 favourites, 38 activities). */
    public JSONObject module(int type) throws JSONException {
        for (JSONObject module : list(seed.getJSONArray("modules"))) {
            if (module.getInt("type") == type) {
                return module;
            }
        }
        return null;
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String[] path = call.segments();
        if (call.path.startsWith("/legend/create")) {
            return shareLink(call);
        }
        if (call.is("GET", "/link/\\d+/[^/]+")) {
            return Reply.redirect("myfitapp://module/" + path[1] + "/" + path[2]);
        }
        if (call.is("POST", "/connect/token")) {
            return token(call.form());
        }
        if (call.is("GET", "/threeds/[^/]+")) {
            return threeDSecure(path[1]);
        }
        if (call.path.startsWith("/cardcapture/")) {
            return cardCapture(call, path[1]);
        }
        if (!call.path.matches("/(sessions|facility-uses|contacts|orders)(/.*)?")) {
            return null;
        }
        JSONObject claims = call.header("Authorization") == null ? null
                : Tokens.check(call.header("Authorization").replaceFirst("^Bearer ", ""));
        if (claims == null || !claims.has("scope")) {
            return error(401, "Unauthorized", "Not signed in", "The access token is missing or has expired.");
        }
        JSONObject contact = contacts.get(claims.optString("ContactIdentifier"));
        if (call.is("POST", "/sessions")) {
            return sessionList(call.json(), contact);
        }
        if (call.is("GET", "/sessions/[^/]+")) {
            JSONObject session = sessions.get(path[1]);
            return session == null ? notFound() : Reply.ok(sessionView(session, contact));
        }
        if (call.is("GET", "/facility-uses/activitylist")) {
            return activityList();
        }
        if (call.is("POST", "/facility-uses")) {
            return slotList(call.json(), contact);
        }
        if (call.is("GET", "/facility-uses/slots/[^/]+")) {
            JSONObject slot = slot(path[2]);
            return slot == null ? notFound() : Reply.ok(slotView(slot, contact));
        }
        if (contact == null) {
            return error(401, "Unauthorized", "Not signed in", "Please sign in to your account.");
        }
        if (call.is("POST", "/sessions/[^/]+/reservations")) {
            return bookFree(contact, sessions.get(path[1]));
        }
        if (call.is("POST", "/sessions/[^/]+/waitinglist/?")) {
            return joinWaitingList(contact, sessions.get(path[1]));
        }
        if (call.is("DELETE", "/sessions/[^/]+/waitinglist/[^/]+")) {
            JSONObject reservation = own(contact, path[3]);
            if (reservation == null || !"WaitingList".equals(reservation.getString("reservationStatus"))) {
                return notFound();
            }
            reservation.put("reservationStatus", "Cancelled");
            return Reply.ok(new JSONObject().put("identifier", reservation.getString("identifier")));
        }
        if (call.is("GET", "/contacts/current")) {
            JSONObject view = new JSONObject(contact.toString());
            for (String secret : new String[]{"password", "debts", "paymentMethods", "vouchers", "credit"}) {
                view.remove(secret);
            }
            return Reply.ok(view);
        }
        if (call.is("GET", "/contacts/current/reservations")) {
            return reservationList(contact, instant(call.query.get("startDateTime")), instant(call.query.get("endDateTime")));
        }
        if (call.is("GET", "/contacts/current/reservations/[^/]+")) {
            JSONObject reservation = own(contact, path[3]);
            return reservation == null ? notFound() : Reply.ok(reservationView(reservation, contact, true));
        }
        if (call.is("PATCH", "/contacts/current/reservations/[^/]+")) {
            return cancel(own(contact, path[3]), call.json());
        }
        if (call.is("GET", "/contacts/current/debts")) {
            JSONArray debts = new JSONArray();
            for (JSONObject debt : list(contact.getJSONArray("debts"))) {
                if (!debt.optBoolean("paid")) {
                    debts.put(debt);
                }
            }
            return Reply.ok(new JSONObject().put("data", debts));
        }
        if (call.is("GET", "/contacts/current/paymentmethods")) {
            return Reply.ok(new JSONObject().put("data", contact.getJSONArray("paymentMethods")));
        }
        if (call.is("DELETE", "/contacts/current/paymentmethods/[^/]+")) {
            JSONArray cards = contact.getJSONArray("paymentMethods");
            for (int i = 0; i < cards.length(); i++) {
                if (cards.getJSONObject(i).getString("identifier").equals(path[3])) {
                    cards.remove(i);
                    return Reply.ok(new JSONObject());
                }
            }
            return notFound();
        }
        if (call.is("POST", "/contacts/current/paymentmethodcapturelink")) {
            String token = "cc" + next++;
            pages.put(token, new JSONObject().put("contact", contact.getString("identifier"))
                    .put("returnUrl", call.json().getString("redirectUrl")));
            return Reply.ok(new JSONObject().put("redirectUrl", backend.url("legend") + "/cardcapture/" + token));
        }
        if (call.path.startsWith("/orders")) {
            return order(call, path, contact);
        }
        return null;
    }

    // ---- tokens and share links

    private Reply token(Map<String, String> form) throws JSONException {
        if (!seed.getString("clientId").equals(form.get("client_id")) || !seed.getString("clientSecret").equals(form.get("client_secret"))) {
            return Reply.json(401, new JSONObject().put("error", "invalid_client"));
        }
        String grant = form.containsKey("grant_type") ? form.get("grant_type") : form.get("Grant_Type");
        JSONObject claims = new JSONObject().put("scope", form.getOrDefault("scope", "api"));
        if ("password".equals(grant)) {
            JSONObject contact = null;
            for (JSONObject candidate : contacts.values()) {
                if (candidate.getString("username").equalsIgnoreCase(String.valueOf(form.get("username")))
                        && candidate.getString("password").equals(form.get("password"))) {
                    contact = candidate;
                }
            }
            if (contact == null) {
                return Reply.json(400, new JSONObject().put("error", "invalid_grant"));
            }
            claims.put("username", contact.getString("username")).put("ContactIdentifier", contact.getString("identifier"));
        } else if (!"client_credentials".equals(grant)) {
            return Reply.json(400, new JSONObject().put("error", "unsupported_grant_type"));
        }
        return Reply.ok(new JSONObject().put("access_token", Tokens.issue(claims, tokenSeconds))
                .put("token_type", "Bearer").put("expires_in", tokenSeconds));
    }

    /** createDeepLink, createActivitySlotDeepLink, createActivityDeepLink: a link to the module's item. */
    private Reply shareLink(Call call) throws JSONException {
        String item = call.query.get(call.path.contains("Slot") ? "slotId" : call.path.contains("Activity") ? "activityId" : "instanceId");
        String moduleId = call.query.get("moduleId");
        if (moduleId == null || item == null) {
            return Reply.json(400, HostApi.error("moduleId and the item are required"));
        }
        return Reply.ok(new JSONObject().put("appUrl", "myfitapp://module/" + moduleId + "/" + item)
                .put("url", backend.url("host") + "/link/" + moduleId + "/" + item));
    }

    // ---- classes

    private Reply sessionList(JSONObject filter, JSONObject contact) throws JSONException {
        Instant from = instant(filter.optString("dateFrom", null));
        Instant to = instant(filter.optString("dateEnd", null));
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject session : sessions.values()) {
            Instant start = (Instant) session.get("start");
            if ((from == null || !start.isBefore(from)) && (to == null || !start.isAfter(to))
                    && Call.inFilter(filter.optJSONArray("locationIds"), session.getString("location"))
                    && Call.inFilter(filter.optJSONArray("activityIds"), session.getString("activity"))) {
                found.add(session);
            }
        }
        found.sort((a, b) -> ((Instant) a.opt("start")).compareTo((Instant) b.opt("start")));
        int size = filter.optInt("pageSize", 100);
        int page = filter.optInt("pageNo", 1);
        JSONArray items = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
            items.put(sessionView(found.get(i), contact));
        }
        return Reply.ok(new JSONObject().put("totalRecords", found.size()).put("currentPage", page).put("items", items));
    }

    private JSONObject sessionView(JSONObject session, JSONObject contact) throws JSONException {
        int booked = session.optInt("booked") + count(session.getString("identifier"), "Booked", "Reserved", "Attended", "NotAttended");
        int waiting = session.optInt("waiting") + count(session.getString("identifier"), "WaitingList");
        int capacity = session.getInt("maximumAttendeeCapacity");
        int waitCapacity = session.optInt("maximumWaitingListCapacity");
        JSONObject view = new JSONObject().put("identifier", session.getString("identifier"))
                .put("name", session.getString("name")).put("description", session.optString("description"))
                .put("startDate", ISO.format((Instant) session.get("start"))).put("duration", session.getString("duration"))
                .put("location", sites.get(session.getString("location")))
                .put("activity", new JSONArray().put(concepts.get(session.getString("activity"))))
                .put("leader", session.optJSONArray("leader"))
                .put("offer", offer(session.optDouble("price", 0)))
                .put("maximumAttendeeCapacity", capacity).put("remainingAttendeeCapacity", Math.max(0, capacity - booked))
                .put("maximumWaitingListCapacity", waitCapacity).put("remainingWaitingListCapacity", Math.max(0, waitCapacity - waiting))
                .put("waitingListProcessMethod", session.optString("waitingListProcessMethod", "None"));
        boolean future = ((Instant) session.get("start")).isAfter(Instant.now());
        return withContact(view, live(contact, session.getString("identifier")), future && capacity > booked,
                future && waitCapacity > waiting);
    }

    /** Adds onBehalfOf and the actions the contact may take. */
    private JSONObject withContact(JSONObject view, JSONObject reservation, boolean canBook, boolean canWait) throws JSONException {
        JSONArray actions = new JSONArray();
        if (reservation != null) {
            String status = reservation.getString("reservationStatus");
            JSONObject onBehalfOf = new JSONObject().put("status", status).put("identifier", reservation.getString("identifier"))
                    .put("statusMessage", seed.getJSONObject("statusMessages").optString(status));
            if (reservation.has("order")) {
                onBehalfOf.put("activeOrderIdentifier", reservation.getString("order"));
            }
            view.put("onBehalfOf", onBehalfOf);
            if ("Booked".equals(status)) {
                actions.put("ShowCancelBooking");
            } else if ("WaitingList".equals(status)) {
                actions.put("ShowRemoveFromWaitingList");
            }
        } else if (canBook) {
            actions.put("ShowBook");
        } else if (canWait) {
            actions.put("ShowAddToWaitingList");
        }
        return view.put("potentialAction", actions);
    }

    private Reply bookFree(JSONObject contact, JSONObject session) throws JSONException {
        if (session == null) {
            return notFound();
        }
        JSONObject view = sessionView(session, contact);
        if (session.optDouble("price", 0) > 0) {
            return error(400, "PaymentRequired", "Payment needed", "This class has a price: add it to your basket to pay for it.");
        }
        if (!actions(view).contains("ShowBook")) {
            return error(409, "NotBookable", "Not bookable", "This class can't be booked any more.");
        }
        JSONObject reservation = reserve(contact, SESSION, session.getString("identifier"), "Booked", null);
        return Reply.ok(new JSONObject().put("identifier", reservation.getString("identifier")));
    }

    private Reply joinWaitingList(JSONObject contact, JSONObject session) throws JSONException {
        if (session == null) {
            return notFound();
        }
        if (!actions(sessionView(session, contact)).contains("ShowAddToWaitingList")) {
            return error(409, "WaitingListClosed", "Waiting list", "The waiting list of this class is not open to you.");
        }
        JSONObject reservation = reserve(contact, SESSION, session.getString("identifier"), "WaitingList", null);
        return Reply.ok(new JSONObject().put("identifier", reservation.getString("identifier")));
    }

    // ---- facility uses

    private Reply activityList() throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject use : facilityUses.values()) {
            JSONObject concept = new JSONObject(concepts.get(use.getString("activity")).toString());
            list.put(concept.put("locations", new JSONArray().put(sites.get(use.getString("location")))));
        }
        return Reply.ok(new JSONObject().put("concepts", list));
    }

    private Reply slotList(JSONObject filter, JSONObject contact) throws JSONException {
        Instant from = instant(filter.optString("dateFrom", Instant.now().toString()));
        Instant to = instant(filter.optString("dateEnd", from.plusSeconds(7 * 86400L).toString()));
        int size = filter.optInt("pageSize", 100);
        int page = filter.optInt("pageNo", 1);
        JSONArray items = new JSONArray();
        int total = 0;
        for (JSONObject use : facilityUses.values()) {
            if (!Call.inFilter(filter.optJSONArray("locationIds"), use.getString("location"))
                    || !Call.inFilter(filter.optJSONArray("activityIds"), use.getString("activity"))) {
                continue;
            }
            List<JSONObject> found = new ArrayList<>();
            ZoneId zone = ZoneId.of(sites.get(use.getString("location")).getString("timeZone"));
            for (LocalDate day = LocalDate.ofInstant(from, zone); !day.atStartOfDay(zone).toInstant().isAfter(to); day = day.plusDays(1)) {
                for (int i = 0; i < use.getJSONArray("times").length(); i++) {
                    Instant start = day.atTime(LocalTime.parse(use.getJSONArray("times").getString(i))).atZone(zone).toInstant();
                    if (!start.isBefore(from) && !start.isAfter(to) && start.isAfter(Instant.now())) {
                        found.add(slot(use.getString("identifier") + "-" + SLOT.format(start)));
                    }
                }
            }
            total += found.size();
            JSONArray slots = new JSONArray();
            for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
                slots.put(slotView(found.get(i), contact));
            }
            if (slots.length() > 0) {
                items.put(new JSONObject().put("activity", new JSONArray().put(concepts.get(use.getString("activity"))))
                        .put("location", sites.get(use.getString("location"))).put("slots", slots));
            }
        }
        return Reply.ok(new JSONObject().put("totalRecords", total).put("currentPage", page).put("items", items));
    }

    /** A slot by id ("<facility use>-<yyyyMMddHHmm UTC>"), or null. */
    private JSONObject slot(String id) throws JSONException {
        int dash = id.lastIndexOf('-');
        JSONObject use = dash < 0 ? null : facilityUses.get(id.substring(0, dash));
        if (use == null) {
            return null;
        }
        try {
            Instant start = java.time.LocalDateTime.parse(id.substring(dash + 1), DateTimeFormatter.ofPattern("yyyyMMddHHmm")).toInstant(ZoneOffset.UTC);
            return new JSONObject().put("identifier", id).put("use", use).put("start", start);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private JSONObject slotView(JSONObject slot, JSONObject contact) throws JSONException {
        JSONObject use = slot.getJSONObject("use");
        String id = slot.getString("identifier");
        int remaining = use.getInt("maximumUses") - count(id, "Booked", "Reserved");
        JSONArray facilities = new JSONArray();
        for (JSONObject facility : list(use.getJSONArray("facilities"))) {
            boolean taken = false;
            for (JSONObject reservation : reservations.values()) {
                taken |= id.equals(reservation.getString("target")) && facility.getString("identifier").equals(reservation.optString("facility"))
                        && !"Cancelled".equals(reservation.getString("reservationStatus"));
            }
            facilities.put(new JSONObject(facility.toString()).put("isAvailable", !taken));
        }
        JSONObject view = new JSONObject().put("identifier", id).put("startDate", ISO.format((Instant) slot.get("start")))
                .put("duration", use.getString("duration")).put("maximumUses", use.getInt("maximumUses"))
                .put("remainingUses", Math.max(0, remaining)).put("offer", offer(use.getDouble("price")))
                .put("activity", new JSONArray().put(concepts.get(use.getString("activity"))))
                .put("location", sites.get(use.getString("location")))
                .put("allowFacilitySelection", facilities.length() > 0).put("facilityAvailability", facilities);
        return withContact(view, live(contact, id), remaining > 0 && ((Instant) slot.get("start")).isAfter(Instant.now()), false);
    }

    // ---- reservations

    private Reply reservationList(JSONObject contact, Instant from, Instant to) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject reservation : reservations.values()) {
            if (reservation.getString("contact").equals(contact.getString("identifier"))) {
                Instant start = start(reservation);
                if (start != null && (from == null || !start.isBefore(from)) && (to == null || !start.isAfter(to))) {
                    data.put(reservationView(reservation, contact, false));
                }
            }
        }
        return Reply.ok(new JSONObject().put("data", data));
    }

    private JSONObject reservationView(JSONObject reservation, JSONObject contact, boolean withCancellation) throws JSONException {
        String target = reservation.getString("target");
        boolean session = SESSION.equals(reservation.getString("type"));
        JSONObject of = session ? sessionView(sessions.get(target), contact) : slotView(slot(target), contact);
        of.put("type", reservation.getString("type"));
        JSONObject view = new JSONObject().put("identifier", reservation.getString("identifier"))
                .put("reservationStatus", reservation.getString("reservationStatus"))
                .put("potentialAction", of.getJSONArray("potentialAction")).put("reservationFor", of);
        if (reservation.has("order")) {
            view.put("activeOrderIdentifier", reservation.getString("order"));
        }
        if (withCancellation) {
            // cancelling within the notice period costs a strike
            boolean late = start(reservation).isBefore(Instant.now().plusSeconds(3600L * seed.getInt("cancellationNoticeHours")));
            view.put("cancellationAction", new JSONObject().put("userMessage", seed.getString("lateCancellationMessage"))
                    .put("results", late ? new JSONArray().put(new JSONObject().put("type", "Strike")) : new JSONArray()));
        }
        return view;
    }

    private Reply cancel(JSONObject reservation, JSONObject change) throws JSONException {
        if (reservation == null) {
            return notFound();
        }
        if (!"Cancelled".equals(change.optString("reservationStatus")) || !"Booked".equals(reservation.getString("reservationStatus"))
                || !start(reservation).isAfter(Instant.now())) {
            return error(409, "NotCancellable", "Not cancelled", "This booking can't be cancelled.");
        }
        reservation.put("reservationStatus", "Cancelled");
        return Reply.ok(new JSONObject().put("identifier", reservation.getString("identifier")));
    }

    // ---- the order

    private Reply order(Call call, String[] path, JSONObject contact) throws JSONException {
        if (call.is("POST", "/orders")) {
            return Reply.ok(orderView(activeOrder(contact, true)));
        }
        if (call.is("GET", "/orders/active/orderitems/count")) {
            JSONObject order = activeOrder(contact, false);
            return order == null ? notFound()
                    : Reply.ok(new JSONObject().put("identifier", order.getString("identifier")).put("itemCount", order.getJSONArray("items").length()));
        }
        JSONObject order = orders.get(path[1]);
        if (order == null || !order.getString("contact").equals(contact.getString("identifier")) || !"Draft".equals(order.getString("orderStatus"))) {
            return notFound();
        }
        if (call.is("POST", "/orders/[^/]+/orderitems/(session|facility-use|billing-debt)")) {
            return addItem(contact, order, path[3], call.json());
        }
        JSONObject item = path.length > 3 ? item(order, path[3]) : null;
        if (call.is("DELETE", "/orders/[^/]+/orderitems/[^/]+")) {
            if (item == null) {
                return notFound();
            }
            if (item.has("reservation")) {
                reservations.get(item.getString("reservation")).put("reservationStatus", "Cancelled").remove("order");
            }
            order.getJSONArray("items").remove(index(order, item));
            return Reply.ok(new JSONObject());
        }
        if (call.is("POST", "/orders/[^/]+/orderitems/[^/]+/payments/vouchers")) {
            JSONObject voucher = voucher(contact, call.json().optString("identifier"));
            if (item == null || voucher == null || !"Session".equals(item.getString("type")) && !"FacilityUse".equals(item.getString("type"))) {
                return error(400, "VoucherNotValid", "Voucher not applied", "This voucher can't be used for this item.");
            }
            item.put("voucher", voucher.getString("identifier"));
            return Reply.ok(new JSONObject().put("identifier", voucher.getString("identifier")));
        }
        if (call.is("DELETE", "/orders/[^/]+/orderitems/[^/]+/payments/vouchers")) {
            if (item == null || !item.has("voucher")) {
                return notFound();
            }
            return Reply.ok(new JSONObject().put("identifier", item.remove("voucher")));
        }
        if (call.is("POST", "/orders/[^/]+/payments/creditnote")) {
            if (contact.getDouble("credit") <= 0) {
                return error(400, "NoCredit", "No credit", "You have no account credit.");
            }
            order.put("creditApplied", true);
            return Reply.ok(new JSONObject().put("identifier", order.getString("identifier")));
        }
        if (call.is("DELETE", "/orders/[^/]+/payments/creditnote")) {
            order.put("creditApplied", false);
            return Reply.ok(new JSONObject().put("identifier", order.getString("identifier")));
        }
        if (call.is("PATCH", "/orders/[^/]+")) {
            if (!"Active".equals(call.json().optString("orderStatus")) || due(order, contact) > 0.005) {
                return error(400, "PaymentRequired", "Payment needed", "The order has an amount to pay.");
            }
            complete(order, contact);
            return Reply.ok(new JSONObject().put("identifier", order.getString("identifier")));
        }
        if (call.is("POST", "/orders/[^/]+/payments/storedcard")) {
            Reply refused = checkCard(call.json(), order, contact);
            if (refused != null) {
                return refused;
            }
            complete(order, contact);
            return Reply.ok(new JSONObject().put("identifier", "P" + next++));
        }
        if (call.is("POST", "/orders/[^/]+/externalthreedspaymenturl")) {
            JSONObject request = call.json();
            Reply refused = checkCard(request, order, contact);
            if (refused != null) {
                return refused;
            }
            String token = "td" + next++;
            pages.put(token, new JSONObject().put("order", order.getString("identifier")).put("returnUrl", request.getString("returnUrl")));
            return Reply.ok(new JSONObject().put("redirectUrl", backend.url("legend") + "/threeds/" + token));
        }
        return null;
    }

    private Reply addItem(JSONObject contact, JSONObject order, String kind, JSONObject body) throws JSONException {
        JSONObject item = new JSONObject().put("identifier", "OI" + next++);
        if ("billing-debt".equals(kind)) {
            JSONObject debt = null;
            for (JSONObject candidate : list(contact.getJSONArray("debts"))) {
                if (candidate.getString("identifier").equals(body.optString("identifier")) && !candidate.optBoolean("paid")) {
                    debt = candidate;
                }
            }
            if (debt == null) {
                return notFound();
            }
            item.put("type", "BillingDebt").put("target", debt.getString("identifier")).put("name", debt.getString("description"))
                    .put("price", debt.getDouble("amount")).put("startDate", debt.getString("date"));
        } else {
            boolean session = "session".equals(kind);
            JSONObject request = body.optJSONObject(session ? "Session" : "slot");
            String target = request == null ? null : request.optString("identifier");
            JSONObject view = session ? (sessions.containsKey(target) ? sessionView(sessions.get(target), contact) : null)
                    : (slot(target) == null ? null : slotView(slot(target), contact));
            if (view == null) {
                return notFound();
            }
            if (!actions(view).contains("ShowBook")) {
                return error(409, "NotBookable", "Not bookable", "There is no free place left.");
            }
            String facility = session ? null : freeFacility(view, request.optJSONArray("facility"));
            JSONObject reservation = reserve(contact, session ? SESSION : SLOT_TYPE, target, "Reserved", order.getString("identifier"));
            if (facility != null) {
                reservation.put("facility", facility);
            }
            JSONObject offer = view.getJSONArray("offer").getJSONObject(0);
            item.put("type", session ? "Session" : "FacilityUse").put("target", target).put("reservation", reservation.getString("identifier"))
                    .put("name", session ? view.getString("name") : view.getJSONArray("activity").getJSONObject(0).getString("prefLabel"))
                    .put("price", offer.getDouble("price")).put("startDate", view.getString("startDate"));
        }
        order.getJSONArray("items").put(item);
        return Reply.ok(new JSONObject().put("identifier", item.getString("identifier")).put("orderedItem",
                new JSONObject().put("identifier", item.getString("target")).put("reservationIdentifier", item.optString("reservation", null))));
    }

    /** The facility asked for ([{"identifier":..}] or ["id"]) if free, else the first free one. */
    private String freeFacility(JSONObject view, JSONArray asked) throws JSONException {
        String wanted = null;
        if (asked != null && asked.length() > 0) {
            Object first = asked.get(0);
            wanted = first instanceof JSONObject ? ((JSONObject) first).optString("identifier") : String.valueOf(first);
        }
        String free = null;
        for (JSONObject facility : list(view.getJSONArray("facilityAvailability"))) {
            if (facility.getBoolean("isAvailable")) {
                if (facility.getString("identifier").equals(wanted)) {
                    return wanted;
                }
                free = free == null ? facility.getString("identifier") : free;
            }
        }
        return free;
    }

    private JSONObject orderView(JSONObject order) throws JSONException {
        JSONObject contact = contacts.get(order.getString("contact"));
        JSONArray items = new JSONArray();
        for (JSONObject item : list(order.getJSONArray("items"))) {
            JSONObject voucher = item.has("voucher") ? voucher(contact, item.getString("voucher")) : null;
            boolean booking = !"BillingDebt".equals(item.getString("type"));
            JSONArray vouchers = new JSONArray();
            for (JSONObject candidate : list(contact.getJSONArray("vouchers"))) {
                if (booking && candidate.getInt("remainingUses") > 0) {
                    vouchers.put(candidate);
                }
            }
            JSONArray payments = new JSONArray();
            if (voucher != null) {
                payments.put(new JSONObject().put("identifier", voucher.getString("identifier")).put("name", voucher.getString("name"))
                        .put("amount", item.getDouble("price") - price(item, contact)));
            }
            items.put(new JSONObject().put("identifier", item.getString("identifier")).put("type", item.getString("type"))
                    .put("price", price(item, contact)).put("originalPrice", item.getDouble("price"))
                    .put("priceCurrency", seed.getString("currency")).put("vouchers", vouchers).put("payments", payments)
                    .put("orderedItem", new JSONObject().put("identifier", item.getString("target"))
                            .put("reservationIdentifier", item.optString("reservation", null))
                            .put("name", item.getString("name")).put("startDate", item.getString("startDate"))));
        }
        JSONArray payments = new JSONArray();
        JSONArray available = new JSONArray();
        double credit = credit(order, contact);
        if (order.optBoolean("creditApplied")) {
            payments.put(new JSONObject().put("identifier", "creditnote").put("name", seed.getString("creditName")).put("amount", credit));
        } else if (contact.getDouble("credit") > 0) {
            available.put(new JSONObject().put("identifier", "creditnote").put("name", seed.getString("creditName"))
                    .put("useableValue", Math.min(contact.getDouble("credit"), total(order, contact))));
        }
        return new JSONObject().put("identifier", order.getString("identifier")).put("orderStatus", order.getString("orderStatus"))
                .put("priceCurrency", seed.getString("currency")).put("totalPrice", due(order, contact))
                .put("orderItems", items).put("payments", payments).put("paymentsAvailable", available);
    }

    private Reply checkCard(JSONObject request, JSONObject order, JSONObject contact) throws JSONException {
        boolean known = false;
        for (JSONObject card : list(contact.getJSONArray("paymentMethods"))) {
            known |= card.getString("identifier").equals(request.optString("identifier"));
        }
        // Here any 3 or 4 digit security code passes for a card the contact has on file, so only
        // an unknown card, a malformed code or a wrong amount is refused. A real card payment is
        // authorised by the card issuer, which can decline a card that is on file.
        if (!known || !request.optString("securityCode").matches("\\d{3,4}")) {
            return error(402, "PaymentDeclined", "Payment declined", "The card was declined. Check the card and its security code.");
        }
        if (Math.abs(request.optDouble("amount") - due(order, contact)) > 0.005) {
            return error(400, "AmountMismatch", "Payment failed", "The amount does not match the order.");
        }
        return null;
    }

    /** Confirms the order: places booked, debts and voucher uses settled, credit taken. */
    private void complete(JSONObject order, JSONObject contact) throws JSONException {
        contact.put("credit", contact.getDouble("credit") - credit(order, contact));
        for (JSONObject item : list(order.getJSONArray("items"))) {
            if (item.has("reservation")) {
                reservations.get(item.getString("reservation")).put("reservationStatus", "Booked").remove("order");
            }
            if ("BillingDebt".equals(item.getString("type"))) {
                for (JSONObject debt : list(contact.getJSONArray("debts"))) {
                    if (debt.getString("identifier").equals(item.getString("target"))) {
                        debt.put("paid", true);
                    }
                }
            }
            if (item.has("voucher")) {
                JSONObject voucher = voucher(contact, item.getString("voucher"));
                voucher.put("remainingUses", voucher.getInt("remainingUses") - 1);
            }
        }
        order.put("orderStatus", "Completed");
    }

    private Reply threeDSecure(String token) throws JSONException {
        // Opening this page completes the order and redirects with status=Success right away, with
        // no challenge. A real 3-D Secure flow has the card issuer authenticate the cardholder
        // before the payment goes through, and the payment can fail at that step.
        JSONObject page = pages.remove(token);
        if (page == null) {
            return Reply.status(404, "This payment page has expired.");
        }
        JSONObject order = orders.get(page.getString("order"));
        complete(order, contacts.get(order.getString("contact")));
        return Reply.redirect(page.getString("returnUrl") + "?status=Success&title=" + encode(seed.getString("paidTitle"))
                + "&message=" + encode(seed.getString("paidMessage")));
    }

    /** The card-capture page: a form; posting it stores the card and returns to the app. */
    private Reply cardCapture(Call call, String token) throws JSONException {
        JSONObject page = pages.get(token);
        if (page == null || !page.has("contact")) {
            return Reply.status(404, "This page has expired.");
        }
        if (call.method.equals("GET")) {
            return Reply.html("<html><body><form method=\"post\"><input name=\"name\" placeholder=\"Name on card\">"
                    + "<input name=\"number\" placeholder=\"Card number\"><button>Save card</button></form></body></html>");
        }
        Map<String, String> form = call.form();
        String number = String.valueOf(form.get("number")).replaceAll("\\s", "");
        if (!number.matches("\\d{12,19}")) {
            return Reply.html("<html><body>The card number is not valid.</body></html>");
        }
        pages.remove(token);
        contacts.get(page.getString("contact")).getJSONArray("paymentMethods").put(new JSONObject().put("identifier", "PM" + next++)
                .put("name", form.get("name")).put("accountNumber", number.substring(number.length() - 4)));
        return Reply.redirect(page.getString("returnUrl"));
    }

    // ---- helpers

    private JSONObject activeOrder(JSONObject contact, boolean create) throws JSONException {
        for (JSONObject order : orders.values()) {
            if (order.getString("contact").equals(contact.getString("identifier")) && "Draft".equals(order.getString("orderStatus"))) {
                return order;
            }
        }
        if (!create) {
            return null;
        }
        JSONObject order = new JSONObject().put("identifier", "O" + next++).put("contact", contact.getString("identifier"))
                .put("orderStatus", "Draft").put("items", new JSONArray());
        orders.put(order.getString("identifier"), order);
        return order;
    }

    private double price(JSONObject item, JSONObject contact) throws JSONException {
        JSONObject voucher = item.has("voucher") ? voucher(contact, item.getString("voucher")) : null;
        double price = item.getDouble("price");
        return voucher == null ? price : Math.round(price * (100 - voucher.getInt("percentOff"))) / 100.0;
    }

    private double total(JSONObject order, JSONObject contact) throws JSONException {
        double total = 0;
        for (JSONObject item : list(order.getJSONArray("items"))) {
            total += price(item, contact);
        }
        return total;
    }

    private double credit(JSONObject order, JSONObject contact) throws JSONException {
        return order.optBoolean("creditApplied") ? Math.min(contact.getDouble("credit"), total(order, contact)) : 0;
    }

    private double due(JSONObject order, JSONObject contact) throws JSONException {
        return Math.round((total(order, contact) - credit(order, contact)) * 100) / 100.0;
    }

    private JSONObject voucher(JSONObject contact, String id) throws JSONException {
        for (JSONObject voucher : list(contact.getJSONArray("vouchers"))) {
            if (voucher.getString("identifier").equals(id) && voucher.getInt("remainingUses") > 0) {
                return voucher;
            }
        }
        return null;
    }

    private JSONObject item(JSONObject order, String id) throws JSONException {
        for (JSONObject item : list(order.getJSONArray("items"))) {
            if (item.getString("identifier").equals(id)) {
                return item;
            }
        }
        return null;
    }

    private int index(JSONObject order, JSONObject item) throws JSONException {
        JSONArray items = order.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            if (items.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    private JSONObject reserve(JSONObject contact, String type, String target, String status, String order) throws JSONException {
        JSONObject reservation = new JSONObject().put("identifier", "R" + next++).put("contact", contact.getString("identifier"))
                .put("type", type).put("target", target).put("reservationStatus", status);
        if (order != null) {
            reservation.put("order", order);
        }
        reservations.put(reservation.getString("identifier"), reservation);
        return reservation;
    }

    /** The contact's reservation of the session or slot that still counts, or null. */
    private JSONObject live(JSONObject contact, String target) throws JSONException {
        if (contact == null) {
            return null;
        }
        for (JSONObject reservation : reservations.values()) {
            if (reservation.getString("contact").equals(contact.getString("identifier")) && target.equals(reservation.getString("target"))
                    && !"Cancelled".equals(reservation.getString("reservationStatus"))) {
                return reservation;
            }
        }
        return null;
    }

    private JSONObject own(JSONObject contact, String id) throws JSONException {
        JSONObject reservation = reservations.get(id);
        return reservation != null && reservation.getString("contact").equals(contact.getString("identifier")) ? reservation : null;
    }

    private int count(String target, String... statuses) throws JSONException {
        int count = 0;
        for (JSONObject reservation : reservations.values()) {
            if (target.equals(reservation.getString("target"))) {
                for (String status : statuses) {
                    count += status.equals(reservation.getString("reservationStatus")) ? 1 : 0;
                }
            }
        }
        return count;
    }

    private Instant start(JSONObject reservationOrSession) throws JSONException {
        if (reservationOrSession.has("day")) {
            ZoneId zone = ZoneId.of(sites.get(reservationOrSession.getString("location")).getString("timeZone"));
            return LocalDate.now(zone).plusDays(reservationOrSession.getInt("day"))
                    .atTime(LocalTime.parse(reservationOrSession.getString("time"))).atZone(zone).toInstant();
        }
        String target = reservationOrSession.getString("target");
        JSONObject slot = slot(target);
        return sessions.containsKey(target) ? (Instant) sessions.get(target).get("start") : slot == null ? null : (Instant) slot.get("start");
    }

    private JSONArray offer(double price) throws JSONException {
        return new JSONArray().put(new JSONObject().put("price", price).put("priceCurrency", seed.getString("currency")));
    }

    private static List<String> actions(JSONObject view) throws JSONException {
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < view.getJSONArray("potentialAction").length(); i++) {
            actions.add(view.getJSONArray("potentialAction").getString(i));
        }
        return actions;
    }

    /** "yyyy-MM-dd'T'HH:mm:ssZ" with "+0000" or "Z". */
    private static Instant instant(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        return text.endsWith("Z") ? Instant.parse(text) : ISO.parse(text, Instant::from);
    }

    private static List<JSONObject> list(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static String encode(String text) {
        return java.net.URLEncoder.encode(text, java.nio.charset.StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static Reply notFound() throws JSONException {
        return error(404, "NotFound", "Not found", "This item does not exist (any more).");
    }

    /** The provider's error body: code, title, userMessage, developerMessage, requestId. */
    static Reply error(int status, String code, String title, String message) throws JSONException {
        return Reply.json(status, new JSONObject().put("code", code).put("title", title).put("userMessage", message)
                .put("developerMessage", message).put("requestId", "local"));
    }
}

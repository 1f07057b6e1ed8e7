// Part of the backend stand-in (see Backend): the member portal (EasySolution: login answering the member's
// credential string, register and reset-password pages), the door access of the serverless API
// (particles/{id}/accessRequest, one-time code checked against the seeded door), the member card of the portal's
// members (partner/profile of the ES provider) and the staff cockpit (serverless
// cockpit/login, and the cockpit page /cockpit/page, which shows the login it was posted). Seed: seed/portal.json; its modules are added as home tiles.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public class PortalApi implements Backend.Api {

    private final Backend backend;
    private final JSONObject seed;
    /** How often each member card was fetched (SL partner/profile), by providerId. */
    public final java.util.Map<String, Integer> cardFetches = new java.util.HashMap<>();
    /** The staff usernames of every accepted cockpit login, in order. */
    public final List<String> staffLogins = new ArrayList<>();
    /** Every door opened, in order: {particleId, code}. */
    public final List<JSONObject> openedDoors = new ArrayList<>();

    public PortalApi(Backend backend) throws JSONException {
        this.backend = backend;
        seed = backend.seed("portal");
        backend.api(HomeApi.class).addTiles(seed.getJSONArray("modules"));
        backend.api(HomeApi.class).linkModules.add(seed.getJSONObject("doorModule"));
    }

    @Override
    public Reply handle(Call call) throws Exception {
        if (call.is("GET", "/auth")) {
            JSONObject member = find("esMembers", "username", call.query.get("uid"));
            if (member == null || !md5(member.getString("password")).equals(call.query.get("pwd"))) {
                return Reply.json(401, new JSONObject().put("error", "invalid logon"));
            }
            String credential = "gym/" + member.getString("gymId") + "/member/" + member.getString("memberId");
            return Reply.ok(new JSONObject().put("conStr",
                    Base64.getEncoder().encodeToString(credential.getBytes(StandardCharsets.UTF_8))));
        }
        if (call.is("GET", "/portal")) {
            String token = call.query.get("token");
            return Reply.html("<html><body><h1>Member portal</h1><p>" + (token == null ? "Not logged in"
                    : "Logged in as member " + new String(Base64.getDecoder().decode(token), StandardCharsets.UTF_8)) + "</p></body></html>");
        }
        if (call.is("GET", "/portal/(register|reset)")) {
            return Reply.html("<html><body><h1>" + (call.path.endsWith("register") ? "Register" : "Reset your password")
                    + "</h1><form method=\"post\"><input name=\"email\" type=\"email\"><button>Send</button></form></body></html>");
        }
        if (call.is("POST", "/portal/(register|reset)")) {
            return Reply.html("<html><body><p>We have sent an email to " + call.form().get("email") + ".</p></body></html>");
        }
        if (call.is("GET", "/EasySolution/getRegisterUrl")) {
            return Reply.ok(new JSONObject().put("data", new JSONObject().put("registerUrl", backend.url("es") + "/portal/register")));
        }
        if (call.is("GET", "/EasySolution/getResetPasswordUrl")) {
            return Reply.ok(new JSONObject().put("data", new JSONObject().put("resetPasswordUrl", backend.url("es") + "/portal/reset")));
        }
        if (call.is("POST", "/particles/[^/]+/accessRequest")) {
            JSONObject door = find("doors", "particleId", call.segments()[1]);
            if (door == null) {
                return Reply.json(404, new JSONObject().put("responseDocType", "ERROR_RESPONSE").put("errorCode", "NOT_FOUND"));
            }
            JSONObject request = call.json();
            boolean granted = door.getString("code").equals(request.optString("code"));
            if (granted) {
                openedDoors.add(new JSONObject().put("particleId", door.getString("particleId")).put("request", request));
            }
            return Reply.ok(new JSONObject().put("Success", granted).put("message", granted ? "OK" : "OTPMismatch"));
        }
        if (call.is("POST", "/partner/profile") && seed.getJSONObject("cards").has(call.json().optString("providerId"))) {
            JSONObject request = call.json();
            JSONObject card = new JSONObject(seed.getJSONObject("cards").getJSONObject(request.getString("providerId")).toString());
            if (!card.getString("username").equals(request.optString("username")) || !card.getString("password").equals(request.optString("password"))) {
                return Reply.json(403, new JSONObject().put("responseDocType", "ERROR_RESPONSE").put("errorCode", "INVALID_LOGIN")
                        .put("errorTitle", "Login failed").put("errorDescription", "The partner refused the login"));
            }
            cardFetches.merge(request.getString("providerId"), 1, Integer::sum);
            card.remove("password");
            return Reply.ok(card);
        }
        if (call.is("POST", "/cockpit/login")) {
            JSONObject request = call.json();
            JSONObject staff = find("staff", "username", request.optString("username"));
            if (staff == null || !staff.getString("password").equals(request.optString("password"))) {
                return Reply.json(403, new JSONObject().put("responseDocType", "ERROR_RESPONSE").put("errorCode", "INVALID_LOGIN")
                        .put("errorTitle", "Login failed").put("errorDescription", "Unknown staff login"));
            }
            staffLogins.add(staff.getString("username"));
            JSONObject answer = new JSONObject(staff.toString());
            answer.remove("password");
            return Reply.ok(answer);
        }
        if (call.is("POST", "/page")) {
            return Reply.html("<html><body><h1>Cockpit</h1><p>Logged in as " + call.form().get("j_username") + "</p></body></html>");
        }
        return null;
    }

    /** The door module that the door's printed link names (it opens from the link, not from a tile). */
    public JSONObject doorModule() throws JSONException {
        return seed.getJSONObject("doorModule");
    }

    private JSONObject find(String list, String key, String value) throws JSONException {
        JSONArray items = seed.getJSONArray(list);
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}

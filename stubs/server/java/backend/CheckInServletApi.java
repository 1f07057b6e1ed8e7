// Part of the backend stand-in (see Backend): the partner gyms' check-in servlet that a check-in module's baseUrl
// names. Form posts with servletAction: authenticateAction (app and member credentials -> auth token),
// chekinAction (token, member, site -> entry pass), memberDataAction (token, member -> member data).
// Seed: seed/places.json ("checkIn", "gyms").
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CheckInServletApi implements Backend.Api {

    private final JSONObject seed;
    private final Backend backend;
    /** Auth token -> member id of the logins this servlet granted. */
    public final Map<String, Integer> tokens = new HashMap<>();
    private int lastCheckInId = 7000;

    public CheckInServletApi(Backend backend) throws JSONException {
        seed = backend.seed("places").getJSONObject("checkIn");
        this.backend = backend;
    }

    @Override
    public Reply handle(Call call) throws Exception {
        if (!call.is("POST", "/servlet")) {
            return null;
        }
        Map<String, String> form = call.form();
        String action = String.valueOf(form.get("servletAction"));
        if (action.equals("authenticateAction")) {
            JSONObject member = member(form.get("memberUser"));
            if (!seed.getString("user").equals(form.get("user")) || !seed.getString("password").equals(form.get("password"))
                    || member == null || !member.getString("memberPassword").equals(form.get("memberPassword"))) {
                return Reply.ok(new JSONObject().put("responseCode", "AUTH_FAILED"));
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, member.getInt("memberId"));
            return Reply.ok(new JSONObject().put("responseCode", "AUTH_OK").put("data", data(member).put("authToken", token)));
        }
        Integer memberId = tokens.get(form.get("authToken"));
        if (memberId == null || !String.valueOf(memberId).equals(form.get("memberId"))) {
            return Reply.ok(new JSONObject().put("responseCode", "AUTH_EXPIRED"));
        }
        if (action.equals("memberDataAction")) {
            JSONArray members = seed.getJSONArray("members");
            for (int i = 0; i < members.length(); i++) {
                if (members.getJSONObject(i).getInt("memberId") == memberId) {
                    return Reply.ok(new JSONObject().put("responseCode", "OK").put("data", data(members.getJSONObject(i))));
                }
            }
        }
        if (action.equals("chekinAction")) {
            JSONObject gym = backend.api(PlacesHostApi.class).gym(Integer.parseInt(String.valueOf(form.get("siteId"))));
            if (gym == null) {
                return Reply.ok(new JSONObject().put("responseCode", "UNKNOWN_SITE"));
            }
            int checkInId = ++lastCheckInId;
            Instant issued = Instant.now().truncatedTo(ChronoUnit.SECONDS);
            return Reply.ok(new JSONObject().put("responseCode", "OK").put("data", new JSONObject()
                    .put("checkInId", checkInId).put("entryPassCode", "IF-" + memberId + "-" + checkInId)
                    .put("timeIssued", issued.toString()).put("validUntil", issued.plus(seed.getInt("passMinutes"), ChronoUnit.MINUTES).toString())
                    .put("location", gym)));
        }
        return Reply.ok(new JSONObject().put("responseCode", "UNKNOWN_ACTION"));
    }

    private JSONObject member(String memberUser) throws JSONException {
        JSONArray members = seed.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getJSONObject(i).getString("memberUser").equals(memberUser)) {
                return members.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject data(JSONObject member) throws JSONException {
        return new JSONObject().put("memberId", member.getInt("memberId")).put("firstName", member.getString("firstName"))
                .put("lastName", member.getString("lastName")).put("birthDate", member.getString("birthDate"));
    }
}

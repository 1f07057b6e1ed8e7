// Part of the backend stand-in (see Backend): the serverless API's start-up and account part (tokens,
// installations, members and their linked accounts, clubs, profiles, the licence server). Seed: seed/sl.json.
// The licence server always refuses, as the stand-in of a licence server must; the refusal's grant action comes from
// the seed per licence and context id (grantActions), NONE by default.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SlApi implements Backend.Api {

    private final Backend backend;
    private final JSONObject seed;
    /** Installations by id. */
    public final Map<String, JSONObject> installations = new LinkedHashMap<>();
    /** Members by id: accountId, appInstallations, identities (linked accounts), partnerProfile. */
    public final Map<String, JSONObject> members = new LinkedHashMap<>();
    /** Every licence the app asked for, in order. */
    public final JSONArray licenceChecks = new JSONArray();

    public SlApi(Backend backend) throws JSONException {
        this.backend = backend;
        seed = backend.seed("sl");
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String[] path = call.segments();
        if (call.is("POST", "/oauth/token")) {
            return publicToken(call);
        }
        if (call.is("POST", "/devToken")) {
            return developerToken(call);
        }
        if (call.is("POST", "/appInstallation")) {
            JSONObject installation = call.json();
            String id = "inst-" + (installations.size() + 1);
            installation.put("id", id);
            installations.put(id, installation);
            return Reply.ok(installation);
        }
        if (call.is("PATCH", "/appInstallation(/.+)?")) {
            JSONObject change = call.json();
            String id = path.length > 1 ? path[1] : change.optString("id");
            JSONObject installation = installations.get(id);
            if (installation == null) {
                return Reply.json(404, error("NOT_FOUND", "Unknown installation"));
            }
            for (Iterator<String> keys = change.keys(); keys.hasNext(); ) {
                String key = keys.next();
                installation.put(key, change.get(key));
            }
            return Reply.ok(installation);
        }
        if (call.is("POST", "/user")) {
            JSONObject member = call.json();
            String id = "member-" + (members.size() + 1);
            member.put("id", id).put("identities", new JSONArray());
            members.put(id, member);
            return Reply.ok(new JSONObject().put("id", id));
        }
        if (call.is("POST", "/user/login")) {
            JSONObject login = call.json();
            JSONObject member = members.get(login.optString("id"));
            if (member == null) {
                return Reply.json(404, error("NOT_FOUND", "Unknown member"));
            }
            JSONObject identity = login.optJSONObject("externalIdentity");
            if (identity != null) {
                JSONArray identities = member.getJSONArray("identities");
                identities.put(new JSONObject(identity.toString()).put("profile", login.optJSONObject("profile")));
            }
            return Reply.ok(new JSONObject().put("id", member.getString("id")));
        }
        if (call.is("GET", "/user/[^/]+/clubs")) {
            JSONObject member = members.get(path[1]);
            if (member == null) {
                return Reply.json(404, error("NOT_FOUND", "Unknown member"));
            }
            JSONArray clubs = new JSONArray();
            JSONArray all = backend.api(HostApi.class).clubs();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("accountId").equals(member.optString("accountId"))) {
                    clubs.put(all.getJSONObject(i));
                }
            }
            return Reply.ok(clubs);
        }
        if (call.is("GET", "/profile/[^/]+")) {
            JSONObject member = members.get(path[1]);
            if (member == null) {
                return Reply.json(404, error("NOT_FOUND", "Unknown member"));
            }
            JSONArray accounts = new JSONArray();
            JSONArray identities = member.getJSONArray("identities");
            for (int i = 0; i < identities.length(); i++) {
                JSONObject identity = identities.getJSONObject(i);
                JSONObject profile = identity.optJSONObject("profile");
                String username = profile == null ? identity.optString("id") : profile.optString("username");
                accounts.put(new JSONObject().put("providerId", identity.optString("providerId"))
                        .put("header", seed.getJSONObject("providerNames").optString(identity.optString("providerId"), identity.optString("providerId")))
                        .put("primary", username)
                        .put("initials", username.isEmpty() ? "" : username.substring(0, 1).toUpperCase()));
            }
            return Reply.ok(new JSONObject().put("id", member.getString("id")).put("accounts", accounts));
        }
        if (call.is("POST", "/conversations/user/[^/]+")) {
            if (!members.containsKey(path[2])) {
                return Reply.json(404, error("NOT_FOUND", "Unknown member"));
            }
            backend.api(AppSyncApi.class).createMissingConversations(path[2], call.json().optString("accountId"));
            return Reply.ok(new JSONObject().put("success", true));
        }
        if (call.is("POST", "/licence/check")) {
            JSONObject check = call.json();
            licenceChecks.put(check);
            JSONObject actions = seed.getJSONObject("grantActions").optJSONObject(check.optString("licence"));
            JSONObject context = check.optJSONObject("context");
            JSONObject action = actions == null || context == null ? null : actions.optJSONObject(context.optString("id"));
            return Reply.ok(new JSONObject().put("granted", false)
                    .put("grantAction", action == null ? new JSONObject().put("type", "NONE") : action)
                    .put("message", seed.getJSONObject("licenceRefusal")));
        }
        if (call.is("POST", "/partner/profile")) {
            JSONObject request = call.json();
            JSONObject profile = seed.getJSONObject("partnerProfiles").optJSONObject(request.optString("providerId"));
            if (profile == null) {
                return backend.api(GsApi.class).partnerProfile(request);
            }
            if (!profile.optString("username").equals(request.optString("username"))
                    || !profile.optString("password").equals(request.optString("password"))) {
                return Reply.json(403, error("INVALID_LOGIN", "The partner refused the login"));
            }
            JSONObject card = new JSONObject(profile.toString());
            card.remove("password");
            return Reply.ok(card);
        }
        if (call.is("POST", "/user/sync/[^/]+")) {
            JSONObject member = members.get(path[2]);
            if (member == null) {
                return Reply.json(404, error("NOT_FOUND", "Unknown member"));
            }
            member.put("partnerProfile", call.json().opt("partnerProfile"));
            return Reply.ok(new JSONObject().put("success", true));
        }
        if (call.is("POST", "/user/code/[^/]+")) {
            JSONObject user = seed.getJSONObject("loginCodes").optJSONObject(path[2]);
            return user == null ? Reply.json(404, error("NOT_FOUND", "Unknown code")) : Reply.ok(user);
        }
        return null;
    }

    /** The public token: the app's client credentials (Basic auth) give a short-lived token. */
    private Reply publicToken(Call call) throws JSONException {
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (seed.getString("clientId") + ":" + seed.getString("clientSecret")).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(call.header("Authorization"))) {
            return Reply.json(401, error("INVALID_CLIENT", "Unknown client"));
        }
        return Reply.ok(new JSONObject().put("access_token", Tokens.issue(new JSONObject().put("scope", "public"), 3600))
                .put("token_type", "Bearer"));
    }

    /** The developer token: the member id, signed with the app's id, under a valid public token. */
    private Reply developerToken(Call call) throws JSONException {
        JSONObject claims = call.header("Authorization") == null ? null : Tokens.check(call.header("Authorization"));
        if (claims == null || !"public".equals(claims.optString("scope"))) {
            return Reply.json(401, error("INVALID_LOGIN", "No valid public token"));
        }
        JSONObject request = call.json();
        String memberId = request.optString("userIdentityId");
        String esId = backend.api(HostApi.class).appConfig().getString("esId");
        if (!Tokens.hmac(memberId, esId).equals(request.optString("signature"))) {
            return Reply.json(403, error("INVALID_LOGIN", "Bad signature"));
        }
        String identityId = seed.getString("identityRegion") + ":" + memberId;
        return Reply.ok(new JSONObject().put("identityId", identityId)
                .put("token", Tokens.issue(new JSONObject().put("identityId", identityId), 3600)));
    }

    static JSONObject error(String code, String message) throws JSONException {
        return new JSONObject().put("responseDocType", "ERROR_RESPONSE").put("errorCode", code)
                .put("errorTitle", message).put("errorDescription", message).put("requestId", "local");
    }
}

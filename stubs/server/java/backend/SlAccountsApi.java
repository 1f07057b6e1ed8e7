// Part of the backend stand-in (see Backend): the serverless API's account part: logging a member out of the
// accounts linked to it (one provider's, or all of them). State: the members of SlApi.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlAccountsApi implements Backend.Api {

    private final Backend backend;

    public SlAccountsApi(Backend backend) {
        this.backend = backend;
    }

    @Override
    public Reply handle(Call call) throws Exception {
        if (!call.is("POST", "/user/logout")) {
            return null;
        }
        JSONObject logout = call.json();
        JSONObject member = backend.api(SlApi.class).members.get(logout.optString("id"));
        if (member == null) {
            return Reply.json(404, SlApi.error("NOT_FOUND", "Unknown member"));
        }
        String providerId = logout.optJSONObject("externalIdentity") == null ? null : logout.getJSONObject("externalIdentity").optString("providerId", null);
        JSONArray identities = member.getJSONArray("identities");
        JSONArray kept = new JSONArray();
        for (int i = 0; providerId != null && i < identities.length(); i++) {
            if (!providerId.equals(identities.getJSONObject(i).optString("providerId"))) {
                kept.put(identities.getJSONObject(i));
            }
        }
        member.put("identities", kept);
        return Reply.ok(new JSONObject().put("id", member.getString("id")));
    }
}

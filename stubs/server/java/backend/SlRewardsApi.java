// Part of the backend stand-in (see Backend): the serverless API's loyalty program (balance, rewards, redeem,
// point history, incentives). Only members the serverless API knows get an answer (else 403, an expired login).
// Each member starts with the program's seeded balance and history; a redeem takes
// the reward's points and books them in the history. Seed: seed/places.json ("rewards").
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SlRewardsApi implements Backend.Api {

    private final Backend backend;
    private final JSONObject programs;
    /** Per member and program: {balance, history[]}. */
    private final Map<String, JSONObject> wallets = new HashMap<>();

    public SlRewardsApi(Backend backend) throws JSONException {
        this.backend = backend;
        programs = backend.seed("places").getJSONObject("rewards");
    }

    @Override
    public Reply handle(Call call) throws Exception {
        String[] path = call.segments();
        if (call.is("GET", "/user/[^/]+/(loyaltyBalance|rewardHistory)") && !known(path[1])
                || call.is("GET", "/rewards/[^/]+/rewardDetails/[^/]+") && !known(call.query.get("identityId"))
                || call.is("POST", "/rewards/redeem/[^/]+") && !known(call.json().optString("identityId"))) {
            return Reply.json(403, new JSONObject().put("errorCode", "INVALID_LOGIN"));
        }
        if (call.is("GET", "/user/[^/]+/loyaltyBalance")) {
            JSONArray data = new JSONArray();
            for (Iterator<String> ids = programs.keys(); ids.hasNext(); ) {
                String programId = ids.next();
                JSONObject program = programs.getJSONObject(programId);
                data.put(new JSONObject().put("programId", programId).put("value", wallet(path[1], programId).getInt("balance"))
                        .put("currency", program.getString("currency")).put("imageUrl", program.getString("imageUrl")));
            }
            return Reply.ok(new JSONObject().put("data", data));
        }
        if (call.is("GET", "/user/[^/]+/rewardHistory")) {
            JSONObject program = programs.optJSONObject(call.query.get("programId"));
            if (program == null) {
                return Reply.json(404, HostApi.error("Program not found"));
            }
            Instant from = Instant.parse(call.query.get("dateFrom"));
            Instant to = Instant.parse(call.query.get("dateTo"));
            JSONArray history = wallet(path[1], call.query.get("programId")).getJSONArray("history");
            JSONArray data = new JSONArray();
            for (int i = 0; i < history.length(); i++) {
                Instant date = Instant.parse(history.getJSONObject(i).getString("date"));
                if (!date.isBefore(from) && !date.isAfter(to)) {
                    data.put(history.getJSONObject(i));
                }
            }
            return Reply.ok(new JSONObject().put("data", data));
        }
        if (call.is("GET", "/rewards/[^/]+")) {
            JSONObject program = programs.optJSONObject(path[1]);
            return program == null ? Reply.json(404, HostApi.error("Program not found"))
                    : Reply.ok(new JSONObject().put("data", program.getJSONArray("rewards")));
        }
        if (call.is("GET", "/rewards/[^/]+/rewardDetails/[^/]+")) {
            JSONObject reward = reward(path[1], path[3]);
            if (reward == null) {
                return Reply.json(404, HostApi.error("Reward not found"));
            }
            int cost = reward.getJSONObject("outcome").getInt("value");
            int balance = wallet(call.query.get("identityId"), path[1]).getInt("balance");
            return Reply.ok(new JSONObject(reward.toString()).put("programId", path[1]).put("isActive", true)
                    .put("redeemable", balance >= cost).put("eligibilePoints", Math.min(balance, cost) + "/" + cost));
        }
        if (call.is("POST", "/rewards/redeem/[^/]+")) {
            JSONObject body = call.json();
            JSONObject reward = reward(body.optString("programId"), path[2]);
            if (reward == null) {
                return Reply.json(404, HostApi.error("Reward not found"));
            }
            JSONObject wallet = wallet(body.optString("identityId"), body.optString("programId"));
            int cost = reward.getJSONObject("outcome").getInt("value");
            if (wallet.getInt("balance") < cost) {
                return Reply.json(400, HostApi.error("Not enough points"));
            }
            wallet.put("balance", wallet.getInt("balance") - cost);
            JSONObject entry = new JSONObject().put("name", reward.getString("name")).put("description", reward.optString("description"))
                    .put("imageUrl", reward.optString("imageUrl")).put("date", now(0)).put("outcome", new JSONObject().put("value", -cost));
            wallet.getJSONArray("history").put(entry);
            return Reply.ok(new JSONObject().put("rewardId", path[2]).put("status", "REDEEMED"));
        }
        if (call.is("GET", "/incentives/[^/]+")) {
            JSONObject program = programs.optJSONObject(path[1]);
            return program == null ? Reply.json(404, HostApi.error("Program not found"))
                    : Reply.ok(new JSONObject().put("data", program.getJSONArray("incentives")));
        }
        return null;
    }

    private boolean known(String memberId) {
        return backend.api(SlApi.class).members.containsKey(memberId);
    }

    private JSONObject reward(String programId, String rewardId) throws JSONException {
        JSONObject program = programs.optJSONObject(programId);
        JSONArray rewards = program == null ? new JSONArray() : program.getJSONArray("rewards");
        for (int i = 0; i < rewards.length(); i++) {
            if (rewards.getJSONObject(i).getString("id").equals(rewardId)) {
                return rewards.getJSONObject(i);
            }
        }
        return null;
    }

    /** The member's wallet in a program, opened with the seeded balance and history (dated daysAgo before now). */
    private JSONObject wallet(String memberId, String programId) throws JSONException {
        JSONObject wallet = wallets.get(memberId + "/" + programId);
        if (wallet == null) {
            JSONObject program = programs.getJSONObject(programId);
            JSONArray history = new JSONArray();
            JSONArray seeded = program.getJSONArray("history");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject entry = new JSONObject(seeded.getJSONObject(i).toString());
                history.put(entry.put("date", now(entry.getInt("daysAgo"))));
            }
            wallet = new JSONObject().put("balance", program.getInt("balance")).put("history", history);
            wallets.put(memberId + "/" + programId, wallet);
        }
        return wallet;
    }

    private static String now(int daysAgo) {
        return Instant.now().minus(daysAgo, ChronoUnit.DAYS).truncatedTo(ChronoUnit.SECONDS).toString();
    }
}

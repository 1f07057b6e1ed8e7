// Part of the backend stand-in (see Backend): the serverless API's in-app purchase part: subscriptions the paywall
// creates before a store purchase, and the store transactions the app reports for them afterwards.
package backend;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class SlIapApi implements Backend.Api {

    /** Subscriptions by id, each with its reported transaction once there is one. */
    public final Map<String, JSONObject> subscriptions = new LinkedHashMap<>();

    @Override
    public Reply handle(Call call) throws Exception {
        String[] path = call.segments();
        if (call.is("POST", "/subscription")) {
            JSONObject subscription = call.json();
            subscription.put("id", "sub-" + (subscriptions.size() + 1)).put("status", "CREATED");
            subscriptions.put(subscription.getString("id"), subscription);
            return Reply.ok(subscription);
        }
        if (call.is("POST", "/subscription/[^/]+/transaction")) {
            JSONObject subscription = subscriptions.get(path[1]);
            if (subscription == null) {
                return Reply.json(404, SlApi.error("NOT_FOUND", "Unknown subscription"));
            }
            JSONObject transaction = call.json();
            JSONObject details = transaction.optJSONObject("providerDetails");
            if (details == null || details.optString("purchaseToken").isEmpty()) {
                return Reply.json(400, SlApi.error("INVALID_TRANSACTION", "The store purchase could not be verified"));
            }
            subscription.put("status", "ACTIVE").put("transaction", transaction);
            return Reply.ok(new JSONObject().put("success", true).put("subscription", subscription));
        }
        return null;
    }
}

/*
 * Stand-in for the AppSync client's subscription call (the client is not served by the registry). Instead of a
 * websocket, the subscription polls the client's server every second: it POSTs the subscription operation with
 * "after": the cursor of the last answer (none at first), and the server answers
 * {"cursor": <number>, "events": [{"data": {...}}, ...]} with the events past that cursor (none on the first
 * poll, so that only what happens after the subscription starts is delivered). Each event's data is read by the
 * operation's own mapper and handed to the callback. A failed poll ends the subscription with onFailure.
 */
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import okhttp3.Response;

class RealAppSyncSubscriptionCall<D extends Operation.Data, T, V extends Operation.Variables> implements AppSyncSubscriptionCall<T> {

    private static final long POLL_INTERVAL_MS = 1000;
    private static final ScheduledExecutorService POLLER = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "AppSyncSubscriptionPoller");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final AWSAppSyncClient client;
    private final Operation<D, T, V> operation;
    private volatile ScheduledFuture<?> polling;
    private Object cursor = JSONObject.NULL;

    RealAppSyncSubscriptionCall(AWSAppSyncClient client, Operation<D, T, V> operation) {
        this.client = client;
        this.operation = operation;
    }

    @Override
    public void execute(@Nonnull final Callback<T> callback) {
        polling = POLLER.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    poll(callback);
                } catch (IOException e) {
                    cancel();
                    callback.onFailure(new ApolloNetworkException("Subscription poll failed", e));
                } catch (JSONException | RuntimeException e) {
                    cancel();
                    callback.onFailure(new ApolloException("Failed to parse subscription events", e));
                }
            }
        }, 0, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private void poll(Callback<T> callback) throws IOException, JSONException {
        JSONObject extras = new JSONObject();
        extras.put("after", cursor);
        try (Response response = client.httpClient.newCall(client.request(operation, extras)).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException(response.code() + " " + response.message());
            }
            JSONObject answer = new JSONObject(response.body().string());
            cursor = answer.get("cursor");
            JSONArray events = answer.optJSONArray("events");
            for (int i = 0; events != null && i < events.length() && polling != null; i++) {
                callback.onResponse(client.parse(operation, events.getJSONObject(i)));
            }
        }
    }

    @Override
    public void cancel() {
        ScheduledFuture<?> p = polling;
        polling = null;
        if (p != null) {
            p.cancel(false);
        }
    }
}

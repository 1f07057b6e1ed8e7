/*
 * Stand-in for the AppSync client's query and mutation call (the client is not served by the registry): one
 * HTTP POST of the operation to the client's server; the callback runs on the HTTP client's thread.
 */
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;
import com.apollographql.apollo.fetcher.ResponseFetcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

class RealAppSyncCall<D extends Operation.Data, T, V extends Operation.Variables> implements AppSyncQueryCall<T>, AppSyncMutationCall<T> {

    private final AWSAppSyncClient client;
    private final Operation<D, T, V> operation;

    RealAppSyncCall(AWSAppSyncClient client, Operation<D, T, V> operation) {
        this.client = client;
        this.operation = operation;
    }

    /** Only NETWORK_ONLY exists: every query is answered by the server. */
    @Override
    public AppSyncQueryCall<T> responseFetcher(ResponseFetcher fetcher) {
        // The fetcher argument is ignored and the call is returned unchanged, unlike the AppSync
        // client, which can answer from its cache under fetchers such as cache-first.
        return this;
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        okhttp3.Request request;
        try {
            request = client.request(operation, null);
        } catch (IOException e) {
            callback.onFailure(new ApolloException("Failed to write the request", e));
            return;
        }
        client.httpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onNetworkError(new ApolloNetworkException("Failed to execute http call", e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                com.apollographql.apollo.api.Response<T> parsed;
                try {
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        callback.onFailure(new ApolloException(response.code() + " " + response.message()));
                        return;
                    }
                    parsed = client.parse(operation, new JSONObject(body));
                } catch (IOException | JSONException | RuntimeException e) {
                    callback.onFailure(new ApolloException("Failed to parse http response", e));
                    return;
                } finally {
                    response.close();
                }
                callback.onResponse(parsed);
            }
        });
    }
}

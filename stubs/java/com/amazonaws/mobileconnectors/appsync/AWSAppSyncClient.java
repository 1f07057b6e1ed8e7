/*
 * Stand-in for com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient (the AppSync client is not served by the
 * registry). Queries and mutations are sent as GraphQL over HTTP: POST {query, variables, operationName} to the
 * ApiUrl of the chosen AppSync configuration in res/raw/awsconfiguration, or to the URL of the setting (system
 * property) "appsync.url" where it is set, as the tests and the start command set it; the answer {data, errors} is parsed by
 * the generated operation's own mapper. Subscriptions are delivered by polling the same URL (see
 * RealAppSyncSubscriptionCall). Query answers are kept in the client's store.
 */
package com.amazonaws.mobileconnectors.appsync;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;
import com.amazonaws.mobileconnectors.appsync.cache.normalized.AppSyncStore;
import com.apollographql.apollo.api.Error;
import com.apollographql.apollo.api.Mutation;
import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.Subscription;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AWSAppSyncClient {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    final OkHttpClient httpClient = new OkHttpClient();
    final String serverUrl;
    private final AppSyncStore store = new AppSyncStore();

    private AWSAppSyncClient(Builder builder) {
        try {
            serverUrl = System.getProperty("appsync.url", builder.awsConfiguration.optJsonObject("AppSync").getString("ApiUrl"));
        } catch (JSONException | NullPointerException e) {
            throw new RuntimeException("AppSync ApiUrl missing in awsconfiguration", e);
        }
    }

    public static Builder builder() {
        return new Builder();
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncQueryCall<T> query(Query<D, T, V> query) {
        return new RealAppSyncCall<>(this, query);
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncMutationCall<T> mutate(Mutation<D, T, V> mutation) {
        return new RealAppSyncCall<>(this, mutation);
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> AppSyncSubscriptionCall<T> subscribe(Subscription<D, T, V> subscription) {
        return new RealAppSyncSubscriptionCall<>(this, subscription);
    }

    public AppSyncStore getStore() {
        return store;
    }

    /** Mutations are sent at once, never queued, so there is no queue to clear. */
    public void clearMutationQueue() {
    }

    /** The HTTP request of an operation: its document, its variables and its name, plus the given extras. */
    Request request(Operation<?, ?, ?> operation, JSONObject extras) throws IOException {
        try {
            JSONObject variables = new JSONObject();
            operation.variables().marshaller().marshal(new JsonInputFieldWriter(variables));
            JSONObject body = extras != null ? extras : new JSONObject();
            body.put("query", operation.queryDocument());
            body.put("variables", variables);
            body.put("operationName", operation.name().name());
            return new Request.Builder().url(serverUrl).post(RequestBody.create(JSON, body.toString())).build();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    /** A GraphQL answer {data, errors} read through the operation's own mapper. */
    <D extends Operation.Data, T, V extends Operation.Variables> Response<T> parse(Operation<D, T, V> operation, JSONObject answer) {
        JSONObject data = answer.optJSONObject("data");
        List<Error> errors = new ArrayList<>();
        JSONArray list = answer.optJSONArray("errors");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject error = list.optJSONObject(i);
            errors.add(new Error(error != null ? error.optString("message") : String.valueOf(list.opt(i)),
                    Collections.<Error.Location>emptyList(), Collections.<String, Object>emptyMap()));
        }
        T wrapped = null;
        if (data != null) {
            D mapped = operation.responseFieldMapper().map(new JsonResponseReader(data));
            if (operation instanceof Query) {
                store.put(operation, mapped);
            }
            wrapped = operation.wrapData(mapped);
        }
        return Response.<T>builder(operation).data(wrapped).errors(errors).build();
    }

    public static class Builder {
        private AWSConfiguration awsConfiguration;

        public Builder context(Context context) {
            return this;
        }

        public Builder awsConfiguration(AWSConfiguration awsConfiguration) {
            this.awsConfiguration = awsConfiguration;
            return this;
        }

        public Builder credentialsProvider(AWSCredentialsProvider credentialsProvider) {
            return this;
        }

        public AWSAppSyncClient build() {
            return new AWSAppSyncClient(this);
        }
    }
}

/*
 * Stand-in for com.apollographql.apollo.GraphQLCall of the AppSync runtime, which the registry does not serve.
 * A query or mutation sent over HTTP by com.amazonaws.mobileconnectors.appsync.AWSAppSyncClient.
 */
package com.apollographql.apollo;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;
import com.apollographql.apollo.exception.ApolloNetworkException;

import javax.annotation.Nonnull;

public interface GraphQLCall<T> {

    void enqueue(Callback<T> callback);

    abstract class Callback<T> {

        public abstract void onResponse(@Nonnull Response<T> response);

        public abstract void onFailure(@Nonnull ApolloException e);

        public void onNetworkError(@Nonnull ApolloNetworkException e) {
            onFailure(e);
        }
    }
}

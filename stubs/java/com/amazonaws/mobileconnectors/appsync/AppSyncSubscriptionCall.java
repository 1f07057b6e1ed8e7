/*
 * Stand-in for AppSyncSubscriptionCall of the AppSync client, which the registry does not serve: a GraphQL
 * subscription whose events reach the callback until it is cancelled.
 */
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.exception.ApolloException;

import javax.annotation.Nonnull;

public interface AppSyncSubscriptionCall<T> {

    void execute(@Nonnull Callback<T> callback);

    void cancel();

    interface Callback<T> {
        void onResponse(@Nonnull Response<T> response);

        void onFailure(@Nonnull ApolloException e);

        void onCompleted();
    }
}

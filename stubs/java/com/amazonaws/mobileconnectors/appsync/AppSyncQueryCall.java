/*
 * Stand-in for AppSyncQueryCall of the AppSync client, which the registry does not serve: a GraphQL query call.
 */
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;
import com.apollographql.apollo.fetcher.ResponseFetcher;

public interface AppSyncQueryCall<T> extends GraphQLCall<T> {

    AppSyncQueryCall<T> responseFetcher(ResponseFetcher fetcher);
}

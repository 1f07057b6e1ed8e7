/*
 * Stand-in for com.apollographql.apollo.fetcher.ResponseFetcher of the AppSync runtime, which the registry does
 * not serve: where a query's answer comes from (AppSyncResponseFetchers).
 */
package com.apollographql.apollo.fetcher;

public interface ResponseFetcher {
}

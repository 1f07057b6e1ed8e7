/*
 * Stand-in for AppSyncResponseFetchers of the AppSync client, which the registry does not serve. The app asks
 * for answers from the network only, which is what the stand-in client always does.
 */
package com.amazonaws.mobileconnectors.appsync.fetcher;

import com.apollographql.apollo.fetcher.ResponseFetcher;

public final class AppSyncResponseFetchers {

    public static final ResponseFetcher NETWORK_ONLY = new ResponseFetcher() {
    };

    private AppSyncResponseFetchers() {
    }
}

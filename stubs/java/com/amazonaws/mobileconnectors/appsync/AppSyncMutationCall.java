/*
 * Stand-in for AppSyncMutationCall of the AppSync client, which the registry does not serve: a GraphQL mutation call.
 */
package com.amazonaws.mobileconnectors.appsync;

import com.apollographql.apollo.GraphQLCall;

public interface AppSyncMutationCall<T> extends GraphQLCall<T> {
}

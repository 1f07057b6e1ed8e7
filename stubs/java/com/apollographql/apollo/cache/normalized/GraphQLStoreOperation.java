/*
 * Stand-in for com.apollographql.apollo.cache.normalized.GraphQLStoreOperation of the AppSync runtime, which the
 * registry does not serve: a read or write of the client's answer store, run by execute().
 */
package com.apollographql.apollo.cache.normalized;

import com.apollographql.apollo.exception.ApolloException;

public abstract class GraphQLStoreOperation<T> {

    public abstract T execute() throws ApolloException;
}

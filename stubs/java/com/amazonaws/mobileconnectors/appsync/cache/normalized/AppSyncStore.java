/*
 * Stand-in for the AppSync client's store, which the registry does not serve. It keeps in memory the last data
 * of each query (by operation name and variables), as answered by the server or written by the app.
 */
package com.amazonaws.mobileconnectors.appsync.cache.normalized;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.cache.normalized.GraphQLStoreOperation;
import com.apollographql.apollo.exception.ApolloException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppSyncStore {

    private final Map<String, Operation.Data> records = new ConcurrentHashMap<>();

    private static String key(Operation<?, ?, ?> operation) {
        return operation.name().name() + operation.variables().valueMap();
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> GraphQLStoreOperation<T> read(final Operation<D, T, V> operation) {
        return new GraphQLStoreOperation<T>() {
            @Override
            @SuppressWarnings("unchecked")
            public T execute() throws ApolloException {
                D data = (D) records.get(key(operation));
                if (data == null) {
                    throw new ApolloException("No data in the store for " + operation.name().name());
                }
                return operation.wrapData(data);
            }
        };
    }

    public <D extends Operation.Data, T, V extends Operation.Variables> GraphQLStoreOperation<Boolean> write(final Operation<D, T, V> operation, final D data) {
        return new GraphQLStoreOperation<Boolean>() {
            @Override
            public Boolean execute() {
                put(operation, data);
                return true;
            }
        };
    }

    /** Keeps the data of an answered query. */
    public void put(Operation<?, ?, ?> operation, Operation.Data data) {
        records.put(key(operation), data);
    }
}

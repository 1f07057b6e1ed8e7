/*
 * Stand-in for com.apollographql.apollo.exception.ApolloException of the AppSync runtime, which the registry
 * does not serve: a GraphQL call that failed.
 */
package com.apollographql.apollo.exception;

public class ApolloException extends Exception {

    public ApolloException(String message) {
        super(message);
    }

    public ApolloException(String message, Throwable cause) {
        super(message, cause);
    }
}

/*
 * Stand-in for com.apollographql.apollo.exception.ApolloNetworkException of the AppSync runtime, which the
 * registry does not serve: a GraphQL call that could not reach its server.
 */
package com.apollographql.apollo.exception;

public class ApolloNetworkException extends ApolloException {

    public ApolloNetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}

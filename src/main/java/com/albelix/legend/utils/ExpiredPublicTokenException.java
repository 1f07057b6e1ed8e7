package com.albelix.legend.utils;

// The stored public (client) token is missing or expired.
public class ExpiredPublicTokenException extends Exception {
    public ExpiredPublicTokenException(String message) {
        super(message);
    }
}

package com.albelix.legend.utils;

// The stored user token is missing or expired.
public class ExpiredUserTokenException extends Exception {
    public ExpiredUserTokenException(String message) {
        super(message);
    }
}

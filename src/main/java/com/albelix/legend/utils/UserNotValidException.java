package com.albelix.legend.utils;

// No Legend user with a password is stored for the provider.
public class UserNotValidException extends Exception {
    public UserNotValidException(String message) {
        super(message);
    }
}

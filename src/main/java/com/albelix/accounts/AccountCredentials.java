package com.albelix.accounts;

/**
 * A username and password kept for a provider account.
 */
public class AccountCredentials {
    public String username;
    public String password;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}

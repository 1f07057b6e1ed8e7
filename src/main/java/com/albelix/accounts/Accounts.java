package com.albelix.accounts;

import android.content.Context;

/**
 * A provider account whose credentials the device keeps.
 */
public interface Accounts {

    String logoutButtonTitle();

    AccountCredentials getCredentials();

    void setCredentials(AccountCredentials credentials);

    boolean hasCredentials();

    void logout(Context context);
}

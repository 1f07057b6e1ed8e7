/*
 * Stores and reads one set of credentials in Android's AccountManager, using the app's package
 * name as the account type. setCredentials tags the account with user data under "ESAccount" set
 * to "es", and getCredentials returns only an account that carries that tag. logout clears every
 * account of the package type, whatever its tag. One lazily created instance is shared.
 */
package com.albelix.accounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.albelix.esWeb.ESCredentials;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

public class ESAccount implements Accounts{
    private static ESAccount instance;
    private static final String ACCOUNT_TYPE = "es";
    private  static final String USER_KEY = "ESAccount";
    public static ESAccount getInstance() {
        if (instance == null) {
            instance = new ESAccount();
        }
        return instance;
    }
    private String getAccountType() {
        return App.instance().getPackageName();
    }

    @Override
    public boolean hasCredentials() {
        ESCredentials credentials = getCredentials();
        // Both the username and the password must be non-null.
        if(credentials != null && credentials.getPassword() != null && credentials.getUsername() != null){
            return true;
        }
        return false;
    }
    @Override
    public ESCredentials getCredentials() {
        try {
            AccountManager accountManager = AccountManager.get(App.instance());
            Account[] accounts = accountManager.getAccountsByType(getAccountType());
            // Accounts are checked in AccountManager's order, and the first one tagged "es" wins.
            // An account without the tag gives a null accType, whose NullPointerException is
            // caught so the loop moves on. Any other failure returns null.
            if (accounts != null && accounts.length > 0) {
                for (int i = 0; i < accounts.length; i++) {
                    try {

                        Account account = accounts[i];
                        ESCredentials credentials = new ESCredentials();
                        credentials.username = account.name;
                        credentials.password = accountManager.getPassword(account);
                        String accType = accountManager.getUserData(account, USER_KEY);
                        if (accType.equals(ACCOUNT_TYPE)) {
                            return credentials;
                        }
                    }catch (NullPointerException e){
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setCredentials(AccountCredentials credentials) {
        Log.d("AccountManager..","setCredentials");
        Bundle bundle = new Bundle();
        AccountManager am = AccountManager.get(App.instance());
        final Account account = new Account(credentials.getUsername(), getAccountType());
        // addAccountExplicitly does not overwrite an existing account, so the password and tag are
        // set again afterwards; saving an existing username still updates it.
        am.addAccountExplicitly(account, credentials.getPassword(), null);
        am.setPassword(account, credentials.getPassword());
        am.setUserData(account,USER_KEY, ACCOUNT_TYPE);
        Log.d("AccountManager..",am.toString());
    }

    @Override
    public void logout(Context context) {
       AccountManager am = AccountManager.get(App.instance());

        Account[] accounts = am.getAccountsByType(getAccountType());
        for (int i = 0; i < accounts.length; i++) {
            Account account = accounts[i];
            // removeAccountExplicitly is available only from API 22. Older devices keep the
            // account and just lose its password, which hasCredentials then treats as no
            // credentials.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                am.removeAccountExplicitly(account);
            } else {
                am.setPassword(account, null);
            }
        }
    }

    @Override
    public String logoutButtonTitle() {
        return App.instance().getString(R.string.es_logout);
    }

}

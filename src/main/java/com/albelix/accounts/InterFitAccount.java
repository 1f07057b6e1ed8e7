/*
 * Account type that supplies only a logout button title; it holds no credentials, so
 * getCredentials returns null, hasCredentials returns false, and setCredentials and logout do
 * nothing.
 */
package com.albelix.accounts;

import android.content.Context;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

public class InterFitAccount implements Accounts {

    @Override
    public String logoutButtonTitle(){
        return App.instance().getString(R.string.inter_fit_log_out_button_title);
    }

    @Override
    public AccountCredentials getCredentials() {
        return null;
    }

    @Override
    public void setCredentials(AccountCredentials credentials) {

    }

    @Override
    public boolean hasCredentials() {
        return false;
    }

    @Override
    public void logout(Context context) {

    }

}

/*
 * Holds the login screen's configuration: default style holders for the username, password, main
 * button and link button, plus the LoginSettings that BaseLoginActivity.addExtraButtons reads for
 * its text and extra buttons.
 */
package com.albelix.login;

import com.albelix.module.LoginSettings;

public class LoginModal {
    public enum LoginButtonType {
        /**
         * toString returns the same text as the constant name, for example "REGISTER".
         */
        LOGIN("LOGIN"),
        LINK("LINK"),
        REGISTER("REGISTER");

        private final String name;

        LoginButtonType(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    class UserNameStyle {
        public String placeHolder;
        /**
         * inputType starts at 1 for both the username and password styles.
         */
        public int inputType = 1;
    }

    class PasswordStyle {
        public String placeHolder;
        public int inputType = 1;
    }

    class LoginButtonStyle {
        public String title;
        public int backgroundColor;
        public String titleColor;
        public String font;
    }

    class LinkButtonStyle {
        public String title;
        public int backgroundColor;
        public String titleColor;
        public String font;
    }

    public UserNameStyle usernameStype = new UserNameStyle();
    public PasswordStyle passwordStyle = new PasswordStyle();
    public LoginButtonStyle mainButtonStyle = new LoginButtonStyle();
    public LinkButtonStyle linkButtonStyle = new LinkButtonStyle();

    /**
     * Null until set. While it is null, BaseLoginActivity adds no extra buttons or login text.
     */
    public LoginSettings loginSettings = null;
    public LoginSettings getLoginSettings() {
        return loginSettings;
    }
    public void setLoginSettings(LoginSettings loginSettings) {
        this.loginSettings = loginSettings;
    }
}

/*
 * Pairs an IOException with a numeric API error code. Because it is an IOException, it can travel
 * through the `throws IOException` signatures used by Client and TimeoutCache. `getUserMessage`
 * maps the code to a localized home-screen error string.
 */
package com.albelix.myfitapplib.network;

import android.content.Context;

import com.albelix.myfitapplib.R;

import java.io.IOException;

public class ServerException extends IOException {


    /**
     * Codes 100 and 101 are network failures. Codes 1 to 6 are request or club states.
     */
    public static final int API_ERR_NETWORKERR = 100;
    public static final int API_ERR_PARAM_WIDTH_MISSING = 1;
    public static final int API_ERR_PARAM_HEIGHT_MISSING = 2;

    public static final int API_ERR_CLUB_NOT_FOUND = 3;
    public static final int API_ERR_ACCOUNT_NOT_ACTIVE = 4;
    public static final int API_ERR_CLUB_NO_HOMESCREEN_CONFIGURED = 5;
    public static final int API_ERR_CLUB_NOT_ACTIVE = 6;
    public static final int API_ERR_NETWORK_UNREACHABLE = 101;

    /**
     * Kept separately from the message, which is passed to the IOException constructor.
     */
    public int errorCode;

    public ServerException(int code, String message) {

        super( message);

        this.errorCode = code;

    }


    /**
     * Resolves the string at call time with the given Context, so the text follows the current
     * locale.
     */
    public String getUserMessage(Context context) {
        int resId;
        switch (this.errorCode) {
            case API_ERR_CLUB_NOT_FOUND:
                resId = R.string.HOME_ERRMSG_CLUB_NOT_FOUND;
                break;
            case API_ERR_ACCOUNT_NOT_ACTIVE:
                resId = R.string.HOME_ERRMSG_ACCOUNT_NOT_ACTIVE;
                break;
            case API_ERR_CLUB_NO_HOMESCREEN_CONFIGURED:
                resId = R.string.HOME_ERRMSG_NO_HOMESCREEN_CONFIGURED;
                break;
            case API_ERR_CLUB_NOT_ACTIVE:
                resId = R.string.HOME_ERRMSG_CLUB_NOT_ACTIVE;
                break;
            case API_ERR_NETWORKERR:
                resId = R.string.HOME_ERRMSG_NETWORKERR;
                break;
            case API_ERR_NETWORK_UNREACHABLE:
                resId = R.string.HOME_ERRMSG_NETWORK_UNREACHABLE;
                break;
            // Codes with no case of their own get the generic home-list error text. This includes
            // API_ERR_PARAM_WIDTH_MISSING, API_ERR_PARAM_HEIGHT_MISSING and any unknown value.
            default:
                resId = R.string.Sorry__there_was_an_error_loading_Home_list;
        }

        return context.getString(resId);

    }


}

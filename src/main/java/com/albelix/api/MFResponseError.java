/*
 * Carries the state of a failed API request: a numeric code, a user-facing title and description,
 * and an optional HTTP status, server-side code, raw response body and client description. Request
 * classes set the code, then either set text explicitly or leave it empty so that getTitle and
 * getDescription resolve localized defaults from the code on first read. Codes from 1002 to 1015
 * are raised on the client side, while the small values from 3 to 6 are matched against server
 * responses.
 */
package com.albelix.api;

import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

public class MFResponseError extends Exception {

    /**
     * Client-side codes; getTitle, getDescription and isANetWorkError test only some of them, and
     * the rest fall to the generic unknown-error strings.
     */
    public static final int MF_REQUEST_NO_NETWORK = 1002;
    public static final int MF_REQUEST_NETWORK_NOT_REACHABLE = 1003;
    public static final int MF_RESPONSE_UNKNOWN_ERROR = 1004;
    public static final int MF_RESPONSE_NO_DATA_FOUND = 1005;
    public static final int MF_REQUEST_TIME_OUT = 1006;
    public static final int AUTHENTICATION_ERROR = 1007;
    public static final int API_404 = 1008;
    public static final int SSL_HANDSHAKE_EXCEPTION = 1009;
    public static final int SERVER_SIDE_ERROR = 1010;
    public static final int API_400 = 1011;
    public static final int TOKEN_RETRY_COUNT_EXCEEDED = 1012;
    public static final int FORCE_LOGOUT = 1013 ;

    public static final int PRIVATE_API_ACCESS_DENIED = 1014 ;

     public static final int MAX_RETRY_COUNT_EXCEEDED = 1015 ;
    /**
     * Server side error codes
     */
    public static final int API_ERR_ACCOUNT_NOT_ACTIVE  =  4 ;
    public static final int API_ERR_CLUB_NOT_ACTIVE  =  6 ;
    public static final int API_ERR_CLUB_NOT_FOUND = 3 ;
    public static final int API_ERR_CLUB_NO_HOMESCREEN_CONFIGURED = 5 ;





    /**
     * Server Side request not called
     */
    public static final String SERVER_REQUEST_NOT_CALLED = "SERVER_REQUEST_NOT_CALLED";


    /**
     * Zero marks a request with no error set; UpdateAppInstallation treats any other value as a
     * failure.
     */
    public static final int MF_ERROR_CODE_NULL = 0;
    private String error;
    private String description;
    private int code = MF_ERROR_CODE_NULL;
    /**
     * Null means no HTTP status was recorded.
     */
    private Integer httpStatusCode = null;


    public MFResponseError() {

    }

    public void setTitle(String title) {
        error = title;
    }
    /**
     * Resolves the resource id immediately through the application context, so the stored title is
     * the text at the time of the call.
     */
    public void setTitle(int res) {

        error = App.instance().getString(res);
    }

    public int getCode() {
        return code;
    }

    public void setHttpStatusCode(Integer httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public Integer getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Tests only for null, so an empty title still counts as present here even though getTitle
     * would replace it.
     */
    public boolean hasErrorTitle() {
        return error != null;
    }

    public boolean hasErrorDescription() {
        return description != null;
    }

    public String getTitle() {
        // The resolved default is stored in the field, so after the first call hasErrorTitle
        // returns true and later code changes no longer alter the title. Example: code 1006 with
        // no title gives the time-out title, while code 1007 takes the default branch.
        if ((error == null) || error.length() == 0) { /// get Application translation for default
            error = App.instance().getResources().getString(R.string.default_unknown_error_title);
            switch (code) {
                case MF_REQUEST_NO_NETWORK:
                    error = App.instance().getResources().getString(R.string.default_error_title_no_networks);
                    break;
                case MF_REQUEST_NETWORK_NOT_REACHABLE:
                    error = App.instance().getResources().getString(R.string.default_error_title_not_reachable);
                    break;
                case MF_REQUEST_TIME_OUT:
                    error = App.instance().getResources().getString(R.string.default_error_title_time_out);
                    break;
                case MF_RESPONSE_UNKNOWN_ERROR:
                    error = App.instance().getResources().getString(R.string.default_error_title_unknown);
                    break;
                // A 404 from the API and an empty result share the no-data text.
                case API_404:
                case MF_RESPONSE_NO_DATA_FOUND:
                    error = App.instance().getResources().getString(R.string.default_error_title_no_data);
                    break;
                case SSL_HANDSHAKE_EXCEPTION:
                    error = App.instance().getResources().getString(R.string.ssl_api_handshake_error_title);
                    break;
                default:
                    error = App.instance().getResources().getString(R.string.default_unknown_error_title);

            }
        }
        return error;
    }

    public String getDescription() {
        // Follows the same lazy rule as getTitle: the default is chosen by code and cached in
        // description, and API_404 and MF_RESPONSE_NO_DATA_FOUND share one message.
        if ((description == null) || description.length() == 0) { /// get Application translation for default
            description = App.instance().getResources().getString(R.string.default_unknown_error_message);
            switch (code) {
                case MF_REQUEST_NO_NETWORK:
                    description = App.instance().getResources().getString(R.string.default_error_description_no_networks);
                    break;
                case MF_REQUEST_NETWORK_NOT_REACHABLE:
                    description = App.instance().getResources().getString(R.string.default_error_description_not_reachable);
                    break;
                case MF_REQUEST_TIME_OUT:
                    description = App.instance().getResources().getString(R.string.default_error_description_time_out);
                    break;
                case MF_RESPONSE_UNKNOWN_ERROR:
                    description = App.instance().getResources().getString(R.string.default_error_description_unknown);
                    break;
                case API_404:
                case MF_RESPONSE_NO_DATA_FOUND:
                    description = App.instance().getResources().getString(R.string.default_error_description_no_data);
                    break;
                case SSL_HANDSHAKE_EXCEPTION:
                    description = App.instance().getResources().getString(R.string.ssl_api_handshake_error_message);
                    break;
                default:
                    description = App.instance().getResources().getString(R.string.default_unknown_error_message);

            }
        }
        return description;
    }

    public void setDescription(String desc) {
        description = desc;
    }
    public void setDescription(int res) {
        description = App.instance().getString(res);
    }

    /**
     * Writes the description field from a string resource, the same as setDescriptionResources.
     */
    public void setErrorResources(int resource) {

        description = App.instance().getResources().getString(resource);

    }

    public void setDescriptionResources(int resource) {

        description = App.instance().getResources().getString(resource);

    }

    /**
     * True only for no network, unreachable host and time-out; SSL handshake and server errors are
     * not counted.
     */
    public boolean isANetWorkError() {
        return (code == MF_REQUEST_NO_NETWORK
                || code == MF_REQUEST_NETWORK_NOT_REACHABLE
                || code == MF_REQUEST_TIME_OUT);
    }

    /**
     * Stored as a string, separate from the numeric code.
     */
    private String serverSideErrorCode ;

    public String getServerSideErrorCode() {
        return serverSideErrorCode;
    }

    public void setServerSideErrorCode(String serverSideErrorCode) {
        this.serverSideErrorCode = serverSideErrorCode;
    }


    /**
     * Holds the raw response body text and is null until set.
     */
    private String responseBody = null ;
    public void setResponseBody(String responseBody) {
        this.responseBody = responseBody;
    }

    public String getResponseBody() {
        return responseBody;
    }


    private String errorDescriptionClient ;

    public void setErrorDescriptionClient(String errorDescriptionClient) {
        this.errorDescriptionClient = errorDescriptionClient;
    }

    public String getErrorDescriptionClient() {
        return errorDescriptionClient;
    }
}

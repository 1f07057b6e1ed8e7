/*
 * Logs a user in through a URL template whose [UID] and [PWD] placeholders are filled just before
 * sending, and turns the reply's "conStr" credential into an AppUser. The credential is
 * base64-decoded and its last path segment becomes the member id. That id, the login details, the
 * provider id and the active club's account id go onto a new user, which is passed to the
 * listener. Parse failures give the generic login error. HTTP status codes are mapped to their own
 * title and description resources on the request's shared error object.
 */
package com.albelix.esWeb;

import android.util.Base64;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ESLoginRequest extends MFBaseRequest {
    private String password;
    private String username;
    private String baseUrl;
    /**
     * The caller sets this before firing, and nothing in this class assigns it; it is copied onto
     * the AppUser built on success.
     */
    public String  providerId;

    public ESLoginRequest(String url, BaseApiClient.Listener listener) {
        super(null, listener);
        setBaseUrl(url);
    }

    @Override
    public void willSendRequest() {
        // This rewrites baseUrl itself, so after the first call the template is gone and a second
        // call finds nothing to replace; username goes through urlEncodeUTF8 and password through
        // Utils.md5.
        baseUrl=baseUrl.replace("[UID]",urlEncodeUTF8(username));
        baseUrl=baseUrl.replace("[PWD]", Utils.md5(password));
        this.url=baseUrl;
    }
    @Override
    public void handleSuccessResponse(JSONObject response) {
        AppUser user=null;

        try {
            // A reply without "conStr" throws JSONException, which jumps to the outer catch and
            // leaves user null, so the listener gets the generic login error.
            String loginCredential=response.getString("conStr");
            String externalId=null;
            if(loginCredential!=null&&loginCredential.length()>0){
                byte[] data=Base64.decode(loginCredential,Base64.DEFAULT);
                try {
                    String decoded=new String( data, "UTF-8" );

                    // The member id is the last path segment of the decoded credential
                    String encode=URLEncoder.encode(decoded, "utf-8");
                    try {
                       // URLEncoder escapes every slash, colon, question mark and hash, so the
                       // text parses as one relative path, and getPath decodes it back. For
                       // decoded "x/y/42" the encoded form is "x%2Fy%2F42", the path is "x/y/42"
                       // and the id is "42"; split drops trailing empty parts, so "a/b/" gives
                       // "b".
                       URI uri=new URI(encode);
                        String[] path=uri.getPath().split("/");
                        externalId=path[path.length-1];
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // externalId stays null only when encoding or URI parsing failed, and then no user
                // is built.
                if(externalId!=null) {
                    user= new AppUser();

                    user.setProviderId(providerId);
                    user.setPassword(password);
                    user.setUserName(username);
                    user.setMemberId(externalId);
                    user.setProviderType("ES");
                    user.setToken(loginCredential);

                    Club activeClub=Config.getInstance().getActiveClub();
                    // The account id comes from the active club only when both the club and its id
                    // are non-null; otherwise it stays unset on the user.
                    if(activeClub!=null){
                        if(activeClub.getAccountId()!=null){
                            user.setAccountId(activeClub.getAccountId());
                        }
                    }



                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no listener nothing is reported; otherwise a built user means success, and anything
        // else means the generic login error set on the request's shared error object.
        if(listener!=null) {
            if(user!=null){

                listener.onSuccessResponse(this,user);
            }else{
                getError().setTitle(R.string.es_login_error_title);
                getError().setDescription(R.string.es_login_error_message);
                listener.onErrorResponse(this, getError());
            }
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // Defaults go onto the request's own error object, while the listener receives the error
        // argument; when called from didReceiveErrorResponse below, these are the same object.
        if(getError().getTitle()==null){
            getError().setTitle(R.string.es_login_error_title);
        }
        if(getError().getDescription()==null){
            getError().setDescription(R.string.es_login_error_message);
        }

    	listener.onErrorResponse(this, error);
    }
    

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        return null;
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return null;
    }



    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
    @Override
    public void didReceiveErrorResponse(IOException e, Response response) {

        if(response!=null) {

            // Each status picks its own pair of title and description resources, for example 401
            // the invalid-logon pair and 203 the password-must-be-changed pair; every other code
            // gets the generic login pair.
            switch (response.code()) {
                case 401:
                    getError().setTitle(R.string.es_invalid_logon_error_title);
                    getError().setDescription(R.string.es_invalid_logon_error_message);
                    break;
                case 203:
                    getError().setTitle(R.string.es_password_must_be_change_error_title);
                    getError().setDescription(R.string.es_password_must_be_change_error_message);
                    break;
                case 405:
                    getError().setTitle(R.string.es_not_allowed_error_title);
                    getError().setDescription(R.string.es_not_allowed_error_message);
                    break;
                case 408:
                    getError().setTitle(R.string.es_gym_no_response_title);
                    getError().setDescription(R.string.es_gym_no_response_message);
                    break;
                case 406:
                    getError().setTitle(R.string.es_invalid_gymid_error_title);
                    getError().setDescription(R.string.es_invalid_gymid_error_message);
                    break;
                default:
                    getError().setTitle(R.string.es_login_error_title);
                    getError().setDescription(R.string.es_login_error_message);
            }

        }
        // Every switch branch sets a title before this check, so with a response the base class
        // handling runs; handleErrorResponse is reached only when there was no response and no
        // earlier title, and it then fills the generic texts.
        if(getError().getTitle()!=null){
            super.didReceiveErrorResponse(e,response);
        }else{
            handleErrorResponse(getError());

        }

    }

}

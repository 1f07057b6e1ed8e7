/*
 * Revalidates a stored user against a URL template with [UID] and [PWD] placeholders, and
 * refreshes that user's token. The reply's "conStr" is decoded to a member id the same way as at
 * login. Only when that id matches the member id of the user stored under providerId is a detached
 * copy given the new token, saved and passed to the listener. Every other outcome of the reply
 * handler gives the listener the generic login error.
 */
package com.albelix.esWeb;

import android.util.Base64;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.utils.Utils;

import io.realm.Realm;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ESValidateUserRequest extends MFBaseRequest {
    private String password;
    private String username;
    private String baseUrl;
    /**
     * This must be set before the reply arrives, because it selects the stored user whose member
     * id is compared.
     */
    public String  providerId;

    public ESValidateUserRequest(String url,BaseApiClient.Listener listener) {
        super(null,listener);
        setBaseUrl(url);
    }

    @Override
    public void willSendRequest() {
        // This fills the placeholders the same way as login and also rewrites baseUrl itself, so
        // the template is filled only once.
        baseUrl=baseUrl.replace("[UID]",urlEncodeUTF8(username));
        baseUrl=baseUrl.replace("[PWD]", Utils.md5(password));
        this.url=baseUrl;
    }
    @Override
    public void handleSuccessResponse(JSONObject response) {
        AppUser user=null;

        try {
            String loginCredential=response.getString("conStr");
            String externalId=null;
            if(loginCredential!=null&&loginCredential.length()>0){
                byte[] data=Base64.decode(loginCredential,Base64.DEFAULT);
                try {
                    String decoded=new String( data, "UTF-8" );

                    // The member id is the last path segment of the decoded credential
                    String encode=URLEncoder.encode(decoded, "utf-8");
                    try {
                        // As in login, the fully escaped text parses as one relative path whose
                        // decoded form is split on slashes, so "x/y/42" yields "42".
                        URI uri=new URI(encode);
                        String[] path=uri.getPath().split("/");
                        externalId=path[path.length-1];
                    } catch (URISyntaxException e) {
                        e.printStackTrace();
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if(externalId!=null) {
                    AppUser currentUser=AppUser.getUserByProviderId(providerId);
                    // The comparison ignores case, so stored "AB12" matches decoded "ab12"; a
                    // mismatch leaves user null and leads to the error path.
                    if(currentUser.getMemberId().equalsIgnoreCase(externalId)){
                      try {
                          // copyFromRealm returns a detached copy, so the token can be changed
                          // without an open Realm write transaction before save is called. user is
                          // assigned before setToken and save, so an exception from those still
                          // reports success, while one from copyFromRealm leaves user null.
                          currentUser = Realm.getDefaultInstance().copyFromRealm(currentUser);
                          user = currentUser;
                          currentUser.setToken(loginCredential);
                          currentUser.save();
                      }catch (Exception e){

                      }
                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(listener!=null) {
            if(user!=null){
                listener.onSuccessResponse(this,user);
            }else{
                getError().setTitle(R.string.es_login_error_title);
                getError().setDescription(R.string.es_login_error_message);
                listener.onErrorResponse(this,  getError());
            }

        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        // As in login, defaults are written to the request's own error object while the listener
        // gets the error argument.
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

    /**
     * This has an empty body, so errors arriving through this hook are neither mapped nor passed
     * to the listener by this class.
     */
    @Override
    public void didReceiveErrorResponse(IOException e, Response response) {

    }
}

/*
 * Supplies a Cognito developer-authenticated identity id and token by posting a signed request to
 * the service's /devToken endpoint. getIdentityId and getToken fetch on their first call and then
 * reuse the stored credential. A failed fetch leaves it null, so the next call tries again. The
 * request is authorized with a client-credentials access token from getPublicToken, which reuses
 * the stored token until its exp claim passes. Each fetch path records a failure event when it
 * gets no token.
 */
package com.albelix.aws;

import android.util.Base64;
import android.util.Log;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;
import com.albelix.config.Config;
import com.albelix.modal.AppUser;
import com.albelix.utils.HmacString;
import com.albelix.utils.KinesisEventLog;
import com.albelix.utils.Utils;
import com.albelix.views.TriangleView;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class DeveloperAuthenticationProvider extends AWSAbstractCognitoDeveloperIdentityProvider {

    private static final String TAG = "DeveloperAuthProvider";

    public DeveloperAuthenticationProvider(String accountId, String identityPoolId,
                                           Regions region) {
        super(accountId, identityPoolId, region);
    }
    /**
     * Set only after a /devToken response that carries a token; it stays null on any failure, so
     * both getters repeat the whole fetch on every call until one succeeds.
     */
    private AmazonCognitoCredential cognitoCredential;

    @Override
    public String getIdentityId() {
        if(cognitoCredential == null){
            getDeveloperToken();
        }
        if(cognitoCredential != null){
            return cognitoCredential.identityId;
        }
        return  null;
    }


    // Developer provider name of the identity pool

    @Override
    public String getProviderName() {
        return "myfitapp";
    }

    @Override
    public String getToken(){
        if(cognitoCredential == null){
            getDeveloperToken();
        }
        if(cognitoCredential != null){
           return cognitoCredential.token;
        }
        return  null;
    }

   /**
    * Makes two blocking HTTP calls in a row (the public token, then /devToken), so it holds the
    * calling thread for the length of both.
    */
   private void getDeveloperToken(){
        Log.d(TAG,"getDeveloperToken called");
       OkHttpClient client = new OkHttpClient();
       TriangleView helper = new TriangleView();

       // This salt is the HMAC key for the signature below.
       String salt = helper.animateWithDuration(Config.getInstance().getEsId());

       String suggestedToken = getPublicToken();
       String signature = null;
       String userIdentityId = "unauthenticated";
       AppUser user = Config.getInstance().getCurrentUser();

       MediaType JSON
               = MediaType.parse("application/json; charset=utf-8");
       JSONObject requestJson = new JSONObject();

       // Signs the logged-in user's member id, or the literal "unauthenticated" when no user is
       // set, and sends the same value as userIdentityId. If signing throws, signature stays null
       // and the body goes out as an empty JSON object.
       try {
           if(user != null){
               userIdentityId = user.getMemberId();
               signature =  HmacString.calculateRFC2104HMAC(user.getMemberId(),salt);
           }else{
               signature =  HmacString.calculateRFC2104HMAC("unauthenticated",salt);
           }
       } catch (Exception e) {

       }

       Request.Builder builder = new Request.Builder();
       builder.url(Config.getInstance().getSlApiUrl() + "/devToken");

       try {
           if(signature != null){
               requestJson.put("signature",signature);
               requestJson.put("userIdentityId",userIdentityId);
           }
       } catch (JSONException e) {
           e.printStackTrace();
       }
       // When no public token could be obtained, the request is still sent, without an
       // Authorization header.
       if(suggestedToken != null){
           builder.addHeader("Authorization",suggestedToken);
       }
       RequestBody body = RequestBody.create(JSON, requestJson.toString());
       builder.post(body);
       Request request = builder.build();
       boolean isSuccessful = false;

       try {

           Response response = client.newCall(request).execute();
           try {

               // getString throws when "token" is missing, which lands in the catch below and
               // leaves cognitoCredential null. optString gives an empty string rather than null
               // for a missing identityId.
               JSONObject json = new JSONObject(response.body().string());

               String token = json.getString("token");
               String identityId = json.optString("identityId");

               if(token != null && identityId!= null){
                   isSuccessful = true;
                   cognitoCredential =  new AmazonCognitoCredential(token,identityId);
               }

           } catch (Exception e) {
               e.printStackTrace();
           }


       } catch (IOException e) {
           e.printStackTrace();
       }


       // Only failures are reported. The event is saved and submitted when no credential was
       // built, whether the cause was a network error, a non-JSON body or a missing token.
       KinesisEventLog kevent = new KinesisEventLog();
       if(! isSuccessful){
           kevent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.FETCH_DEV_TOKEN_FAILURE.getValue());
           kevent.save();
           kevent.submit();
       }
    }

    /**
     * Returns the stored token while it is still valid. Otherwise it requests a new one with a
     * client-credentials form post and stores it, and returns null when that also fails.
     */
    private  String getPublicToken(){

        String previouseToken = Config.getSLPublicToken();

        if(previouseToken != null){
            try {
                // The stored token is decoded and read as JSON whose exp is in seconds, then
                // compared with the current time in seconds. For example, exp 1000 against now
                // 1000 counts as expired. Any decode or parse error also discards the token.
                String decode = Utils.decoded(previouseToken);
                JSONObject object = new JSONObject(decode);
               Long exp = object.getLong("exp");
                Long now = new Date().getTime()/1000;
                 if(exp <= now ){
                     previouseToken = null;
                 }
            } catch (Exception e) {
                e.printStackTrace();
                previouseToken = null;
            }
        }
        // return valid token if it is not expired.
        if(previouseToken != null ){
            return  previouseToken;
        }
        //continue if token is null or not valid anymore.
        String accessToken = null;
        boolean isTokenFetched = false;
        OkHttpClient client = new OkHttpClient();

        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("grant_type", "client_credentials");

        String clientId = Config.getInstance().getSlClientId();
        String secret = Config.getInstance().getSlClientSecret();
        String authHeader = null;
        String basicAuth = null;
        String accountId = Config.getCurrentAccountId();
        // accountId is added to the form only when one is configured.
        if(accountId != null){
            builder.addFormDataPart("accountId", accountId);

        }
        RequestBody body = builder.build();
        Request.Builder builder2 = new Request.Builder();
        builder2.url(Config.getInstance().getSlPublicAuthUrl());
        // Basic auth pairs the client id with the value that Utils.getThakkolFrom returns for the
        // secret. If that value is null, the request is sent without an Authorization header.
        if(clientId != null || secret != null){

            String thakkol = Utils.getThakkolFrom(secret);
            if(thakkol != null){
                authHeader = clientId+":"+thakkol;
                basicAuth = Credentials.basic(clientId,thakkol);
                try {
                    Base64.encodeToString(authHeader.getBytes("UTF-8"),0);
                    builder2.addHeader("Authorization", basicAuth);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        builder2.post(body);

        Request request = builder2.build();

        try {
            Response response = client.newCall(request).execute();
            String body1;
            try {
                body1 = response.body().string();

                JSONObject json = new JSONObject(body1);
                // A missing access_token throws inside this try, so nothing is stored. A received
                // token replaces the stored one and is reused by later calls until it expires.
                accessToken = json.getString("access_token");

                if(accessToken != null){
                    isTokenFetched = true;
                    Config.setSLPublicToken(accessToken);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Here the failure event is only saved, not submitted as it is in getDeveloperToken.
        KinesisEventLog kevent = new KinesisEventLog();
        if(! isTokenFetched){
            kevent.addHeaderParam("eventType", KinesisEventLog.ServerLogEventType.FETCH_OAUTH_TOKEN_FAILURE.getValue());
            kevent.save();
        }

      return accessToken;



    }
}

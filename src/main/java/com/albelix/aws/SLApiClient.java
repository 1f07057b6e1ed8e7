/*
 * Base for calls to the private API. A subclass supplies getPath, may change httpMethodName, and
 * fills the query, body and header JSON objects before calling fire. fire adds the standard
 * headers and attaches an AwsInterceptor built with the shared AWSConfig credentials provider. It
 * then sends the request asynchronously. Bodies with status below 400 are parsed and passed to
 * handleSuccessResponse. Network failures, status 400 and above, and unparseable bodies go to
 * didReceiveErrorResponse, which maps status codes onto the shared MFResponseError and calls
 * handleErrorResponse. Both handlers are hooks for subclasses, which also get the listener through
 * a protected field.
 */
package com.albelix.aws;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.BuildConfig;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SLApiClient {

    /**
     * Milliseconds from requestedTime, set just before enqueue, to the start of whichever callback
     * runs.
     */
    public long executionTime;
    public long requestedTime;
    protected String httpMethodName = "GET";
    /**
     * Holds this placeholder until a response arrives. It is then replaced by the response header
     * and, for status 400 and above, by the body's requestId when present.
     */
    public String requestId = "requestid";
    /**
     * fire does not clear these three objects, so a second fire on the same instance resends the
     * same values. Standard headers are overwritten by key, not duplicated.
     */
    public JSONObject bodyParams = new JSONObject();
    public JSONObject queryStringParameters = new JSONObject();
    public JSONObject headers = new JSONObject();
    protected ResultListener listener;
    /**
     * Created by getError on first use and shared by every error path of this instance, so a code
     * set earlier (such as 1002) stays unless a later step overwrites it.
     */
    private MFResponseError error;
    private String urlPath;
    public String errorString;
    private Object tag;

    public SLApiClient(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener<E> {
        void onSuccessResponse(SLApiClient client, E response);

        void onErrorResponse(SLApiClient client, MFResponseError error);
    }

    public abstract String getPath();
    /**
     * A put that JSONObject rejects, such as a null key or a non-finite double, is only logged and
     * the value is dropped.
     */
    public void addQueryParam(String key,Object value) {
        try {
            queryStringParameters.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addBodyParam(String key,Object value){
        try {
            bodyParams.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    public void addHeader(String key,String value){
        try {
            headers.put(key,value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the hook, builds and enqueues the request, and returns at once; results arrive on
     * OkHttp's callback thread. An exception while building is only printed, and in that case no
     * handler is ever called.
     */
    public void fire() {
       willSendRequest();
        urlPath = getPath();
        try {

            CognitoCachingCredentialsProvider cp = AWSConfig.getInstance().getCredentialsProvider();

            // cp is null when no identity pool is configured, and the interceptor is built with it
            // regardless.
            AwsInterceptor interceptor = new AwsInterceptor(cp,"execute-api",Config.getInstance().getAppSyncRegion());
            // Use this interceptor to get credentials and sign your request before sending

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .addInterceptor(interceptor)
                    .build();

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(Config.getSlPrivateUrl() + "/" + urlPath);
            AppUser user = Config.getInstance().getCurrentUser();

            if(user != null){
                String userId = user.getMemberId();
                addHeader("userid",userId);
                addHeader("serverlessuserid",userId);
            }
            // Builds the locale header from the language and the upper-cased network country. For
            // example, "en" and "gb" give en_GB. If either is empty, the default locale string is
            // used.
            String language = Locale.getDefault().getLanguage();
            final TelephonyManager tm = (TelephonyManager)  App.instance().getSystemService(Context.TELEPHONY_SERVICE);
            final String countryCodeValue = tm.getNetworkCountryIso();
            String locale = Locale.getDefault().toString();
            if(!language.isEmpty() && countryCodeValue != null && !countryCodeValue.isEmpty()){
                locale = language + '_' + countryCodeValue.toUpperCase();
            }
            addHeader("locale", locale);
            addHeader("ostype", "ANDROID");
            addHeader("appid", Config.getAppId());
            addHeader("appver", App.instance().getVersion());
            addHeader("clubId", Config.getInstance().getDefaultClubId() + "");
            addHeader("x-mfa-aid", Config.getSLAppInstallationId());
            addHeader("build", App.instance().getVersionCode());
            addHeader("accountId", Config.getCurrentAccountId());

            String language2 = Config
                    .getInstance()
                    .getSelectedLanguage();
            if(language2 != null){
                addHeader("language",language2);
            }

            // Each header value is cast to String. addHeader is the only way the shown code fills
            // this object, so the cast holds unless a subclass writes to headers directly.
            Iterator<String> headers1 = headers.keys();
            while (headers1.hasNext()){
                String key = headers1.next();
                try {
                    requestBuilder.addHeader(key, (String) headers.get(key));
                } catch (JSONException ignored) {
                }
            }

            // Each method name takes one branch. Any name other than POST, GET, DELETE or PATCH
            // sends a GET to the path with no query string.
            if (httpMethodName.equals("POST")) {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody body = RequestBody.create(JSON, bodyParams.toString());
                Log.d("WWWWWWWWW",bodyParams.toString());
                requestBuilder.post(body);
            } else if (httpMethodName.equals("GET")) {
                if (queryStringParameters.keys() != null) {
                    String urlString = Config.getSlPrivateUrl();
                    if (urlPath != null) {
                        urlString = urlString + "/" + urlPath;
                    }
                    // Replaces the URL set earlier with base, path and every query parameter
                    // appended in encoded form. For example, path "classes" with date=5 gives
                    // base/classes?date=5.
                    Uri.Builder builder = Uri.parse(urlString).buildUpon();

                    Iterator<String> querys = queryStringParameters.keys();
                    while (querys.hasNext()) {
                        String key = querys.next();
                        try {
                            builder.appendQueryParameter(key, queryStringParameters.get(key).toString());
                        } catch (JSONException ignored) {
                        }
                    }
                    requestBuilder.url(builder.build().toString());
                }
            }

            if (httpMethodName.equals("DELETE")) {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                // DELETE sends the body JSON, which is "{}" when nothing was added.
                RequestBody body = bodyParams != null ? RequestBody.create(JSON, bodyParams.toString()) : null;
                requestBuilder.method("DELETE", body);
            }

            if (httpMethodName.equals("PATCH")) {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                requestBuilder.method("PATCH",RequestBody.create(JSON, bodyParams.toString()));
            }
           if (BuildConfig.BUILD_TYPE.equals("debug")){
                Log.d("FM_REQUEST_SL_BODY", bodyParams.toString());
            }
            if (BuildConfig.BUILD_TYPE.equals("debug")){
                Log.d("FM_REQUEST_SL_PATH", urlPath);
            }

            // Taken just before enqueue, so executionTime includes time spent waiting in OkHttp's
            // dispatcher as well as on the network.
            requestedTime = System.currentTimeMillis();

            // Make the call and process the response


            client.newCall(requestBuilder.build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    updateExecutionTime();
                    // An unresolvable host is marked 1002. Other I/O failures keep whatever code
                    // the error already holds, because a null response skips the status mapping.
                    if (e instanceof UnknownHostException) {
                        getError().setCode(1002);
                    }
                    didReceiveErrorResponse(null);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    updateExecutionTime();

                    // The literal "requestid" is kept when the header is absent.
                    requestId = response.header("requestid","requestid");
                    // The HTTP status is recorded on every response, successes included.
                    getError().setHttpStatusCode(response.code());
                    boolean success = true;
                    try (ResponseBody body = response.body()) {
                        String string = body.string();
                        errorString = string;
                        int code = response.code();
                        if (BuildConfig.BUILD_TYPE.equals("debug")) {
                            Log.d("FM_REQUEST_SL_RESPONSE", Integer.toString(code));
                        }
                        // Status 400 and above never reaches handleSuccessResponse. The raw body
                        // stays in errorString for subclasses to inspect.
                        if (code >= 400) {
                            success = false;
                            try {
                                JSONObject json = new JSONObject(string);
                                requestId = json.getString("requestId");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            JSONObject json;
                            try {
                                json = new JSONObject(string);
                                Log.d("FM_REQUEST_SL_Body", json.toString());
                                handleSuccessResponse(json);
                            } catch (JSONException e) {
                                // Non-object bodies (e.g. arrays) are wrapped under "data"
                                try  {
                                    // The org.json parser accepts the single-quoted key. A body
                                    // that is not valid JSON fails here as well and is reported as
                                    // an error under its HTTP status code.
                                    String jsonstring = "{ 'data' : " + string + "}";
                                    json = new JSONObject(jsonstring);
                                    handleSuccessResponse(json);
                                } catch (JSONException e2) {
                                    success = false;
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                    if(!success){
                        // Reached for status 400 and above, and for a 2xx or 3xx body that could
                        // not be parsed, which keeps its own status as the code.
                        didReceiveErrorResponse(response );
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void willSendRequest(){

    }

    /**
     * Sets the HTTP status as the code, then remaps it: 401 and 403 become 1007 and also clear the
     * shared Cognito credentials so the next call fetches new ones; 400 becomes 1011 and 404
     * becomes 1008. A null response, from a network failure, leaves the code as it was.
     */
    public void didReceiveErrorResponse(Response response){
        if(response != null){
            int code = response.code();
            getError().setCode(code);
            switch (code){
                case 401:
                case 403:
                    AWSConfig.getInstance().clearCredentials();
                    getError().setCode(1007);
                break;
                case  400:
                    getError().setCode(1011);
                    break;
                case 404:
                    getError().setCode(1008);
                    break;
                default:
                    break;
            }
        }

        handleErrorResponse(getError());


    }
    public void handleErrorResponse(MFResponseError error){

    }

    /**
     * Inspects the parsed body only. A responseDocType of ERROR_RESPONSE sets 1007 for
     * INVALID_LOGIN and 1004 otherwise, plus title and description, but does not call
     * handleErrorResponse. Bodies without responseDocType are ignored.
     */
    public void handleSuccessResponse(JSONObject json){
        try {
            String responseDocType = json.getString("responseDocType");

            if (responseDocType.equals("ERROR_RESPONSE")) {
                String errorCode = json.getString("errorCode");
                if(errorCode.equals("INVALID_LOGIN")){
                    getError().setCode(1007);
                }else{
                    getError().setCode(1004);
                }
                getError().setTitle(json.optString("errorTitle"));
                getError().setDescription(json.optString("errorDescription"));
            }

        } catch (JSONException | NullPointerException ignored) {

        }
    }


    public MFResponseError getError(){
       if(error == null){
           error = new MFResponseError();
       }
        return error;
    }

    /**
     * Both methods ignore the code and return the generic string resources.
     */
    public String getErrorMessageFor(int errorCode){
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    public String getErrorTitleFor(int errorCode){
        return App.instance().getString(R.string.default_unknown_error_title);
    }

    public long getExecutionTime() {
        return executionTime;
    }

    /**
     * Called at the start of both callbacks, before any parsing, so the figure excludes response
     * handling.
     */
    public void updateExecutionTime(){
        this.executionTime = System.currentTimeMillis() - requestedTime;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}

/*
 * Builds and sends one HTTP request with OkHttp and turns the reply into callbacks on the
 * subclass. Callers set the method, url and params, then call fire. fire adds a User-Agent header,
 * lets the subclass add more in willSendRequest, encodes params by method and content type, and
 * enqueues the call. Replies with status below 400 are parsed to a JSONObject and passed to
 * handleSuccessResponse; failures and statuses of 400 or above go to didReceiveErrorResponse. One
 * MFResponseError per client, created lazily by getError, collects the code, status and body along
 * the way.
 */
package com.albelix.api;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.albelix.factorgym.BuildConfig;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseApiClient {
    /**
     * Created on the first getError call and reused for the life of the client, so codes and text
     * set at different steps build up on one object.
     */
    private MFResponseError error;

    public static final int POST_MAX_REQUEST_RETRIES = 0;

    /**
     * Milliseconds from the start of fire to the first callback, set by updateExecutionTime.
     */
    public long executionTime;

    public JSONObject errorBody;
    protected String url;
    public long requestedTime;


    /**
     * When non-null, POST and PATCH bodies are wrapped as {rootKey: params} before sending.
     */
    public String rootKey = null;
    /**
     * Only read for POST: xWwwFormUrlencoded sends a form body, and any other value sends JSON.
     */
    public MFRpcRequestContentType requestContentType = MFRpcRequestContentType.json;


    /**
     * Keys are unique, so adding a header with an existing name replaces its value.
     */
    Map<String, String> headers = new HashMap<>();
    protected BaseApiClient.Listener listener;
    /**
     * Body for POST and PATCH, or query string for GET; DELETE sends neither.
     */
    public JSONObject postParams = new JSONObject();

    public boolean debug = true;
    public boolean isArrayRequest = false;

    private Object requestTag;
    private boolean forceRefresh = false;

    /**
     * Plain int constants, so they can be stored in requestMethod and passed to setRequestMethod.
     */
    public interface HTTPMethod {
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int PATCH = 4;
    }

    public enum MFRpcRequestContentType {
        json,
        xWwwFormUrlencoded,
        none
    }

    private int requestMethod = HTTPMethod.GET;

    public abstract void handleSuccessResponse(JSONObject response);

    public abstract void handleErrorResponse(MFResponseError error);

    public abstract String getErrorMessageFor(int errorCode);

    public abstract String getErrorTitleFor(int errorCode);

    public void willSendRequest() {
    }

    public interface Listener<E> {
        void onSuccessResponse(BaseApiClient request, E response);

        void onErrorResponse(BaseApiClient request, MFResponseError error);

    }

    public BaseApiClient(String url, Listener listener) {
        this.url = url;
        this.listener = listener;
    }

    /**
     * Each overload stores the value in postParams and replaces any value under the same key; a
     * JSONException, such as from a null key or a NaN or infinite number, is printed and the param
     * is dropped.
     */
    public void addParam(String key, Object value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, String value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, boolean value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, JSONObject value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, JSONArray value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, int value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addParam(String key, float value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void addParam(String key, Long value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void addParam(String key, long value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void addParam(String key, double value) {
        try {
            this.postParams.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void removeParam(String key){
    }

    public void addHeader(String key, String value) {
        try {
            this.headers.put(key, value);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void fire() {
        // requestedTime is set first, so executionTime covers building the request as well as the
        // network time.
        requestedTime = System.currentTimeMillis();
        // A new client is built for each call, with 20-second connect and read timeouts; a timeout
        // arrives in onFailure as a SocketTimeoutException.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build();

        final Request.Builder requestBuilder = new Request.Builder();

        String userAgent = App.instance().getString(R.string.app_user_agent)
                + "/" + App.instance().getVersionCode()
                + " Android " + android.os.Build.VERSION.RELEASE
                + " " + android.os.Build.MODEL;
        // Added before willSendRequest, so a subclass can replace the User-Agent by adding its own
        // header under the same name.
        addHeader("User-Agent", userAgent);


        // Runs after the default header and before the headers and params are read, so anything
        // the subclass adds here is sent.
        willSendRequest();

        Headers.Builder builder = new Headers.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) {
            // addUnsafeNonAscii accepts values outside ASCII, which a device model in the
            // User-Agent may contain.
            builder.addUnsafeNonAscii(header.getKey(), header.getValue());
        }
        requestBuilder.headers(builder.build());


        // noCache makes OkHttp check with the server instead of answering from a cached reply.
        if (forceRefresh) {
            CacheControl cacheControl = new CacheControl.Builder()
                    .noCache()
                    .build();
            requestBuilder.cacheControl(cacheControl);
        }
        if (requestMethod == HTTPMethod.POST) {
            if (requestContentType == MFRpcRequestContentType.xWwwFormUrlencoded) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                if (postParams.keys() != null) {
                    for (Iterator<String> iter = postParams.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        try {
                            // Each value goes through toString, so nested objects or arrays are
                            // sent as their JSON text.
                            formBuilder.add(key, postParams.get(key).toString());
                        } catch (JSONException e) {
                            // Something went wrong!
                        }
                    }
                }
                requestBuilder.post(formBuilder.build());
            } else {
                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                if(rootKey != null){
                    JSONObject json = new JSONObject();
                    try {
                        json.put(rootKey, postParams);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // postParams is replaced by the wrapped object, so it holds {rootKey: {...}}
                    // from here on. Example: rootKey "user" with params {"a":1} sends
                    // {"user":{"a":1}}.
                    postParams = json;

                }
                requestBuilder.post(RequestBody.create(JSON, postParams.toString()));
            }

        } else if (requestMethod == HTTPMethod.GET) {
            if (postParams.keys() != null) {
                Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
                for (Iterator<String> iter = postParams.keys(); iter.hasNext(); ) {
                    String key = iter.next();
                    try {
                        uriBuilder.appendQueryParameter(key, postParams.get(key).toString());
                    } catch (JSONException e) {
                        // Something went wrong!
                    }
                }
                url = uriBuilder.build().toString();
            }
        }
        // Only DELETE and PATCH set a method here; POST was set above, and any other value leaves
        // the builder's default GET.
        if (requestMethod == HTTPMethod.DELETE) {
            requestBuilder.method("DELETE", null);
        } else if (requestMethod == HTTPMethod.PATCH) {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            if(rootKey != null){
                JSONObject json = new JSONObject();
                try {
                    json.put(rootKey, postParams);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                postParams = json;

            }
            RequestBody body = RequestBody.create(JSON, postParams.toString());
            requestBuilder.method("PATCH", body);
        }


        requestBuilder.url(url);

        // The final URL, including any GET query string, is logged only in debug builds.
        if(BuildConfig.BUILD_TYPE.equals("debug")){
            Log.d("FM_REQUEST_URL",url);
        }

        // enqueue runs the request asynchronously, so both callbacks, and with them
        // handleSuccessResponse and didReceiveErrorResponse, run on an OkHttp worker thread rather
        // than the caller's thread.
        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                updateExecutionTime();
                if(e instanceof UnknownHostException){
                }
                didReceiveErrorResponse(e, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                updateExecutionTime();
                // The status code is stored on the error before the body is read, so it is set
                // even for successful replies.
                getError().setHttpStatusCode(response.code());

                // try-with-resources closes the body after it has been read once as a string.
                try (ResponseBody responseBody = response.body()) {
                    String body = responseBody.string();
                    boolean valid = true;
                    int httpStatus = response.code();
                    Log.d("HTTP STATUS",Integer.toString(httpStatus));
                    // For status 400 and above the raw body is kept on the error and the response
                    // goes to didReceiveErrorResponse; handleSuccessResponse is not called.
                    if (httpStatus >= 400) {
                        getError().setResponseBody(body);
                        valid = false;
                    } else {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            handleSuccessResponse(jsonObject);
                        } catch (JSONException e) {
                            // Not a JSON object: wrap the raw body under "data"
                            try{
                                JSONObject jsonObject = new JSONObject();
                                // An empty body skips the wrap and passes an empty JSONObject;
                                // otherwise a body of [1,2] becomes {"data":[1,2]}.
                                if( body != null && body.length() > 0) {
                                    String str = "{ 'data' : " + body +"}";
                                    jsonObject = new JSONObject(str);
                                }
                                handleSuccessResponse(jsonObject);

                            }catch (JSONException excep){
                                // If even the wrapped body will not parse, the reply goes to
                                // didReceiveErrorResponse like an HTTP error.
                                valid = false;
                                excep.printStackTrace();
                            }
                        }

                    }
                    if (!valid) {
                        didReceiveErrorResponse(null, response);
                    }
                }

            }
        });
    }



    public boolean isForceRefresh() {
        return forceRefresh;
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * UTF-8 is always supported, so the checked exception is rethrown unchecked only to satisfy
     * the signature. Example: "a b&c" encodes to "a+b%26c".
     */
    protected static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }


    /**
     * Joins every key and value as key=value pairs separated by "&", both sides form-encoded:
     * {"q":"a b","n":2} gives "q=a+b&n=2", in the order the keys iterator yields them.
     */
    public static String urlEncodeUTF8(JSONObject jsonObject) {
        StringBuilder sb = new StringBuilder();
        for (Iterator<String> iter = jsonObject.keys(); iter.hasNext(); ) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            String key = iter.next();
            try {
                Object value = jsonObject.get(key);
                sb.append(String.format("%s=%s",
                        urlEncodeUTF8(key.toString()),
                        urlEncodeUTF8(value.toString())
                ));
            } catch (JSONException e) {
                // Something went wrong!
            }
        }
        return sb.toString();
    }

    /**
     * Same encoding for a map, using toString on each key and value, so a null key or value throws
     * NullPointerException.
     */
    public static String urlEncodeUTF8(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s",
                    urlEncodeUTF8(entry.getKey().toString()),
                    urlEncodeUTF8(entry.getValue().toString())
            ));
        }
        return sb.toString();
    }


    public void updateExecutionTime() {
        this.executionTime = System.currentTimeMillis() - requestedTime;
    }

    /**
     * Maps a failure to an error code on the shared error. A socket timeout sets 1006. An unknown
     * host sets 1009 when its message mentions an SSL exception and 1002 otherwise. A 404 reply
     * sets 1008, and a 401 or 403 reply sets 1007. Any other exception or status leaves the code
     * as it was. This base version only sets the code and calls neither handleErrorResponse nor
     * the listener.
     */
    public void didReceiveErrorResponse(IOException exception, Response response) {
        if (exception != null) {
            if (exception instanceof java.net.SocketTimeoutException) {
                getError().setCode(1006);
            } else if (exception instanceof java.net.UnknownHostException) {
                String message = exception.getMessage();
                if (message != null && (message.contains("SSLProtocolException") || message.contains("SSLHandshakeException"))){
                    getError().setCode(1009);
                }
                else {
                    getError().setCode(1002);
                }
            }
        }
        if (response != null) {
            if (response.code() == 404) {
                getError().setCode(1008);
            } else if (response.code() == 403 || response.code() == 401) {
                getError().setCode(1007);
            }
        }
    }


    // getters and setters

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public int getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(int requestMethod) {
        this.requestMethod = requestMethod;
    }

    public Object getRequestTag() {
        return requestTag;
    }

    public void setRequestTag(Object requestTag) {
        this.requestTag = requestTag;
    }

    public long getExecutionTime() {
        return executionTime;
    }

    /**
     * Creates the error lazily, so every caller, including subclasses and both callbacks, works on
     * the same instance.
     */
    public MFResponseError getError() {
        if(error == null){
            error = new MFResponseError();
        }
        return error;
    }
}

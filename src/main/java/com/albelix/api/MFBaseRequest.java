package com.albelix.api;

import java.io.IOException;

import okhttp3.Response;

/**
 * A request to the app's own server. Failures (no connection, HTTP errors, unreadable bodies) end in
 * handleErrorResponse, as successes end in handleSuccessResponse.
 */
public abstract class MFBaseRequest extends BaseApiClient {

    public MFBaseRequest(String url, Listener listener) {
        super(url, listener);
    }

    @Override
    public void didReceiveErrorResponse(IOException exception, Response response) {
        super.didReceiveErrorResponse(exception, response);
        handleErrorResponse(getError());
    }
}

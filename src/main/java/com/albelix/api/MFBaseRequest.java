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
        if (getError().getCode() == MFResponseError.MF_ERROR_CODE_NULL) {
            getError().setCode(exception != null ? MFResponseError.MF_REQUEST_NETWORK_NOT_REACHABLE
                    : MFResponseError.MF_RESPONSE_UNKNOWN_ERROR);
        }
        handleErrorResponse(getError());
    }
}

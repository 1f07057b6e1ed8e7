/*
 * Posts a filter query to shopfront/filter/count and reports the server's "count" to the listener
 * as an int. Errors reach the same listener unchanged.
 */
package com.albelix.shopFront.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;

import org.json.JSONObject;

/** How many videos the chosen tags find; the tags go in the body, one array per tag group id. */
public class GetFilterResultsCountApi extends SLApiClient {

    public GetFilterResultsCountApi(SLApiClient.ResultListener ll) {
        super(ll);
        // POST is set at construction because the filter travels in the body.
        this.httpMethodName = "POST";
    }

    @Override
    public String getPath() {
        return "shopfront/filter/count";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addHeader("Content-Type", "application/json");
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        if (this.listener != null) {
            // A missing or non-numeric "count" is reported as 0, so a caller cannot tell it apart
            // from a real zero matches.
            this.listener.onSuccessResponse(this, response.optInt("count", 0));
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (this.listener != null) {
            this.listener.onErrorResponse(this, error);
        }
    }
}

/*
 * Fetches one stream's details from the path stream/<id> on the SLApiClient base. It sends a JSON
 * content type and turns a successful reply into a Stream object for the listener; errors are
 * passed on as they come.
 */
package com.albelix.videoPlayer.api;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.videoPlayer.Stream;

import org.json.JSONObject;

/** A video or live stream: its titles, state, licence and the address of its HLS playlist. */
public class GetStreamInfoApi extends SLApiClient {

    private String streamId;

    public GetStreamInfoApi(String streamId, SLApiClient.ResultListener ll) {
        super(ll);
        this.streamId = streamId;
    }

    @Override
    public String getPath() {
        // The stream id is put into the path as given, with no encoding.
        return "stream/" + streamId;
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        // Added after super.willSendRequest(), so it is set on top of whatever the base request
        // has prepared.
        addHeader("Content-Type", "application/json");
    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        // The base handling runs first; the listener then receives a Stream built from the raw
        // JSON, not the JSON itself.
        super.handleSuccessResponse(response);
        if (this.listener != null) {
            this.listener.onSuccessResponse(this, new Stream(response));
        }
    }

    @Override
    public void handleErrorResponse(MFResponseError error) {
        if (this.listener != null) {
            this.listener.onErrorResponse(this, error);
        }
    }
}

package com.albelix.mfClass.api;

import com.albelix.aws.SLApiClient;

/**
 * Base of the MF booking service's requests (SL private API): events, reservations and event types.
 */
public abstract class MFBookingBaseRequest extends SLApiClient {

    public MFBookingBaseRequest(SLApiClient.ResultListener listener) {
        super(listener);
    }
}

// Plain stand-in for Amazon SNS, the push-notification service the app registers each device token with. The
// registry serves no SNS client, and a push service is a host service that isn't rebuilt here: this hands back
// the endpoint address SNS would give the token, so the app's own code after the registration runs.
package com.amazonaws.services.sns;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class AmazonSNSClient {

    private final String platformApplication;

    /** @param platformApplication the app's name in the push service */
    public AmazonSNSClient(String platformApplication) {
        this.platformApplication = platformApplication;
    }

    /** Registers a device token; the same token always gets the same endpoint. */
    public String createPlatformEndpoint(String token) {
        return "arn:aws:sns:local:endpoint/GCM/" + platformApplication + "/"
                + UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8));
    }
}

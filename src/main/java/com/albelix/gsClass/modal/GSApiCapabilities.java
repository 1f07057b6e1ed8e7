package com.albelix.gsClass.modal;

import org.json.JSONObject;

/**
 * What the club's GS server accepts ({@code apiCapabilities} of the module type settings): a JWT token in place of
 * user and password, and the credentials as headers in place of parameters. The last one read is the one in use.
 */
public class GSApiCapabilities {
    private static GSApiCapabilities instance = new GSApiCapabilities();

    private boolean acceptsJWTToken = false;
    private boolean acceptsAuthViaHeader = false;

    private GSApiCapabilities() {
    }

    public GSApiCapabilities(JSONObject json) {
        acceptsJWTToken = json.optBoolean("acceptsJWTToken", false);
        acceptsAuthViaHeader = json.optBoolean("acceptsAuthViaHeader", false);
        instance = this;
    }

    public static GSApiCapabilities getInstance() {
        return instance;
    }

    public boolean isAcceptsJWTToken() {
        return acceptsJWTToken;
    }

    public boolean isAcceptsAuthViaHeader() {
        return acceptsAuthViaHeader;
    }
}

package com.albelix.splash;

import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * A link the app can open: the app URL that the router reads, the shareable deep-link URL, and the
 * params and eligibility that the server attached to it (kept as JSON text so that they parcel).
 */
@Parcel
public class DeepLinkInfo {
    public boolean isLicenceCheck = false;
    public boolean clearTop = false;
    String appUrl;
    String deepLinkUrl;
    String params;
    String eligibility;
    String referenceJSON;
    String referenceUrl;

    public DeepLinkInfo() {
    }

    public DeepLinkInfo(String url) {
        this.appUrl = url;
        this.deepLinkUrl = url;
    }

    public DeepLinkInfo(JSONObject jsonObject) {
        this.referenceJSON = jsonObject.toString();
        this.appUrl = jsonObject.optString("appUrl", null);
        this.deepLinkUrl = jsonObject.optString("url", null);
        this.clearTop = jsonObject.optBoolean("clearTop", false);
        JSONObject paramsObject = jsonObject.optJSONObject("params");
        if (paramsObject != null) {
            this.params = paramsObject.toString();
        }
        JSONObject eligibilityObject = jsonObject.optJSONObject("eligibility");
        if (eligibilityObject != null) {
            this.eligibility = eligibilityObject.toString();
        }
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppLinkToParse() {
        return appUrl != null ? appUrl : "";
    }

    public String getDeepLinkUrl() {
        return deepLinkUrl;
    }

    public String getParams() {
        return params;
    }

    public String getEligibility() {
        return eligibility;
    }

    public String getReferenceJSON() {
        return referenceJSON;
    }

    public String getReferenceUrl() {
        return referenceUrl;
    }

    public void setReferenceUrl(String referenceUrl) {
        this.referenceUrl = referenceUrl;
    }
}

/*
 * Describes a module that shows a web page: the page URL, whether the bottom bar stays visible,
 * optional script and stylesheet URLs to inject, parameters for that script, and a sign-on
 * template. readIO reads these after the base Module fields and keeps the two JSON objects as
 * text. getSSOTemplate and injectJsParams parse that text back into a new JSONObject on each call.
 */
package com.albelix.module;

import com.albelix.myfitapplib.model.JSONReadable;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcel;

/**
 * Bean serialization makes Parceler go through getters and setters, so a new field needs both to
 * survive parcelling.
 */
@Parcel(Parcel.Serialization.BEAN)
public class WebModule extends Module implements JSONReadable {

    private String webViewUrl;
    private boolean webViewAllowBottomBar = false;
    private String ssoTemplateString;
    private String injectJsUrl;
    private String injectCssUrl;
    private String injectJsParamsString;
    public WebModule() {

    }
    public WebModule(ModuleType type) {
        super(type);
    }

    public WebModule(JSONObject jsonObject) throws IOException, JSONException {
        readIO(jsonObject);
    }

    @Override
    public void readIO(JSONObject jsonObject) throws IOException, JSONException {
        super.readIO(jsonObject);
        // Missing URLs become empty strings, not null, so callers should test for "" rather than
        // null.
        this.webViewUrl = jsonObject.optString("webViewUrl", "");
        this.injectJsUrl=jsonObject.optString("injectJsUrl","");
        this.injectCssUrl=jsonObject.optString("injectCssUrl","");
        this.webViewAllowBottomBar = jsonObject.optBoolean("webViewAllowBottomBar", false);

        // The sign-on template and the script parameters are set only when present as objects.
        // Otherwise they keep their earlier value, which is null on a new object.
        JSONObject ssoJsonObject = jsonObject.optJSONObject("sso_template");
        if (ssoJsonObject != null) {
            setSsoTemplateString(ssoJsonObject.toString());
        }

        JSONObject injectJsParamsObject=jsonObject.optJSONObject("injectJsParams");
        if (injectJsParamsObject!=null)
        {
            this.injectJsParamsString=injectJsParamsObject.toString();
        }
    }

    public String getWebViewUrl() {
        return webViewUrl;
    }

    public void setWebViewUrl(String webViewUrl) {
        this.webViewUrl = webViewUrl;
    }
    public boolean isWebViewAllowBottomBar() {
        return webViewAllowBottomBar;
    }

    public void setWebViewAllowBottomBar(boolean webViewAllowBottomBar) {
        this.webViewAllowBottomBar = webViewAllowBottomBar;
    }

    public void setSsoTemplateString(String ssoTemplateString) {
        this.ssoTemplateString = ssoTemplateString;
    }

    public String getSsoTemplateString() {
        return ssoTemplateString;
    }
    /**
     * Parses the stored text afresh on every call. Text that is not valid JSON is logged and null
     * is returned.
     */
    public JSONObject getSSOTemplate(){
        JSONObject jsonSSO=null;
        try {
            jsonSSO = new JSONObject(ssoTemplateString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonSSO;
    }

    public void setInjectJsUrl(String injectJsUrl) {
        this.injectJsUrl = injectJsUrl;
    }
    public String getInjectJsUrl() {
        return injectJsUrl;
    }
    public void setInjectCssUrl(String injectCssUrl) {
        this.injectCssUrl = injectCssUrl;
    }
    public String getInjectCssUrl() {
        return injectCssUrl;
    }
    public void setInjectJsParamsString(String injectJsParamsString) {
        this.injectJsParamsString = injectJsParamsString;
    }
    public String getInjectJsParamsString() {
        return injectJsParamsString;
    }
    /**
     * Never returns null: missing text and unparsable text both give an empty object. Each call
     * returns a new object, so changes made to it are not kept.
     */
    public JSONObject injectJsParams(){
        if (injectJsParamsString==null){
            return new JSONObject();
        }
        JSONObject injectJsParams=null;
        try {
            injectJsParams=new JSONObject(injectJsParamsString);

        } catch (JSONException e) {
            e.printStackTrace();
            injectJsParams=new JSONObject();
        }
        return injectJsParams;
    }
}

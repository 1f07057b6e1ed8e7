/*
 * Shared base for the BL class-booking API requests: it extends the generic client with a JSON
 * content type, the device locale as a parameter, and error parsing for both failed HTTP calls and
 * replies that arrive but carry "Success": false. Subclasses set the url in their constructors and
 * override handleSuccessResponse, calling this version first. This version only records a failure
 * on getError(), so the callers in the booking and cancel requests must check the error code
 * afterwards. Failed calls always end in handleErrorResponse, which each subclass overrides to
 * fill in text it still lacks.
 */
package com.albelix.blClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BLBaseRequest extends BaseApiClient {


    /**
     * Set only through setBaseUrl. Subclass constructors read it once to build url, so changing it
     * after construction leaves url as it was.
     */
    protected String baseUrl;

    /**
     * Values for isRequiredCredentials; subclasses pick one in their constructors.
     */
    public   static final int AUTHENTICATION_NOT_REQUIRED = 0;
    public   static final int AUTHENTICATION_REQUIRED = 1;
    public   static final int AUTHENTICATION_REQUIRED_IF_AVAILABLE = 2;


    // 0 = not required, 1 = required, 2 = optional
    protected int isRequiredCredentials = AUTHENTICATION_NOT_REQUIRED;
    protected com.albelix.module.Module module;


    public void setBaseUrl(String baseUrl){
        this.baseUrl = baseUrl;
    }
    public BLBaseRequest(String url, Listener l) {
        super(url, l);
    }

    @Override
    public void fire() {
        super.fire();
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();

        // Runs after the parent's preparation, so these header, root key and locale values are
        // added on top of whatever it set up; the locale is sent as Locale.toString(), for example
        // "en_GB".
        addHeader("Content-Type", "application/json");
        rootKey = "data";
        addParam("locale", Locale.getDefault().toString());

    }

    @Override
    public void didReceiveErrorResponse(IOException e, Response response) {
        super.didReceiveErrorResponse(e,response);



        if(getError().getResponseBody() != null) {

            try {
                // The stored body must be a JSON object; any other body makes the constructor
                // throw and the catch below leaves the error as the parent set it.
                JSONObject errorResponse = new JSONObject(getError().getResponseBody());

                // getString throws when a key is absent, so the fields are read in this order and
                // stop at the first missing one: a body with ErrorCode and ErrorDescription but no
                // ErrorTitle sets the server code and then skips the description.
                String errorCode = errorResponse.getString("ErrorCode");
                getError().setServerSideErrorCode(errorCode);

                String errorTitle = errorResponse.getString("ErrorTitle");

                if (errorTitle != null && errorTitle.length() > 0) {
                    getError().setTitle(errorTitle);
                }

                String errorDescription = errorResponse.getString("ErrorDescription");

                if (errorDescription != null && errorDescription.length() > 0) {
                    getError().setDescription(errorDescription);
                }

            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
            catch (NullPointerException npe){
                npe.printStackTrace();
            }
        }

        // 1007: unauthorised request
        if(getError().getCode() == 1007){
            // Runs after the body is parsed, so for code 1007 these local strings replace any
            // title or description the server sent.
            getError().setTitle(App.instance().getString(R.string.bl_unauthorised_request_title));
            getError().setDescription(App.instance().getString(R.string.bl_unauthorised_request_description));
        }

        // getError() is passed on, so subclass overrides fill missing text on that same error
        // object.
        handleErrorResponse(getError());
    }

    @Override
    public void handleSuccessResponse(JSONObject success){

        try {
            // A missing or non-boolean Success key throws, and the empty catch leaves the error
            // untouched, so the subclass treats the reply as successful at this stage.
            boolean isSuccess = success.getBoolean("Success");
            if (!isSuccess) {
                String errorCode = success.getString("ErrorCode");

                getError().setServerSideErrorCode(errorCode);

                // Only the exact text INVALID_LOGIN maps to 1007; every other server code,
                // including an empty one, becomes 1004. Title and description use optString, so
                // absent keys give empty strings instead of throwing.
                if(errorCode.equals("INVALID_LOGIN")){
                    getError().setCode(1007);
                } else {
                    getError().setCode(1004);
                }


                getError().setTitle(success.optString("ErrorTitle"));
                getError().setDescription(success.optString("ErrorDescription"));


            }
        }catch (JSONException e){

        }catch (NullPointerException e){

        }

    }

}

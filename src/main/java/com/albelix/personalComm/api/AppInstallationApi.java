/*
 * Registers this device's app installation with the server, or updates the existing record, and
 * stores the id the server returns. willSendRequest builds the body from device and OS details,
 * locale, app id and version, all clubs, the default club and the push endpoint. It chooses POST
 * when no installation id is stored and PATCH with that id otherwise. handleSuccessResponse saves
 * the returned id, so later sends from this device become PATCH updates. A response without an id
 * is turned into error 1004, and both outcomes reach the listener given at construction.
 */
package com.albelix.personalComm.api;

import android.os.Build;

import com.albelix.api.MFResponseError;
import com.albelix.aws.SLApiClient;
import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.utils.DateUtils;
import com.albelix.utils.NotificationUtils;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInstallationApi extends SLApiClient {


    public AppInstallationApi(ResultListener listener) {
        super(listener);
        // Only a starting value: willSendRequest always sets the method again from the stored
        // installation id.
        this.httpMethodName = "POST";
    }

    @Override
    public void willSendRequest() {
        super.willSendRequest();
        addBodyParam("deviceName",Build.MODEL);
        addBodyParam("deviceModel",Build.MODEL);
        addBodyParam("os","Android");
        addBodyParam("osVersion",Build.VERSION.RELEASE);
        addBodyParam("locale",Locale.getDefault().toString());
        // A non-numeric app id makes parseInt throw NumberFormatException, which is not caught in
        // this method.
        addBodyParam("appId",Integer.parseInt(Config.getAppId()));
        addBodyParam("build",App.instance().getVersionCode());
        try {
            JSONObject appVersion = new JSONObject();
            appVersion.put("version", App.instance().getVersion());
            appVersion.put("build", App.instance().getVersionCode());
            addBodyParam("appVersion", appVersion);
        }catch (JSONException exception)
        {

        }
        String appInstallationId  = Config.getSLAppInstallationId();
        // A known installation id means the installation already exists and is updated
        if(appInstallationId == null || appInstallationId.length() <=0) {
            // The install timestamp is sent only when the record is first created, never on a
            // PATCH update.
            addBodyParam("installed", DateUtils.getISO8601StringFromDateWithMilliSecEn(new Date()));
            this.httpMethodName = "POST";
        }else{
            addBodyParam("id",appInstallationId);
            this.httpMethodName = "PATCH";
        }

        addBodyParam("pushEnabled",false);

        if (NotificationUtils.isNotificationEnabled()){
            addBodyParam("pushEnabled",true);
        }
        else{
            addBodyParam("pushEnabled",false);
        }
        try{
            JSONArray clubIds = new JSONArray();

            // Each club becomes an object whose id is a string, so club 12 gives {"id":"12"}. With
            // no clubs the array is sent empty.
            for(Club club : Club.getAll()){
                JSONObject item = new JSONObject();
                item.put("id", String.valueOf(club.getId()));
                clubIds.put(item);
            }
            addBodyParam("clubs", clubIds);


        }catch (JSONException exception)
        {

        }

        int currentClubID  = Config.getInstance().getDefaultClubId();
        // -1 means no default club is set, and in that case currentClub is left out of the body.
        if(currentClubID!= -1) {

            try{
                JSONObject item = new JSONObject();
                item.put("id", String.valueOf(currentClubID));
                addBodyParam("currentClub", item);


            }catch (JSONException exception)
            {

            }

        }

        addBodyParam("endPointArn", Config.getInstance().getEndPointArnForSNS());


    }

    @Override
    public void handleSuccessResponse(JSONObject response) {
        super.handleSuccessResponse(response);
        boolean shouldError = false;
        try {
            // getString throws JSONException when "id" is missing, and a null response ends in the
            // NullPointerException branch. Either way no id is stored.
            Config.setSLAppInstallationId(response.getString("id"));
        } catch (JSONException e) {
            shouldError = true;
            e.printStackTrace();
        }catch (NullPointerException e)
        {
            shouldError =  true;
            e.printStackTrace();
        }
        if(shouldError)
        {
            // The error object from getError is given code 1004 and sent through this class's own
            // error path, so the listener sees a failure instead of a success.
            getError().setCode(1004);
            handleErrorResponse(getError());
        }else{
            if(listener!=null)
            {
                listener.onSuccessResponse(this,this);
            }
        }

    }

    @Override
    public void handleErrorResponse(MFResponseError errorResponse) {
        // Errors are only passed on: nothing is retried and no stored state is changed here.
        if(listener!=null)
        {
            listener.onErrorResponse(this,errorResponse);
        }
    }

    @Override
    public String getPath() {
        return "appInstallation";
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        String message = App.instance().getString(R.string.default_unknown_error_title);
        return message;
    }

    @Override
    public String getErrorTitleFor(int errorCode) {
        String message = App.instance().getString(R.string.default_unknown_error_message);
        return message;
    }
}

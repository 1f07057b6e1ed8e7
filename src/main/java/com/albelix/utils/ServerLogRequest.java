/*
 * Defines a request that logs app events. Before it sends, it adds the device UUID, the app id and
 * the default club id to the parameters. Its own response handlers ignore the reply. The EventType
 * enum maps event kinds to the integer codes sent with them.
 */
package com.albelix.utils;

import com.albelix.api.BaseApiClient;
import com.albelix.api.MFBaseRequest;
import com.albelix.api.MFResponseError;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.Preferences;
import com.albelix.myfitapplib.network.DeviceUuidFactory;

import org.json.JSONObject;

public class ServerLogRequest extends MFBaseRequest {

    @Override
    public void willSendRequest() {
        // The base request prepares first, and these three identifying parameters are then added
        // to every log event.
        super.willSendRequest();
        DeviceUuidFactory factory = new DeviceUuidFactory(App.instance());
        addParam("deviceId", factory.getDeviceUuid().toString());
        addParam("app", Config.getAppId());
        addParam("clubId", Config.getInstance().getDefaultClubId());
    }

    /**
     * Errors are dropped here, so this class does not retry a failed log event.
     */
    @Override
    public void handleErrorResponse(MFResponseError error) {

    }

    @Override
    public void handleSuccessResponse(JSONObject jsonObject) {

    }

    /**
     * The title here and the message below are fixed generic strings, whatever errorCode is
     * passed.
     */
    @Override
    public String getErrorTitleFor(int errorCode) {
        return App.instance().getString(R.string.club_search_default_error_message_title);
    }

    @Override
    public String getErrorMessageFor(int errorCode) {
        return App.instance().getString(R.string.default_unknown_error_message);
    }

    /**
     * Without an explicit url, the endpoint is the logAppEventV2 path on the host that is active
     * in preferences when the request is constructed.
     */
    public ServerLogRequest(BaseApiClient.Listener listener) {
        super(null, listener);
        this.url = Preferences.getActiveHost(App.instance()) + "/logEvent/logAppEventV2";
    }

    public ServerLogRequest(String url, BaseApiClient.Listener listener) {
        super(url, listener);
    }

    public enum EventType {
        MODULE_OPEN(1),
        CLUB_SEARCH(2),
        BEACON_ENTER(3),
        BEACON_EXIT(4),
        NEWS_ARTICLE_VIEW(5),
        INFO_ARTICLE_VIEW(6),
        SHARE(7),
        CODE_SCAN(8),
        INTRATECH_CHECKIN_FAILURE(9);

        private final int value;

        EventType(int value) {
            this.value = value;
        }

        /**
         * Searches the constants one by one, and any unknown code, such as 42, falls back to
         * MODULE_OPEN instead of returning null.
         */
        public static EventType fromInt(int value) {
            for (EventType type : EventType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return MODULE_OPEN;
        }

        public int getValue() {
            return value;
        }
    }
}

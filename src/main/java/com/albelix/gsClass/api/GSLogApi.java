package com.albelix.gsClass.api;

import com.albelix.api.BaseApiClient;
import com.albelix.config.Config;
import com.albelix.myfitapplib.App;
import com.albelix.myfitapplib.network.DeviceUuidFactory;
import com.albelix.utils.GSErrorLog;
import com.albelix.utils.GSEventLog;

/**
 * Logs a GS event ({@code evtType}) with the app, device and club; callers add {@code mod}, {@code scopeId},
 * {@code rURL} and {@code err}.
 */
public class GSLogApi extends GSEventLog {

    public GSLogApi(BaseApiClient.Listener listener, GSErrorLog.GSActivityLogTypes type) {
        super(listener);
        addParam("appid", Config.getAppId());
        addParam("uid", new DeviceUuidFactory(App.instance()).getDeviceUuid().toString());
        addParam("appver", App.instance().getVersionCode());
        addParam("club", Config.getInstance().getDefaultClubId());
        addParam("evtType", type.name());
    }
}

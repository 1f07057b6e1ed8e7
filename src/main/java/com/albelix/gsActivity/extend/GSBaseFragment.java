package com.albelix.gsActivity.extend;

import com.albelix.gsClass.api.GSBaseRequest;
import com.albelix.module.Module;
import com.albelix.utils.KinesisEventLog;

/**
 * A fragment of a GS module: its request events carry the request's details and the fragment's module.
 */
public class GSBaseFragment extends ActivityBaseFragment {

    public KinesisEventLog getEventLoggerForRequest(GSBaseRequest request) {
        KinesisEventLog eventLog = request.getEventLoggerForRequest(request);
        Module module = getModule();
        if (module != null) {
            eventLog.setModule(module);
            eventLog.addHeaderParam("externalIdentityProvider", module.getProviderIdAsString());
        }
        return eventLog;
    }
}

/*
 * A callback that receives a sync status and any extra data.
 */
package com.albelix.utils;

public interface AppInstallationCallback {
    void result(AppSyncResponse response, Object data);
}

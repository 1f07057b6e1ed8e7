/*
 * Wraps a sync status, success or error, in a public field.
 */
package com.albelix.utils;

public class AppSyncResponse {
    public AppSyncResponseStatus status;

    public AppSyncResponse(AppSyncResponseStatus status) {
        this.status = status;
    }
}

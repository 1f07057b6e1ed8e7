/*
 * The two outcomes a sync response can carry: success or error.
 */
package com.albelix.utils;

public enum AppSyncResponseStatus {
    Success,
    Error
}

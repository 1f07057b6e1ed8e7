/*
 * Four states of a licence check: not started, requesting, granted, failed.
 */
package com.albelix.videoPlayer;

public enum LicenceCheckStatus
{
    NONE,
    REQUESTING,
    GRANTED,
    FAILED
}

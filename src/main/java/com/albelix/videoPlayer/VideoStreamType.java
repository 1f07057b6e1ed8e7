/*
 * Whether a stream is recorded video on demand or live.
 */
package com.albelix.videoPlayer;

public enum VideoStreamType
{
    VOD,
    LIVE
}

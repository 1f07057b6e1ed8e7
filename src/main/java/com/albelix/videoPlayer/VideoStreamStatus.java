package com.albelix.videoPlayer;

public enum VideoStreamStatus
{
    NONE,
    WAIT,
    LIVE,
    PAUSED,
    DONE;

    /** The status named by the server, or null when it is missing or unknown. */
    public static VideoStreamStatus from(String status)
    {
        for (VideoStreamStatus value : values()) {
            if (value.name().equals(status)) {
                return value;
            }
        }
        return null;
    }
}

/*
 * Which of three views the live-stream share page is showing.
 */
package com.albelix.videoPlayer;

public enum LiveStreamSharePageMode
{
    List,
    ShareToLap,
    ShareViaCable
}

package com.albelix.videoPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/** A VideoView that tells a listener when playback is started or paused, by the user or by the code. */
public class MFVideoView extends VideoView
{
    public interface PlayPauseListener {
        void onPlay();
        void onPause();
    }

    private PlayPauseListener playPauseListener;

    public MFVideoView(Context context) {
        super(context);
    }

    public MFVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayPauseListener(PlayPauseListener listener) {
        this.playPauseListener = listener;
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null) {
            playPauseListener.onPlay();
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null) {
            playPauseListener.onPause();
        }
    }
}

package com.albelix.rewards;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * Slide to confirm: releasing the thumb at the end of the track calls the listener, releasing it
 * anywhere else lets it spring back.
 */
public class SlideButton extends SeekBar {
    private SlideButtonListener listener;

    public SlideButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSlideButtonListener(SlideButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getProgress() >= getMax() * 9 / 10 && listener != null) {
                listener.handleSlide();
            }
            setProgress(0);
        }
        return handled;
    }
}

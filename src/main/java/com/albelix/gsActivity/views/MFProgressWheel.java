/*
 * Wraps the mf_progress_wheel layout in a LinearLayout that swallows touches.
 * onInterceptTouchEvent always returns true, so child views never get events, and the one-argument
 * constructor also adds a listener that consumes every touch.
 */
package com.albelix.gsActivity.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.albelix.factorgym.R;

public class MFProgressWheel extends LinearLayout {

    public MFProgressWheel(Context context) {
        super(context);
        init();

        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public MFProgressWheel(Context context, AttributeSet attrs){
        super(context,attrs);
        init();
    }

    public MFProgressWheel(Context context, AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
        init();
    }

    private void init(){
        inflate(getContext(),R.layout.mf_progress_wheel,this);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning true claims every gesture for this view, so nothing inside it reacts.
        Log.d("ERROR","onInterceptTouchEvent");
        return true;
    }

}

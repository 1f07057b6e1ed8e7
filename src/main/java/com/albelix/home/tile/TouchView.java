/*
 * Transparent overlay over a home tile that dims it while pressed and reports a click on release.
 * The constructor copies the tile's size, position and corner radius, with placement done through
 * RelativeLayout margins, so positioning relies on a RelativeLayout parent. onTouchEvent switches
 * between the two states and redraws only on a change, and onDraw paints the dim layer just in the
 * pressed state.
 */
package com.albelix.home.tile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.albelix.home.HomeTile;

public class TouchView extends View {

    private static final String TAG = TouchView.class.getName();

    enum State
    {
        DEFAULT,
        PRESSED
    }

    private View.OnClickListener ocl;
    private Paint paintBG;
    private RectF outerRect;
    private int cornerSize;
    private State state;

    public TouchView(Context context, HomeTile tile) {
        super(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tile.getWidth(), tile.getHeight());
        params.leftMargin = tile.x;
        params.topMargin  = tile.y;
        this.setLayoutParams(params);

        this.state = State.DEFAULT;

        paintBG = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Alpha 126 of 255 gives black at about 49 percent opacity.
        paintBG.setColor(Color.argb(126, 0, 0, 0));
        outerRect = new RectF(0,0,tile.getWidth(),tile.getHeight());
        cornerSize = tile.cornerRadius;

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Translucent overlay while the tile is pressed
        if( state == State.PRESSED )
            canvas.drawRoundRect(outerRect, cornerSize, cornerSize, paintBG);

    }

    /**
     * Keeps its own listener instead of handing it to View, so clicks come only from onTouchEvent.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        this.ocl = l;
    }

    public boolean onTouchEvent(MotionEvent event) {

        State before = state;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                state = State.PRESSED;

                break;

            case MotionEvent.ACTION_UP:

                state = State.DEFAULT;

                // The click fires on every ACTION_UP, including a release outside the view's
                // bounds.
                if( ocl != null )
                    ocl.onClick(this);

                break;

            case MotionEvent.ACTION_CANCEL:
                state = State.DEFAULT;
                break;
        }

        if( before != state )
            this.invalidate();

        // Returning true consumes the gesture, so the later move, up and cancel events keep
        // arriving here.
        return true;
    }

}

/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which the registry does not serve (jitpack only).
 * The app only shows an image in it; this plain image view does that, without pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

/*
 * A text view that switches to the Roboto regular face from GSSingleton as it is built, and keeps
 * any bold or italic style its layout gave it.
 */
package com.albelix.extend;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.albelix.gsActivity.utils.GSSingleton;

/** A text view in the app's Roboto face. */
public class MFRobotoTextView extends AppCompatTextView {

    public MFRobotoTextView(Context context) {
        super(context);
        init();
    }

    public MFRobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The layout editor's preview skips this, so GSSingleton is only reached when the app is
        // running.
        if (!isInEditMode()) {
            // Style 0 (normal) is used when there is no typeface yet.
            setTypeface(GSSingleton.getInstance().getRobotoRegular(), getTypeface() == null ? 0 : getTypeface().getStyle());
        }
    }
}

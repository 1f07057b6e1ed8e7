package de.fenvemex.android.utils;

import android.content.Intent;
import android.view.KeyEvent;

/** An activity whose own key and result handling its helpers can still reach past their overrides. */
public interface ParentActivity {
    boolean superOnKeyDown(int keyCode, KeyEvent event);

    void superStartActivityForResult(Intent intent, int requestCode);
}

/*
 * Lets helpers show dialogs through the Activity's id-based managed-dialog API.
 * showDialog(DialogCreator) stores the creator under a fresh id and requests that id, and
 * onCreateDialog takes the creator back out and builds the dialog. It also exposes the base
 * onKeyDown and startActivityForResult to ParentActivity callers.
 */
package de.fenvemex.android.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class CustomActivity extends Activity implements ParentActivity {
    private static final String TAG = CustomActivity.class.getName();

    private final Map<Integer, DialogCreator> dialogs = new HashMap<Integer, DialogCreator>();
    /**
     * Incremented before each use, so the first id is 50001 and each creator gets its own key.
     */
    private int dialogID = 50000;

    public void showDialog(DialogCreator creator) {
        dialogID++;
        dialogs.put(dialogID, creator);
        try {
            showDialog(dialogID);
        } catch (WindowManager.BadTokenException e) {
            // Thrown when the window can no longer show a dialog; it is only logged.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final DialogCreator creator = dialogs.get(id);
        if (creator != null) {
            // Each creator is used once; an unknown or already used id falls back to the base
            // implementation.
            dialogs.remove(id);
            return creator.create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean superOnKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void superStartActivityForResult(Intent i, int requestCode) {
        super.startActivityForResult(i, requestCode);
    }

    public static interface DialogCreator {
        public Dialog create();
    }
}

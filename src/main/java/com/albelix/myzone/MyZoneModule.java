package com.albelix.myzone;

import android.app.Activity;
import android.app.AlertDialog;

import com.albelix.factorgym.R;

/**
 * Stand-in for the Myzone partner integration, whose SDK this build does not have: running the module
 * tells the user that the partner service is not available here.
 */
public class MyZoneModule {

    public static void run(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("Myzone")
                .setMessage(R.string.partner_module_unavailable_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}

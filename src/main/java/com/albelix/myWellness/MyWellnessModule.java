package com.albelix.myWellness;

import android.app.Activity;
import android.app.AlertDialog;

import com.albelix.factorgym.R;

/**
 * Stand-in for the MyWellness partner integration, whose SDK this build does not have: running the module
 * tells the user that the partner service is not available here.
 */
public class MyWellnessModule {

    public static void run(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("MyWellness")
                .setMessage(R.string.partner_module_unavailable_message)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}

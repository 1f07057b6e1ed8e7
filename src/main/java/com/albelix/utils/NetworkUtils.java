/*
 * Reports whether the device has an active network that is connected, asking the connectivity
 * service through the App instance.
 */
package com.albelix.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.albelix.myfitapplib.App;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) App.instance().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        }catch(NullPointerException e){
            // A null App instance or service ends up here, and the network is then reported as
            // available.
            return true;
        }
    }
}

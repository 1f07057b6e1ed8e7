/*
 * Gives the Cast framework its options: the receiver application id read from Config, and no
 * session providers beyond the default one.
 */
package com.albelix.videoPlayer;

import android.content.Context;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.albelix.config.Config;

import java.util.List;

/** Hands the Cast framework the club's receiver application; the manifest names this class. */
public class CastOptionsProvider implements OptionsProvider {

    @Override
    public CastOptions getCastOptions(Context context) {
        return new CastOptions.Builder()
                .setReceiverApplicationId(Config.getChromeCastAppId())
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Returning null tells the Cast framework that there are no extra session providers to
        // register.
        return null;
    }
}

/*
 * Static helpers shared across the app. They load clubs into the configuration, decide whether
 * start-up must run again, and create and keep a random 64-byte key in shared preferences. They
 * also read JWT payloads, recognise app-scheme and web links, and do small conversions for
 * streams, MD5 hashes, durations, nullable integers, connectivity, prices and colours. The class
 * keeps no state of its own; what it reads lives in Config, preferences or Android services.
 */
package com.albelix.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.albelix.config.Club;
import com.albelix.config.Config;
import com.albelix.factorgym.R;
import com.albelix.modal.AppUser;
import com.albelix.myfitapplib.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Currency;

public final class Utils {

    private static final String TAG = "Utils";

    private Utils() {
    }

    /** Adds the clubs to the app's club list; the first becomes the default one when asked. */
    public static void addClubsToApp(ArrayList<Club> clubs, boolean makeFirstDefault) {
        // A null or empty list changes nothing, and no default is set even when makeFirstDefault
        // is true.
        if (clubs == null || clubs.isEmpty()) {
            return;
        }
        for (Club club : clubs) {
            Club.addClub(club);
        }
        if (makeFirstDefault) {
            Club.setAsDefaultClub(clubs.get(0));
        }
    }

    /** True when the start-up steps must run again for the active club (its account has no member yet). */
    public static boolean needToLoadSplashScreen() {
        Club club = Config.getInstance().getActiveClub();
        // Any one missing piece is enough: no installation id, no active club, a club without an
        // account id, or no user for the current account.
        return Config.getSLAppInstallationId() == null || club == null || club.getAccountId() == null
                || AppUser.getMFUserForCurrentAccount() == null;
    }

    /** The key of the local database: made once per installation and kept. */
    public static byte[] getKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.myfitapp.config", Context.MODE_PRIVATE);
        String saved = prefs.getString("REALM_KEY", null);
        // Only on the first call are 64 random bytes made, stored as Base64 without line breaks,
        // and written with commit() so they are on disk before being returned. Later calls decode
        // the same text, so the key stays the same until the preferences are cleared.
        if (saved == null) {
            byte[] key = new byte[64];
            new SecureRandom().nextBytes(key);
            saved = Base64.encodeToString(key, Base64.NO_WRAP);
            prefs.edit().putString("REALM_KEY", saved).commit();
        }
        return Base64.decode(saved, Base64.NO_WRAP);
    }

    /** Stands where the app keeps a secret hidden from readers: it decodes nothing and hands the value on. */
    public static String getThakkolFrom(String value) {
        return value;
    }

    /** The payload of a JSON web token, as JSON text. */
    public static String decoded(String jwt) {
        // split takes a regex, hence the escaped dot. For header.payload.signature, parts[1] is
        // the payload. Fewer than two parts gives null, and a null jwt throws.
        String[] parts = jwt.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        // The payload is base64url without padding, which is why URL_SAFE and NO_PADDING are set;
        // the decoded bytes are read as UTF-8.
        return new String(Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING), StandardCharsets.UTF_8);
    }

    /** A link in the app's own scheme, which the server resolves into a screen. */
    public static boolean isADeepLink(String url) {
        // getScheme() is null for a URL without a scheme, and equalsIgnoreCase(null) is false, so
        // such a URL is not a deep link.
        return url != null && App.instance().getString(R.string.deep_link_scheme).equalsIgnoreCase(Uri.parse(url).getScheme());
    }

    /** A web link whose path names one of the screens the app opens itself. */
    public static boolean isAUniversalLink(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        // A single path segment that LinkActions recognises is enough, wherever it sits in the
        // path.
        for (String segment : uri.getPathSegments()) {
            if (UniversalLinkRouter.LinkActions.fromString(segment) != null) {
                return true;
            }
        }
        return false;
    }

    public static String convertStreamToString(InputStream inputStream) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // Copies in 4 KB chunks until read() returns -1; the stream is left open for the
            // caller. A read error is logged and becomes an empty string, which callers cannot
            // tell apart from an empty stream.
            while ((read = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "read failed", e);
            return "";
        }
    }

    public static void logB(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void log(View view) {
        Log.d(TAG, String.valueOf(view));
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x prints a byte as two lowercase hex digits, and a negative byte as its
                // unsigned value, so the 16-byte digest always gives 32 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Seconds of an ISO-8601 duration such as PT1H30M. */
    public static long parseDuration(String duration) {
        // For PT1H30M this is 3600 + 1800 = 5400. Malformed text throws DateTimeParseException,
        // and fractions of a second are dropped.
        return Duration.parse(duration).getSeconds();
    }

    public static boolean isZero(Integer value) {
        return value != null && value == 0;
    }

    public static boolean isGreaterThanZero(Integer value) {
        return value != null && value > 0;
    }

    /**
     * Here null counts as zero, unlike isZero and isGreaterThanZero, where null gives false.
     */
    public static boolean isNullORZero(Integer value) {
        return value == null || value == 0;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both read as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String formatPrice(Currency currency, Float price) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        if (currency != null) {
            format.setCurrency(currency);
        }
        // Uses the default locale's currency format. A null currency keeps that locale's own
        // currency, and a null price prints as a zero amount.
        return format.format(price == null ? 0f : price);
    }

    public static int getColorFromResource(int colorResource) {
        return ContextCompat.getColor(App.instance(), colorResource);
    }
}

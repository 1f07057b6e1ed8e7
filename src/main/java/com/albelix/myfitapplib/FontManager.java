/*
 * Turns font names into Typeface objects backed by the app's bundled raw font files and caches
 * each result by the requested name. getFont checks the cache first, maps the name to a resource
 * through getRes, and loads it through getFontFromRes. getFontFromRes copies the raw resource to a
 * temporary file in the cache directory, builds the Typeface from that file and deletes it. A
 * failed load returns Typeface.DEFAULT without caching, so the next request for that name tries
 * again.
 */
package com.albelix.myfitapplib;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class FontManager {

    private static final String TAG = FontManager.class.getCanonicalName();
    private Context context;
    private HashMap<String, Typeface> fontMap;

    public FontManager(Context context) {
        this.context = context;
        // Entries are keyed by requested name, so several names that map to the same resource each
        // load and cache their own Typeface.
        fontMap = new HashMap<String, Typeface>(4);
    }

    /**
     * Any name not listed falls back to R.raw.robotobold, the same file as "Helvetica-Bold".
     */
    private int getRes(String name) {
        if (name.equals("Helvetica-Bold")) {
            return R.raw.robotobold;
        } else if (name.equals("AvenirNextCondensed-Bold") || name.equals("AvenirNextCondensed-DemiBold")
                || name.equals("HelveticaNeue-CondensedBold")) {
            return R.raw.robotocondensedbold;
        } else if (name.equals("fontawesome-webfont")) {
            return R.raw.fontawesomewebfont;
        } else {
            return R.raw.robotobold;
        }
    }

    public Typeface getFont(String name) {
        Typeface font = fontMap.get(name);

        if (font == null) {
            int res = getRes(name);
            Log.d(TAG, "Load font:" + name);
            font = loadFont(res);
            if (font == null) {
                Log.e(TAG, "Unable to load default font!!!");
                return Typeface.DEFAULT;
            } else {
                fontMap.put(name, font);
            }
        }

        return font;
    }

    private Typeface loadFont(int resource) {
        return getFontFromRes(resource);
    }

    // Copies the raw resource to a temporary cache file and creates the typeface from it
    private Typeface getFontFromRes(int resource) {
        Typeface tf = null;
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resource);
        } catch(Resources.NotFoundException e) {
            Log.e(TAG, "Could not load font in resources!");
        }

        // The current time in milliseconds gives each load its own file name, of the form
        // tmp<millis>.raw.
        String outPath = context.getCacheDir() + "/tmp" + System.currentTimeMillis() + ".raw";

        try
        {
            // The buffer is sized by available(), and bytes are copied in chunks until read
            // returns 0 or -1.
            byte[] buffer = new byte[is.available()];
            BufferedOutputStream boutC = new BufferedOutputStream(new FileOutputStream(outPath));
            int l = 0;
            while((l = is.read(buffer)) > 0)
                boutC.write(buffer, 0, l);

            boutC.close();

            // Typeface.createFromFile takes a file path, which is why the resource is first copied
            // out; the file is deleted as soon as the Typeface exists.
            Typeface actualType = Typeface.createFromFile(outPath);
            File delete = new File(outPath);
            delete.delete();
            tf = actualType;
        }
        catch (IOException IOe) {
            Log.e(TAG, "Error reading in font!");
            return null;
        }
        Log.d(TAG, "Successfully loaded font.");
        return tf;
    }
}

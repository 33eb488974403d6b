/*
 * Loads font files from the app's assets and keeps each Typeface in a static map keyed by file
 * name, so later requests reuse it.
 */
package com.normemex.missgorgeous.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache {

    /**
     * Each name is a path relative to the assets root.
     */
    public static final String ROBOTO_BOLD = "Roboto-Bold.ttf";
    public static final String ROBOTO_REGULAR = "Roboto-Regular.ttf";
    public static final String ROBOTO_LIGHT = "Roboto-Light.ttf";
    public static final String ROBOTO_MEDIUM = "Roboto-Medium.ttf";
    public static final String DROID_SERIF_BOLD = "DroidSerif-Bold.ttf";
    public static final String DROID_SERIF_REGULAR = "DroidSerif-Regular.ttf";
    public static final String POPPINS_LIGHT = "Poppins-Light.ttf";
    public static final String POPPINS_BOLD = "Poppins-Bold.ttf";
    public static final String POPPINS_MEDIUM = "Poppins-Medium.ttf";
    public static final String POPPINS_REGULAR = "Poppins-Regular.ttf";
    public static final String GABRIOLA_REGULAR = "Gabriola-Regular.ttf";

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    /**
     * A cached font is returned without touching the context. On a load failure it returns null
     * and caches nothing, so the next call tries again.
     */
    public static Typeface getTypeface(Context context, String fontName) {
        Typeface typeface = fontCache.get(fontName);
        if(typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontName);
            } catch (Exception e) {
                return null;
            }
            fontCache.put(fontName, typeface);
        }
        return typeface;

    }

}

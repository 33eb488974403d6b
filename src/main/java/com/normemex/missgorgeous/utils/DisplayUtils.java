package com.normemex.missgorgeous.utils;

import android.content.res.Resources;

/**
 * Unit conversions that need no Context: the system display metrics are used.
 */
public final class DisplayUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

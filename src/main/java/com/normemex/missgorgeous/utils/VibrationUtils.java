/*
 * Vibrates once for duration milliseconds, using VibrationEffect on API 26 and later and the older
 * long-based call below it.
 */
package com.normemex.missgorgeous.utils;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.normemex.missgorgeous.ui.main.MainActivity;

public class VibrationUtils {

    public static void vibrate(int duration, MainActivity mainActivity) {
        Vibrator v = (Vibrator) mainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // DEFAULT_AMPLITUDE lets the system pick the strength; createOneShot rejects a
            // duration of zero or less.
            v.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(duration);
        }
    }
}

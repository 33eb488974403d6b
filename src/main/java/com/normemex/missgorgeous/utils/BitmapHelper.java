/*
 * Prepares bitmaps for transfer: encode writes JPEG at quality 100 as Base64 text, and
 * resizeBitmap scales to fit a square bound while keeping the aspect ratio.
 */
package com.normemex.missgorgeous.utils;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapHelper {

    private BitmapHelper() {

    }

    /**
     * Change bitmap to base64 encoded image
     */

    public static String encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        byte[] byteArray = out.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output.
        return Base64.encodeToString(byteArray, Base64.DEFAULT);

    }

    public static Bitmap resizeBitmap(Bitmap bitmap, int maxSize) {
        double aspectRatio = (double) bitmap.getWidth() /
                (double) bitmap.getHeight();
        int width = maxSize;
        int height = maxSize;
        // Example with maxSize 1000: 4000x3000 gives 1000x750, 3000x4000 gives 750x1000, and a
        // square takes the else branch as 1000x1000. Smaller bitmaps are scaled up the same way.
        if (aspectRatio > 1) {
            width = maxSize;
            height = (int)(width / aspectRatio);
        } else {
            height = maxSize;
            width = (int)(height * aspectRatio);
        }
        return Bitmap.createScaledBitmap(bitmap,
                width, height, false);
    }

}

/*
 * Scales bitmaps down by a whole-number factor.
 */
package com.meldavan.ocalendar.core;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * A new bitmap scaled down from the given one, each side divided by scale, at least 1 px.
     */
    public static Bitmap makeThumbnail(Bitmap bitmap, int scale) {
        // Integer division: 100 × 30 at scale 4 gives 25 × 7, and scale 0 throws
        // ArithmeticException.
        int width = Math.max(1, bitmap.getWidth() / scale);
        int height = Math.max(1, bitmap.getHeight() / scale);
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

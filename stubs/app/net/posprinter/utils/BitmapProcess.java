/*
 * Stand-in for the label printer SDK's (net.posprinter, not served) bitmap helpers.
 */
package net.posprinter.utils;

import android.graphics.Bitmap;

public class BitmapProcess {
    // scaled to the width given, keeping the aspect ratio
    public static Bitmap compressBmpByYourWidth(Bitmap bitmap, int width) {
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

/*
 * Stand-in for the label printer SDK's (net.posprinter, not served) bitmap conversion types:
 * how a picture becomes printer dots.
 */
package net.posprinter.utils;

public class BitmapToByteData {
    public enum BmpType {
        // a dot wherever the pixel is darker than mid grey
        Threshold
    }
}

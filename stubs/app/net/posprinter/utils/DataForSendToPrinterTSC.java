/*
 * Stand-in for the label printer SDK's (net.posprinter, not served) TSC (TSPL) command builder:
 * each method returns the command's bytes as a TSC label printer takes them.
 */
package net.posprinter.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;

public class DataForSendToPrinterTSC {

    private static byte[] command(String text) {
        return (text + "\r\n").getBytes(StandardCharsets.UTF_8);
    }

    private static String mm(double value) {
        return new DecimalFormat("0.##").format(value) + " mm";
    }

    public static byte[] sizeBymm(double width, double height) {
        return command("SIZE " + mm(width) + "," + mm(height));
    }

    public static byte[] gapBymm(double gap, double offset) {
        return command("GAP " + mm(gap) + "," + mm(offset));
    }

    public static byte[] cls() {
        return command("CLS");
    }

    public static byte[] direction(int direction) {
        return command("DIRECTION " + direction);
    }

    public static byte[] box(int x, int y, int xEnd, int yEnd, int thickness) {
        return command("BOX " + x + "," + y + "," + xEnd + "," + yEnd + "," + thickness);
    }

    public static byte[] barCode(int x, int y, String type, int height, int human, int rotation, int narrow,
                                 int wide, String content) {
        return command("BARCODE " + x + "," + y + ",\"" + type + "\"," + height + "," + human + "," + rotation + ","
                + narrow + "," + wide + ",\"" + content + "\"");
    }

    public static byte[] text(int x, int y, String font, int rotation, int xMultiple, int yMultiple, String content) {
        return command("TEXT " + x + "," + y + ",\"" + font + "\"," + rotation + "," + xMultiple + "," + yMultiple
                + ",\"" + content + "\"");
    }

    // BITMAP x,y,width in bytes,height,mode,data: one bit per dot, row by row, 0 = a black dot
    public static byte[] bitmap(int x, int y, int mode, Bitmap bitmap, BitmapToByteData.BmpType type) {
        // The type argument is never read: every pixel that is at least half opaque and darker
        // than grey 128 becomes a dot, whereas the SDK chooses the conversion by the BmpType
        // passed.
        int width = bitmap.getWidth(), height = bitmap.getHeight(), bytes = (width + 7) / 8;
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] data = new byte[bytes * height];
        java.util.Arrays.fill(data, (byte) 0xFF);
        for (int row = 0; row < height; row++)
            for (int col = 0; col < width; col++) {
                int p = pixels[row * width + col];
                int grey = (((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000;
                if ((p >>> 24) >= 128 && grey < 128)
                    data[row * bytes + col / 8] &= (byte) ~(0x80 >> (col % 8));
            }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(("BITMAP " + x + "," + y + "," + bytes + "," + height + "," + mode + ",")
                .getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(data);
        out.writeBytes("\r\n".getBytes(StandardCharsets.US_ASCII));
        return out.toByteArray();
    }

    public static byte[] print(int copies) {
        return command("PRINT " + copies);
    }
}

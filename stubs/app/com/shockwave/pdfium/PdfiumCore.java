/*
 * Stand-in for the PDF renderer (pdfium, native and not served): it reads the page objects and
 * their MediaBox from the file, and renders nothing.
 */
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b(?!s)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*]");

    public PdfiumCore(Context ctx) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        try (FileInputStream in = new FileInputStream(fd.getFileDescriptor())) {
            String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF"))
                throw new IOException("not a PDF file");
            return new PdfDocument(text);
        } finally {
            fd.close();
        }
    }

    public int getPageCount(PdfDocument doc) {
        return pages(doc).size();
    }

    /**
     * Returns the index itself, where pdfium returns a native page handle.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        float[] box = mediaBox(doc, index);
        return Math.round(box[2] - box[0]);
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        float[] box = mediaBox(doc, index);
        return Math.round(box[3] - box[1]);
    }

    /**
     * Leaves the bitmap untouched, whereas pdfium draws the page into it.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX,
                                 int drawSizeY) {
    }

    public void closeDocument(PdfDocument doc) {
    }

    // the offset of each page object
    private static List<Integer> pages(PdfDocument doc) {
        List<Integer> pages = new ArrayList<>();
        Matcher page = PAGE.matcher(doc.text);
        while (page.find())
            pages.add(page.start());
        return pages;
    }

    // the page's own MediaBox, else the first one in the file (the page tree's)
    private static float[] mediaBox(PdfDocument doc, int index) {
        Matcher box = MEDIA_BOX.matcher(doc.text);
        int at = pages(doc).get(index);
        int end = doc.text.indexOf("endobj", at);
        if (!box.find(doc.text.lastIndexOf("obj", at)) || box.start() > end)
            box.find(0);
        return new float[]{Float.parseFloat(box.group(1)), Float.parseFloat(box.group(2)),
                Float.parseFloat(box.group(3)), Float.parseFloat(box.group(4))};
    }
}

/*
 * Stand-in for the PDF viewer library's listener (the library is not served): told the page
 * shown (0-based) and the page count.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}

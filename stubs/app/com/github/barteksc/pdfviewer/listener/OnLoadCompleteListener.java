/*
 * Stand-in for the PDF viewer library's listener (the library is not served): told the page
 * count once PDFView has opened the file.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}

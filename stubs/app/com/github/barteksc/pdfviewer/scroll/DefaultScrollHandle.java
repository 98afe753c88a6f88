/*
 * Stand-in for the PDF viewer library's scroll handle (the library is not served): a view that
 * draws nothing.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.View;

public class DefaultScrollHandle extends View {
    public DefaultScrollHandle(Context context) {
        super(context);
    }
}

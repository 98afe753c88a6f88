/*
 * Holds the two row buttons that PdfAdapter looks up in getView.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class PdfHolder {
    ImageButton btnPdf, btnPos;
}

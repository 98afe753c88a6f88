/*
 * Holds the image button of one refund grid row.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class RefundHolder {
    ImageButton btnImage;
}

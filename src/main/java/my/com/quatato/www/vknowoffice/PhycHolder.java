/*
 * Holds the four row buttons that PhycAdapter looks up for each row.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class PhycHolder {
    ImageButton btnPlus, btnMinus, btnDelete, btnPreview;
}

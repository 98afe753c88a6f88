/*
 * Holds the row's image button while AprvAdapter binds that row.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class AprvHolder {
    ImageButton btnImage;
}

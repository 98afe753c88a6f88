/*
 * Holds the six image buttons that TrafAdapter looks up for each cell.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class TrafHolder {
    ImageButton btnPlus, btnMinus, btnMulti, btnDelete, btnChat, btnImage;
}

/*
 * Holds the plus and minus buttons that PosRtnAdapter wires up for each row.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class PosRtnHolder {
	ImageButton btnPlus,  btnMinus;
}

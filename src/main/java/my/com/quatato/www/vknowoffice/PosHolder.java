/*
 * Holds the image and search buttons that PosAdapter wires up for each row.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class PosHolder {
	ImageButton btnImage, btnSearch;
}

/*
 * Groups one row's three buttons while DataAdapter.getView wires their clicks.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class DataHolder {
    ImageButton btnModify,btnDelete,btnImage;
}

/*
 * Groups one detail row's four buttons while getView wires their clicks.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class DataDetailHolder {
    ImageButton btnModify,btnChat,btnDelete,btnImage;
}

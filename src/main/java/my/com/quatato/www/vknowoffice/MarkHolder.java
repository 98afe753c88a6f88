/*
 * Holds one grid row's checkbox while MarkAdapter binds it.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.CheckBox;

class MarkHolder {
    //checkbox variable
    CheckBox Lmark;
}

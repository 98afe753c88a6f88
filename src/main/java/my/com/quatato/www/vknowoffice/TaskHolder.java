/*
 * Holds a task row's Chat and Settle buttons while TaskAdapter binds it.
 */
package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

class TaskHolder {

    ImageButton btnChat;
    ImageButton btnSettle;
}

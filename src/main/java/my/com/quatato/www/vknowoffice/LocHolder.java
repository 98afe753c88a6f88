package my.com.quatato.www.vknowoffice;

import android.widget.ImageButton;

// create a class for holding your list view xml elements (TextViews can be there as well)
class LocHolder {
    ImageButton btnLoc;
}

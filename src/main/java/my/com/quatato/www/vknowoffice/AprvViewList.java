/*
 * One approval row for AprvAdapter: the HTML description, an optional bitmap and whether the image
 * button may appear.
 */
package my.com.quatato.www.vknowoffice;

import android.graphics.Bitmap;

public class AprvViewList {

    /**
     * AprvAdapter does not read this bitmap.
     */
    public Bitmap Obitmap;
    public String Cdesc;
    public boolean Limage;

    public AprvViewList(String mCdesc, Bitmap mObitmap, boolean mLimage) {
        super();

        this.Cdesc = mCdesc;
        this.Obitmap = mObitmap;
        this.Limage = mLimage;
    }
}

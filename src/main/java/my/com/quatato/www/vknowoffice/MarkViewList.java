/*
 * One grid row's description text and checked state, read by MarkAdapter.
 */
package my.com.quatato.www.vknowoffice;

public class MarkViewList {
    public String Cdesc;
    public boolean Lmark;

    public MarkViewList(String Cdesc, boolean Lmark) {
        this.Cdesc = Cdesc; this.Lmark = Lmark;
    }
}

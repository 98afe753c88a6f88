/*
 * Row model for TrafDetailAdapter, holding an id, a description text and a selection flag.
 */
package my.com.quatato.www.vknowoffice;

public class TrafList {
    public int Nid;
    public String Cdesc;
    public Boolean Lselect;

    public TrafList(int Nid,String Cdesc, Boolean Lselect){
        this.Nid = Nid;
        this.Cdesc =Cdesc;
        this.Lselect = Lselect;

    }
}

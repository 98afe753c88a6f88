/*
 * Value record for one row: id, item, description, image, location and quantity, all public and
 * filled by the constructor.
 */
package my.com.quatato.www.vknowoffice;

public class PhycList {
    public int Nid;
    public String Citem;
    public String Cdesc;
    public String Cimage;
    public String Cloc;
    public int Nqty;
    public PhycList(int id, String item, String desc, String image, String loc, int qty) {
        Nid=id;
        Citem=item;
        Cdesc=desc;
        Cimage=image;
        Cloc=loc;
        Nqty=qty;
    }
}

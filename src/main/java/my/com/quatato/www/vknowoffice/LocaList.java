/*
 * Holds one location entry: its type, code, display name and selected flag, as public mutable
 * fields.
 */
package my.com.quatato.www.vknowoffice;

public class LocaList {
    public String Ctype;
    public String Cloc;
    public String Cname;
    public Boolean Lselect;

    public LocaList(String type, String loc, String name, Boolean select) {
        Ctype=type;
        Cloc=loc;
        Cname=name;
        Lselect=select;
    }
}

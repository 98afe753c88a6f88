/*
 * Carries one detail row for DataDetailAdapter, where Coption picks the label layout and buttons.
 * The boxed Double arguments are unboxed into primitive fields, so a null throws; Lselect is never
 * set here and stays false.
 */
package my.com.quatato.www.vknowoffice;

public class DataViewList {
    public boolean Lselect;
    public String Coption,Citem,Cnewitm,Cshort_cd,Cdesc,Ctype,Cloc;
    public double Ncost,Nqty,Namt,Nprice;

    public DataViewList(String Coption,String Citem,String Cnewitm,String Cshort_cd,String Cdesc,String Ctype,String Cloc,
    Double Nqty,Double Ncost,Double Nprice,Double Namt) {
        this.Coption = Coption;this.Citem = Citem;this.Cnewitm = Cnewitm;this.Cshort_cd = Cshort_cd;this.Cdesc = Cdesc;
        this.Ctype = Ctype;this.Cloc = Cloc;this.Nqty = Nqty;this.Ncost = Ncost;this.Nprice = Nprice;this.Namt = Namt;
    }
}

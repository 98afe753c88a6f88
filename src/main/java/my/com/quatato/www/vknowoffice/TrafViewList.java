/*
 * Row model for TrafAdapter. It carries item codes, a description, quantities, a factor and a
 * selection flag, and Coption chooses how the row is shown.
 */
package my.com.quatato.www.vknowoffice;

public class TrafViewList {
    public String Coption;
    public String Citem;
    public String Cnewitm;
    public String Cbarcode;
    public String Cshort_cd;
    public String Cdesc;
    public double Nqty;
    public double Nttlqty;
    public double Ntr_qty;
    public double Nfactor;
    public boolean Lselect;

    /**
     * The Double arguments unbox into double fields, so passing null throws NullPointerException.
     * Lselect is not set here and starts false.
     */
    public TrafViewList(String Coption,String Citem, String Cnewitm, String Cbarcode,
                        String Cshort_cd, String Cdesc, Double Nqty,
                        Double Nttlqty, Double Ntr_qty, Double Nfactor){
        this.Coption = Coption;
        this.Citem = Citem;
        this.Cnewitm = Cnewitm;
        this.Cbarcode = Cbarcode;
        this.Cshort_cd =Cshort_cd;
        this.Cdesc =Cdesc;
        this.Nqty = Nqty;
        this.Nttlqty =Nttlqty;
        this.Ntr_qty = Ntr_qty;
        this.Nfactor = Nfactor;


    }
}

/*
 * Holds one sales-return line: order, invoice and item codes, description, and quantity, price,
 * amount and returned quantity. The constructor takes Double arguments and unboxes them into
 * double fields, so a null numeric argument throws NullPointerException.
 */
package my.com.quatato.www.vknowoffice;

public class PosRtnViewList {

	public String Cord_no;
    public String Cinvo;
    public String Citem;
    public String Cnewitm;
    public String Cshort_cd;
    public String Cdesc;
    public double Nqty;
    public double Nprice;
    public double Namt;
    public double Nsrtn_qty;


	public PosRtnViewList( String tCord_no,
                           String tCinvo,
                           String tCitem,
                           String tCnewitm,
                           String tCshort_cd,
                           String tCdesc,
                           Double tNqty,
                           Double tNprice,
                           Double tNamt,
                           Double tNsrtn_qty)
	{
		this.Cord_no = tCord_no;
        this.Cinvo = tCinvo;
        this.Citem = tCitem;
        this.Cnewitm = tCnewitm;
        this.Cshort_cd = tCshort_cd;
        this.Cdesc = tCdesc;
        this.Nqty = tNqty;
        this.Nprice = tNprice;
        this.Namt = tNamt;
        this.Nsrtn_qty = tNsrtn_qty;


	}
}

package my.com.quatato.www.vknowoffice;

/**
 * One weekly off-day row of Oday: location, employee, weekday (Sunday 0 to Saturday 6) and
 * whether an alternate date is set.
 */
public class EmpViewList {
    public String Cloc;
    public String Cemp_no;
    public int Nday;
    public boolean Lalter;

    public EmpViewList(String Cloc, String Cemp_no, int Nday, boolean Lalter) {
        this.Cloc = Cloc;
        this.Cemp_no = Cemp_no;
        this.Nday = Nday;
        this.Lalter = Lalter;
    }
}

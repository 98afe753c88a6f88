/*
 * Stand-in for the stored procedures and table functions of the SQL Server stand-in
 * (StandInDriver): each is a static method made an H2 alias in schema.sql, under the name and
 * parameter names the app uses, computed from the tables.
 */
package sqlserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class Procedures {

    private static ResultSet query(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            stmt.setObject(i + 1, args[i]);
        return stmt.executeQuery();
    }

    // dbo.getright(program, id): a row when the user holds the right
    public static ResultSet getright(Connection conn, String Cprog, String Cid) throws SQLException {
        return query(conn, "SELECT Cprog, Cid FROM rights WHERE Cprog = ? AND Cid = ?", Cprog, Cid);
    }

    // dbo.cust_encrypt(type, id, merchant, code): the user's Cid and Cname when the code (the
    // password for type U, the verification code for the others) is the one on record
    public static ResultSet cust_encrypt(Connection conn, String Ctype, String Cid, String Cmerchant, String Ccode)
            throws SQLException {
        String sql;
        if ("U".equals(Ctype))
            sql = "SELECT Cid, Cname FROM pass WHERE Cid = ? AND Cpass = ?";
        else if ("E".equals(Ctype))
            sql = "SELECT Cemp_no AS Cid, Cname FROM premp WHERE Cemp_no = ? AND Cpass = ?";
        else
            sql = "SELECT Cmember AS Cid, Cname FROM member WHERE Cmember = ? AND Cpass = ?";
        return query(conn, sql, Cid, Ccode);
    }

    // dbo.query_barcode(code): the item whose short code, barcode or item code is the code; Cnewitm
    // is the item code, as offdet and the loitemm joins take it
    public static ResultSet query_barcode(Connection conn, String Cbarcode) throws SQLException {
        return query(conn, "SELECT Citem, Citem AS Cnewitm, Cshort_cd, Cdesc, Cimage FROM loitemm "
                + "WHERE Cshort_cd = ? OR Cbarcode = ? OR Citem = ?", Cbarcode, Cbarcode, Cbarcode);
    }

    // dbo.hq_loloca(id): the active locations, the user's own one selected
    public static ResultSet hq_loloca(Connection conn, String tCid) throws SQLException {
        return query(conn, "SELECT l.Cloc, l.Cname, l.Cs_name, COALESCE(l.Cloc = p.Cloc, FALSE) AS Lselect "
                + "FROM loloca l LEFT JOIN premp p ON p.Cemp_no = ? WHERE l.Lactive = 1 ORDER BY l.Cloc", tCid);
    }

    // T-SQL's IIF(condition, then, else), which H2 lacks, for text
    public static String IIF(Boolean condition, String whenTrue, String whenFalse) {
        return Boolean.TRUE.equals(condition) ? whenTrue : whenFalse;
    }

    // dbo.hq_pofrbrow(order, value, date, daily, id): the offer periods not ended before the date
    public static ResultSet hq_pofrbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate,
            Boolean tLdaily, String tCid) throws SQLException {
        return query(conn, "SELECT Nid, FORMATDATETIME(Ds_start, 'dd/MM/yyyy') AS Ds_start, "
                + "FORMATDATETIME(Ds_end, 'dd/MM/yyyy') AS Ds_end, Cdesc FROM daily.offerfl WHERE Ds_end >= ? "
                + "ORDER BY Ds_start, Nid", tDdate);
    }

    // dbo.hq_pofr_add(nid, type, loc, merchant, id): posts the offer period to an e-commerce shop
    // (type 1, tCmerchant) or a location (type 2, tCloc); offpost records each posting once
    public static int hq_pofr_add(Connection conn, Integer tNid, Integer tNtype, String tCloc, String tCmerchant,
            String tCid) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("MERGE INTO offpost (Nid, Ntype, Cloc, Cmerchant, Cid) "
                + "KEY (Nid, Ntype, Cloc, Cmerchant) VALUES (?, ?, ?, ?, ?)");
        Object[] args = {tNid, tNtype, tCloc, tCmerchant, tCid};
        for (int i = 0; i < args.length; i++)
            stmt.setObject(i + 1, args[i]);
        return stmt.executeUpdate();
    }

    // dbo.hq_empllu(location, id): the employees of the location, else of the user's own location
    public static ResultSet hq_empllu(Connection conn, String tCloc, String tCemp_no) throws SQLException {
        return query(conn, "SELECT Cloc, Cemp_no, Cname FROM premp WHERE Cloc = COALESCE(NULLIF(?, ''), "
                + "(SELECT Cloc FROM premp WHERE Cemp_no = ?)) ORDER BY Cemp_no", tCloc, tCemp_no);
    }

    // dbo.of_leave_type(): the leave types
    public static ResultSet of_leave_type(Connection conn) throws SQLException {
        return query(conn, "SELECT Ctype, Cdesc FROM prlvtype ORDER BY Ctype");
    }

    // dbo.of_oday_pln(location, id, type): the location's planned days off and leave in proff
    // (of the type, or all for ''), and its leave requests rejected with a reason as type REJECT
    public static ResultSet of_oday_pln(Connection conn, String tCloc, String tCemp_no, String tCtype)
            throws SQLException {
        return query(conn, "SELECT p.Cloc, p.Cemp_no, FORMATDATETIME(p.Ddate, 'dd/MM/yy') AS Cdate, p.Ctype, e.Cname, "
                + "FORMATDATETIME(p.Ddate, 'EEE') AS Cday, p.Ddate FROM proff p JOIN premp e ON e.Cemp_no = p.Cemp_no "
                + "WHERE (? = '' OR p.Cloc = ?) AND (? = '' OR p.Ctype = ?) UNION ALL "
                + "SELECT l.Cloc, l.Cemp_no, FORMATDATETIME(l.Ddate, 'dd/MM/yy'), 'REJECT', e.Cname, "
                + "FORMATDATETIME(l.Ddate, 'EEE'), l.Ddate FROM prleave l JOIN premp e ON e.Cemp_no = l.Cemp_no "
                + "WHERE (? = '' OR l.Cloc = ?) AND (? = '' OR ? = 'REJECT') AND l.Lreject = 1 AND l.Creject <> '' "
                + "ORDER BY Ddate, Cemp_no", tCloc, tCloc, tCtype, tCtype, tCloc, tCloc, tCtype, tCtype);
    }

    // dbo.hq_bankbrow(location): per business date the sales (_s) and the banked slips (_b) of cash,
    // credit and coupon, with a remark counting the dates not yet confirmed (no payment row)
    public static ResultSet hq_bankbrow(Connection conn, String tCloc) throws SQLException {
        StringBuilder sql = new StringBuilder("SELECT s.Ddate, s.Cloc");
        for (String type : new String[]{"Cash", "Credit", "Coupon"}) {
            String n = "N" + type.toLowerCase();
            sql.append(", SUM(CASE WHEN s.Ctype = '").append(type).append("' THEN s.Namt ELSE 0 END) AS ").append(n)
                    .append("_s, (SELECT COALESCE(SUM(d.Namt), 0) FROM daily.paydet d WHERE d.Ddate = s.Ddate ")
                    .append("AND d.Cloc = s.Cloc AND d.Ctype = '").append(type).append("') AS ").append(n).append("_b");
        }
        sql.append(", 'Dates not confirmed : <b>' || (SELECT COUNT(DISTINCT x.Ddate) FROM daily.salesum x ")
                .append("WHERE x.Cloc = s.Cloc AND NOT EXISTS (SELECT 1 FROM daily.payment p WHERE p.Ddate = x.Ddate ")
                .append("AND p.Cloc = x.Cloc)) || '</b>' AS Cremark FROM daily.salesum s WHERE s.Cloc = ? ")
                .append("GROUP BY s.Ddate, s.Cloc ORDER BY s.Ddate DESC");
        return query(conn, sql.toString(), tCloc);
    }

    // dbo.hq_bankloc(type, location): the location's bank accounts for the payment type
    public static ResultSet hq_bankloc(Connection conn, String tCtype, String tCloc) throws SQLException {
        return query(conn, "SELECT Cbank_acc, Cdesc FROM bankacc WHERE Ctype = ? AND Cloc = ? ORDER BY Cbank_acc",
                tCtype, tCloc);
    }

    // dbo.hq_bankitem(date, location): the bank-in slips of the business date
    public static ResultSet hq_bankitem(Connection conn, String tDdate, String tCloc) throws SQLException {
        return query(conn, "SELECT d.Cimage, FORMATDATETIME(d.Dbank, 'dd/MM/yyyy') AS Dbank, d.Ctype, "
                + "COALESCE(b.Cdesc, '') AS Cdesc, COALESCE(d.Cbank_acc, '') AS Cbank_acc, d.Namt FROM daily.paydet d "
                + "LEFT JOIN bankacc b ON b.Cloc = d.Cloc AND b.Ctype = d.Ctype AND b.Cbank_acc = d.Cbank_acc "
                + "WHERE d.Ddate = CAST(? AS DATE) AND d.Cloc = ? ORDER BY d.Dadd", tDdate, tCloc);
    }

    // dbo.hq_voidbrow(id): per date and location the voided receipts (count, amount) against the
    // photo evidence recorded for them (_c)
    public static ResultSet hq_voidbrow(Connection conn, String tCid) throws SQLException {
        String det = " FROM daily.voiddet d WHERE d.Ddate = v.Ddate AND d.Cloc = v.Cloc)";
        return query(conn, "SELECT v.Ddate, v.Cloc, COUNT(*) AS Nrec, SUM(v.Namt) AS Namt, (SELECT COUNT(*)" + det
                + " AS Nrec_c, (SELECT COALESCE(SUM(d.Namt), 0)" + det + " AS Namt_c FROM daily.voidrec v "
                + "GROUP BY v.Ddate, v.Cloc ORDER BY v.Ddate DESC, v.Cloc");
    }

    // dbo.hq_voiditem(date, location): the photo evidence of the day's voids
    public static ResultSet hq_voiditem(Connection conn, String tDdate, String tCloc) throws SQLException {
        return query(conn, "SELECT Cimage, COALESCE(Cvoucher, '') AS Cvoucher, Namt FROM daily.voiddet "
                + "WHERE Ddate = CAST(? AS DATE) AND Cloc = ? ORDER BY Dadd", tDdate, tCloc);
    }
}

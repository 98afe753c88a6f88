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
}

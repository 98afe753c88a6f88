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

    // dbo.hq_loloca(user): the locations, for the user to pick from
    public static ResultSet hq_loloca(Connection conn, String tCid) throws SQLException {
        return query(conn, "SELECT Cloc, Cname FROM loloca ORDER BY Cloc");
    }

    // dbo.adjtitem(approver, location): the location's pending allowance adjustments of the
    // other employees
    public static ResultSet adjtitem(Connection conn, String tCemp_no, String tCloc) throws SQLException {
        return query(conn, "SELECT a.Ddate, a.Cemp_no, a.Cdept, a.Ctype, p.Cname, a.Ctitle, a.Namt FROM daily.pradjt a"
                + " JOIN premp p ON p.Cemp_no = a.Cemp_no WHERE a.Cdept = ? AND a.Cemp_no <> ? AND a.Capprove IS NULL"
                + " AND a.Creject IS NULL ORDER BY a.Ddate, a.Cemp_no, a.Ctype", tCloc, tCemp_no);
    }

    // dbo.prolitem(approver): the pending attendance records of the other employees, each with
    // its description as HTML
    public static ResultSet prolitem(Connection conn, String tCemp_no) throws SQLException {
        return query(conn, "SELECT a.Ddate, a.Cemp_no, a.Cloc, CONCAT('<br>Empl # : ', a.Cemp_no, ' (', a.Cloc, ')<br>',"
                + " p.Cname, '<br>Date : ', a.Ddate, '<br>In : ', a.Ctime_in, ' Out : ', a.Ctime_out) AS Cdesc"
                + " FROM daily.attendfl a JOIN premp p ON p.Cemp_no = a.Cemp_no WHERE a.Cemp_no <> ?"
                + " AND a.Capprove IS NULL AND a.Creject IS NULL ORDER BY a.Ddate, a.Cemp_no", tCemp_no);
    }

    // dbo.of_prlv_apr(location, approver): the location's other employees with leave pending
    public static ResultSet of_prlv_apr(Connection conn, String tCloc, String tCemp_no) throws SQLException {
        return query(conn, "SELECT DISTINCT l.Cloc, l.Cemp_no, p.Cname FROM prleave l JOIN premp p ON p.Cemp_no = l.Cemp_no"
                + " WHERE l.Cloc = ? AND l.Cemp_no <> ? AND l.Lreject = 0 AND l.Capprove IS NULL ORDER BY l.Cemp_no",
                tCloc, tCemp_no);
    }
}

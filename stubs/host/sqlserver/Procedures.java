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

    // dbo.tasktype(user): the task types in use, one row each
    public static ResultSet tasktype(Connection conn, String tCid) throws SQLException {
        return query(conn, "SELECT DISTINCT Ctype FROM daily.taskfl WHERE Lheader = TRUE AND Ctype IS NOT NULL ORDER BY Ctype");
    }

    // dbo.hq_loloca(user): the locations, code and name
    public static ResultSet hq_loloca(Connection conn, String tCid) throws SQLException {
        return query(conn, "SELECT Cloc, Cname FROM loloca ORDER BY Cloc");
    }

    // dbo.taskitem(type, location, user): the open tasks ("" = any type or location), each with an
    // HTML description and whether another user's chat line is still unread (Lreply)
    public static ResultSet taskitem(Connection conn, String tCtype, String tClo_to, String tCid) throws SQLException {
        return query(conn, "SELECT h.Cref_no, h.Cfrom, '<b>' || h.Cref_no || '</b> ' || h.Ctype || ' (' || h.Clo_to || ')<br>'"
                + " || h.Cmessage AS Cdesc, EXISTS (SELECT 1 FROM daily.taskfl d WHERE d.Cref_no = h.Cref_no"
                + " AND d.Lheader = FALSE AND d.Lreply = TRUE AND d.Cfrom <> ?) AS Lreply FROM daily.taskfl h"
                + " WHERE h.Lheader = TRUE AND h.Dsettle IS NULL AND (? = '' OR h.Ctype = ?) AND (? = '' OR h.Clo_to = ?)"
                + " ORDER BY h.Cref_no", tCid, tCtype, tCtype, tClo_to, tClo_to);
    }

    // dbo.chat_rmk(...): stores a chat line (type 1 text, 2 photo) under the task, unread by the others
    public static int chat_rmk(Connection conn, String tCid, java.sql.Date tDdate, String tCtime, String tCmessage,
                               int tNtype, String tCfile, String tCref_no) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement("INSERT INTO daily.taskfl (Cref_no, Lheader, Ctype, Clo_to, Cfrom,"
                + " Ddate, Ctime, Cmessage, Ntype, Cfile, Lreply) SELECT Cref_no, FALSE, Ctype, Clo_to, ?, ?, ?, ?, ?, ?, TRUE"
                + " FROM daily.taskfl WHERE Cref_no = ? AND Lheader = TRUE");
        Object[] args = {tCid, tDdate, tCtime, tCmessage, tNtype, tCfile, tCref_no};
        for (int i = 0; i < args.length; i++)
            stmt.setObject(i + 1, args[i]);
        return stmt.executeUpdate();
    }

    // dbo.hq_taskadjt(task, user): the stock adjustments posted for the task
    public static ResultSet hq_taskadjt(Connection conn, String tCref_no, String tCid) throws SQLException {
        return query(conn, "SELECT Cadj_no AS Cref_no, Nqty FROM taskadjt WHERE Ctask = ? ORDER BY Cadj_no", tCref_no);
    }
}

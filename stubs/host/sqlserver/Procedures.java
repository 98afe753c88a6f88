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

    // H2 calls a function that returns a ResultSet first to learn its columns (on this connection);
    // the procedures that write do so only when really called
    private static boolean trf4Columns(Connection conn) throws SQLException {
        return conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
    }

    private static int trf4Update(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            stmt.setObject(i + 1, args[i]);
        return stmt.executeUpdate();
    }

    // dbo.hq_trf4brow(order, value, date, user): the packing records not yet completed, by ID (1),
    // from date (2), from-location (3) or to-location (4), with their counts, documents and
    // whether (and by whom, Cname) they were received
    public static ResultSet hq_trf4brow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        return query(conn, "SELECT t.Nid, t.Dsettle IS NOT NULL AS Lsettle, COALESCE(p.Cname, s.Cname, '') AS Cname,"
                + " FORMATDATETIME(t.Ddate, 'dd/MM/yyyy') AS Ddate, t.Clo_fr, t.Clo_to, t.Npack, t.Ncarton, t.Nunit,"
                + " (SELECT COUNT(*) FROM daily.trdet d WHERE d.Nid = t.Nid) AS Ndoc, COALESCE((SELECT LISTAGG(d.Cinvo, ', ')"
                + " WITHIN GROUP (ORDER BY d.Cinvo) FROM daily.trdet d WHERE d.Nid = t.Nid), '') AS Cdoc FROM daily.trfl t"
                + " LEFT JOIN premp p ON p.Cemp_no = t.Csettle LEFT JOIN pass s ON s.Cid = t.Csettle WHERE t.Dcomplete IS NULL"
                + " AND (? = '1' AND CAST(t.Nid AS VARCHAR) = ? OR ? = '2' AND t.Ddate >= ? OR ? = '3' AND t.Clo_fr = ?"
                + " OR ? = '4' AND t.Clo_to = ?) ORDER BY t.Nid", tCorder, tCvalue, tCorder, tDdate, tCorder, tCvalue,
                tCorder, tCvalue);
    }

    // dbo.getemp('D', location, delivery): the driver of the delivery when it goes to that location
    public static ResultSet getemp(Connection conn, String Ctype, String Cloc, String Cvalue) throws SQLException {
        return query(conn, "SELECT p.Cemp_no, p.Cname FROM daily.logisdet d JOIN premp p ON p.Cemp_no = d.Cemp_no"
                + " WHERE ? = 'D' AND d.Clo_to = ? AND CAST(d.Nid AS VARCHAR) = ?", Ctype, Cloc, Cvalue);
    }

    // the items a transfer's documents carry and the quantity sent
    private static final String TRF4_SENT = "SELECT l.Citem, SUM(l.Ntr_qty) AS Ntr_qty FROM daily.trdet d"
            + " JOIN lotrdet l ON l.Cinvo = d.Cinvo WHERE d.Nid = ? GROUP BY l.Citem";

    // dbo.hq_trf4sele(transfer, user): the user's counted lines, with all users' count of the item
    // (Nttlqty) and the quantity sent (Ntr_qty)
    public static ResultSet hq_trf4sele(Connection conn, int tNid, String tCid) throws SQLException {
        return query(conn, "SELECT r.Citem, r.Citem AS Cnewitm, r.Cbarcode, i.Cshort_cd, i.Cdesc, r.Nqty, (SELECT SUM(a.Nqty)"
                + " FROM daily.tritm a WHERE a.Nid = r.Nid AND a.Citem = r.Citem) AS Nttlqty, COALESCE(s.Ntr_qty, 0) AS Ntr_qty,"
                + " r.Nfactor FROM daily.tritm r JOIN loitemm i ON i.Citem = r.Citem LEFT JOIN (" + TRF4_SENT + ") s"
                + " ON s.Citem = r.Citem WHERE r.Nid = ? AND r.Cid = ? ORDER BY r.Citem, r.Cbarcode", tNid, tNid, tCid);
    }

    // dbo.hq_trf4bcod(barcode, transfer, user): the item of the barcode; one that the transfer
    // carries (Lexist) is counted, one factor more on the user's line, unless the receiving is
    // completed (Lselect); Nqty is the quantity sent, Nscan the user's count
    public static ResultSet hq_trf4bcod(Connection conn, String tCbarcode, int tNid, String tCid) throws SQLException {
        String item = "SELECT b.Citem, b.Nfactor, EXISTS (SELECT 1 FROM daily.trdet d JOIN lotrdet l ON l.Cinvo = d.Cinvo"
                + " WHERE d.Nid = ? AND l.Citem = b.Citem) AS Lexist, EXISTS (SELECT 1 FROM daily.trfl t WHERE t.Nid = ?"
                + " AND t.Dcomplete IS NOT NULL) AS Lselect FROM lobarcode b WHERE b.Cbarcode = ?";
        ResultSet rs = query(conn, item, tNid, tNid, tCbarcode);
        if (!trf4Columns(conn) && rs.next() && rs.getBoolean("Lexist") && !rs.getBoolean("Lselect")) {
            String key = " WHERE Nid = ? AND Citem = ? AND Cbarcode = ? AND Cid = ?";
            if (trf4Update(conn, "UPDATE daily.tritm SET Nqty = Nqty + Nfactor, Ddate = CURRENT_TIMESTAMP" + key,
                    tNid, rs.getString("Citem"), tCbarcode, tCid) == 0)
                trf4Update(conn, "INSERT INTO daily.tritm (Nid, Citem, Cbarcode, Cid, Nqty, Nfactor, Ddate)"
                        + " VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)", tNid, rs.getString("Citem"), tCbarcode, tCid,
                        rs.getInt("Nfactor"), rs.getInt("Nfactor"));
        }
        return query(conn, "SELECT b.Citem, b.Citem AS Cnewitm, i.Cshort_cd, i.Cdesc, COALESCE(s.Ntr_qty, 0) AS Nqty,"
                + " COALESCE((SELECT r.Nqty FROM daily.tritm r WHERE r.Nid = ? AND r.Citem = b.Citem AND r.Cbarcode = ?"
                + " AND r.Cid = ?), 0) AS Nscan, b.Lselect, b.Lexist FROM (" + item + ") b JOIN loitemm i ON i.Citem = b.Citem"
                + " LEFT JOIN (" + TRF4_SENT + ") s ON s.Citem = b.Citem", tNid, tCbarcode, tCid, tNid, tNid, tCbarcode, tNid);
    }

    // dbo.trf4task(transfer, item, qty, user): the open 'Trf Rcv' chat task about the item on the
    // transfer, opened now if there is none
    public static ResultSet trf4task(Connection conn, int tNid, String tCitem, double tNqty, String tCid) throws SQLException {
        String open = "SELECT Cref_no FROM daily.taskfl WHERE Ctype = 'Trf Rcv' AND Lheader = TRUE AND Dsettle IS NULL"
                + " AND Cdoc_no = ? AND Cmessage LIKE ?";
        String about = "Item " + tCitem + " Qty %";
        if (!trf4Columns(conn) && !query(conn, open, String.valueOf(tNid), about).next()) {
            ResultSet rs = query(conn, "SELECT COUNT(*) + 1 FROM daily.taskfl WHERE Lheader = TRUE AND Cdoc_no = ?",
                    String.valueOf(tNid));
            rs.next();
            trf4Update(conn, "INSERT INTO daily.taskfl (Cref_no, Lheader, Ctype, Cdoc_no, Clo_to, Cfrom, Ddate, Ctime, Cmessage,"
                    + " Ntype, Lreply) SELECT ?, TRUE, 'Trf Rcv', ?, Clo_to, ?, CURRENT_DATE, FORMATDATETIME(CURRENT_TIMESTAMP,"
                    + " 'HH:mm:ss'), ?, 1, FALSE FROM daily.trfl WHERE Nid = ?", "TR" + tNid + "-" + rs.getInt(1),
                    String.valueOf(tNid), tCid, "Item " + tCitem + " Qty " + Math.round(tNqty) + " is not on the transfer", tNid);
        }
        return query(conn, open, String.valueOf(tNid), about);
    }

    // dbo.hq_trf4_dos(transfer, user): Lsuccess once HQ has captured the items of its documents
    public static ResultSet hq_trf4_dos(Connection conn, int tNid, String tCid) throws SQLException {
        return query(conn, "SELECT EXISTS (SELECT 1 FROM daily.trdet d JOIN lotrdet l ON l.Cinvo = d.Cinvo WHERE d.Nid = ?)"
                + " AS Lsuccess", tNid);
    }

    // dbo.hq_trf4itm2(transfer, complete): the items whose count (all users) differs from the
    // quantity sent; completes the receiving when there is none or when told to
    public static ResultSet hq_trf4itm2(Connection conn, int tNid, boolean tLcomplete) throws SQLException {
        String items = "SELECT k.Citem, k.Citem AS Cnewitm, i.Cshort_cd, i.Cdesc, COALESCE(s.Ntr_qty, 0) AS Ntr_qty,"
                + " COALESCE(r.Nqty, 0) AS Nqty FROM (SELECT Citem FROM (" + TRF4_SENT + ") UNION SELECT Citem FROM daily.tritm"
                + " WHERE Nid = ?) k JOIN loitemm i ON i.Citem = k.Citem LEFT JOIN (" + TRF4_SENT + ") s ON s.Citem = k.Citem"
                + " LEFT JOIN (SELECT Citem, SUM(Nqty) AS Nqty FROM daily.tritm WHERE Nid = ? GROUP BY Citem) r"
                + " ON r.Citem = k.Citem WHERE COALESCE(s.Ntr_qty, 0) <> COALESCE(r.Nqty, 0) ORDER BY k.Citem";
        if (!trf4Columns(conn) && (tLcomplete || !query(conn, items, tNid, tNid, tNid, tNid).next()))
            trf4Update(conn, "UPDATE daily.trfl SET Dcomplete = CURRENT_TIMESTAMP WHERE Nid = ?", tNid);
        return query(conn, items, tNid, tNid, tNid, tNid);
    }
}

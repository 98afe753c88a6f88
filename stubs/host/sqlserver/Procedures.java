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

    // dbo.hq_sodpbrw2: the e-commerce orders of a marketplace (tCmerchant; "OWN": members that are no
    // marketplace), by order # (tCorder 1), date from (2), member (3) or customer PO (4); tNfilter
    // 1 Process (lines left to pack), 2 Complete (all packed or refunded), 3 Print (posted, Cpinvo)
    public static ResultSet hq_sodpbrw2(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate,
                                        int tNfilter, String tCmerchant, String tCid) throws SQLException {
        String[] where = {"Cord_no LIKE ?", "Ddate >= ?", "(Cmember LIKE ? OR Cname LIKE ?)", "Ccust_po LIKE ?"};
        int order = tCorder == null ? 0 : Integer.parseInt(tCorder) - 1; // null: H2 asks for the columns
        String sql = "SELECT *, CASE WHEN Lcancel THEN 'Cancel' WHEN Cpinvo <> '' THEN 'Print' WHEN Lpick THEN 'Complete' "
                + "ELSE 'Process' END AS Cstatus FROM (SELECT o.Cord_no, o.Cloc, o.Cappdcode, o.Clogistics, o.Ccourier, "
                + "o.Cmember, o.Ccust_po, o.Ddate, m.Cname, ISNULL(o.Cpinvo, '') AS Cpinvo, o.Csource, o.Namount, "
                + "NOT EXISTS (SELECT 1 FROM loorddet d WHERE d.Cord_no = o.Cord_no AND NOT (ISNULL(d.Lpick, FALSE) "
                + "OR ISNULL(d.Lrefund, FALSE))) AS Lpick, ISNULL(o.Lownpick, FALSE) AS Lownpick, "
                + "ISNULL(o.Lcancel, FALSE) AS Lcancel FROM loord o LEFT JOIN member m ON m.Cmember = o.Cmember "
                + "WHERE (? = 'OWN' AND o.Cmember NOT IN (SELECT Cmerchant FROM ecomfl) OR o.Cmember = ?)) x WHERE "
                + where[order] + " AND (? = 0 OR ? = CASE WHEN Cpinvo <> '' THEN 3 WHEN Lpick THEN 2 ELSE 1 END) "
                + "ORDER BY Ddate DESC, Cord_no";
        String like = order == 2 ? "%" + tCvalue + "%" : tCvalue + "%";
        Object[] args = order == 1 ? new Object[]{tCmerchant, tCmerchant, tDdate, tNfilter, tNfilter}
                : order == 2 ? new Object[]{tCmerchant, tCmerchant, like, like, tNfilter, tNfilter}
                : new Object[]{tCmerchant, tCmerchant, like, tNfilter, tNfilter};
        return query(conn, sql, args);
    }

    // dbo.hq_sordchck: who holds the order (Csource) and its POS invoice (Cpinvo), "" when none
    public static ResultSet hq_sordchck(Connection conn, String tCord_no) throws SQLException {
        return query(conn, "SELECT ISNULL(Csource, '') AS Csource, ISNULL(Cpinvo, '') AS Cpinvo FROM loord WHERE Cord_no = ?",
                tCord_no);
    }

    // dbo.depoitem: the order's lines with item, image, pick state and the stock at the line's location
    public static ResultSet depoitem(Connection conn, String tCord_no) throws SQLException {
        return query(conn, "SELECT d.Citem, ISNULL((SELECT MAX(f.Cimage1) FROM ecofl f WHERE f.Citem = RTRIM(LEFT(d.Citem, 26))), '') "
                + "AS Cimage1, ISNULL(d.Ctype, '') AS Ctype, i.Cshort_cd, ISNULL(d.Mdesc, '') AS Mdesc, i.Cdesc, "
                + "CONCAT('Loc : ', ISNULL(d.Cloc, o.Cloc), '  Bal : ', CAST(ISNULL((SELECT SUM(s.Nbal_qty) FROM lostock s "
                + "WHERE s.Citem = d.Citem AND s.Cloc = ISNULL(d.Cloc, o.Cloc)), 0) AS INT)) AS Cbal_qty, d.Nord_qty, d.Nprice, "
                + "d.Namt, ISNULL(d.Ndiscamt, 0) AS Ndiscamt, ISNULL(d.Lpick, FALSE) AS Lpick, ISNULL(d.Lrefund, FALSE) AS Lrefund, "
                + "ISNULL(d.Mremark, '') AS Mremark FROM loorddet d JOIN loord o ON o.Cord_no = d.Cord_no "
                + "LEFT JOIN loitemm i ON i.Citem = d.Citem WHERE d.Cord_no = ? ORDER BY d.Citem, d.Ctype", tCord_no);
    }

    // dbo.depoloca: the locations that hold the item, with their balance; Lselect marks the location
    // the order's line is picked from
    public static ResultSet depoloca(Connection conn, String tCord_no, String tCitem, String tCtype) throws SQLException {
        return query(conn, "SELECT s.Cloc, l.Cname, s.Nbal_qty, s.Cloc IN (SELECT ISNULL(d.Cloc, o.Cloc) FROM loorddet d "
                + "JOIN loord o ON o.Cord_no = d.Cord_no WHERE d.Cord_no = ? AND d.Citem = ? AND ISNULL(d.Ctype, '') = ?) "
                + "AS Lselect FROM lostock s LEFT JOIN loloca l ON l.Cloc = s.Cloc WHERE s.Citem = ? AND s.Nbal_qty > 0 "
                + "ORDER BY s.Cloc", tCord_no, tCitem, tCtype, tCitem);
    }

    private static int ecomExec(Connection conn, String sql, Object... args) throws SQLException {
        try (PreparedStatement stmt = conn.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++)
                stmt.setObject(i + 1, args[i]);
            return stmt.executeUpdate();
        }
    }

    // query_logis(location): the location's courier profile (Cpath "" when it has no API)
    public static ResultSet query_logis(Connection conn, String tCloc) throws SQLException {
        return query(conn, "SELECT Ctype, ISNULL(Ctoken, '') AS Ctoken, ISNULL(Ckey, '') AS Ckey, ISNULL(Cpath, '') AS Cpath, "
                + "Cname, ISNULL(Cid, '') AS Cid, ISNULL(Cpassword, '') AS Cpassword, ISNULL(Lpickup, FALSE) AS Lpickup "
                + "FROM lologis WHERE Cloc = ?", tCloc);
    }

    // dbo.depocour: the items of the order that go to the courier (not refunded)
    public static ResultSet depocour(Connection conn, String tCsource, String tCord_no) throws SQLException {
        return query(conn, "SELECT i.Cdesc, CAST(d.Nord_qty AS INT) AS Nqty, ISNULL(i.Nweight, 0) AS Nweight, d.Nprice "
                + "FROM loorddet d LEFT JOIN loitemm i ON i.Citem = d.Citem WHERE d.Cord_no = ? "
                + "AND NOT ISNULL(d.Lrefund, FALSE) ORDER BY d.Citem", tCord_no);
    }

    // dbo.depoecom: records the courier (tracking # or "OWN"; "" keeps the marketplace's), the weight
    // and the ship date on the order, and makes its POS invoice: a new Cpinvo and the lines not
    // refunded as the POS sales of the order's location (sales<Cloc>)
    public static void depoecom(Connection conn, String tCord_no, String tCcourier, double tNweight, String tClogis,
                                String tCid) throws SQLException {
        ResultSet rs = query(conn, "SELECT Cloc, NEXT VALUE FOR posinvo FROM loord WHERE Cord_no = ?", tCord_no);
        if (!rs.next())
            throw new SQLException("no order " + tCord_no);
        String invo = String.format("P%06d", rs.getLong(2));
        ecomExec(conn, "UPDATE loord SET Ccourier = CASE WHEN ? = '' THEN Ccourier ELSE ? END, Clogistics = CASE ? "
                + "WHEN '' THEN Clogistics WHEN 'OWN' THEN 'OWN' ELSE ? END, Nweight = ?, Dship = CURRENT_DATE, Cpinvo = ? "
                + "WHERE Cord_no = ?", tCcourier, tCcourier, tCcourier, tClogis, tNweight, invo, tCord_no);
        ecomExec(conn, "INSERT INTO sales" + rs.getString(1).replaceAll("\\W", "") + " (Ddate, Cinvo, Citem, Nqty_sold, "
                + "Nprice, Cord_no, Cid) SELECT CURRENT_DATE, ?, Citem, Nord_qty, Nprice, Cord_no, ? FROM loorddet "
                + "WHERE Cord_no = ? AND NOT ISNULL(Lrefund, FALSE)", invo, tCid, tCord_no);
    }
}

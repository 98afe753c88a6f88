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

    private static int update(Connection conn, String sql, Object... args) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        for (int i = 0; i < args.length; i++)
            stmt.setObject(i + 1, args[i]);
        return stmt.executeUpdate();
    }

    // true when H2 calls a function only to learn its result columns
    private static boolean columnsOnly(Connection conn) throws SQLException {
        return conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
    }

    // dbo.hq_loloca(user): the locations, Lselect on the user's own (premp.Cloc)
    public static ResultSet hq_loloca(Connection conn, String tCid) throws SQLException {
        return query(conn, "SELECT l.Cloc, l.Cname, CAST(CASE WHEN l.Cloc = (SELECT MAX(Cloc) FROM premp WHERE Cemp_no = ?)"
                + " THEN 1 ELSE 0 END AS BIT) AS Lselect FROM loloca l ORDER BY l.Cloc", tCid);
    }

    // dbo.query_barcode(code): the item whose short code or item code is the code
    public static ResultSet query_barcode(Connection conn, String code) throws SQLException {
        return query(conn, "SELECT Citem AS Cnewitm, Cshort_cd, Cdesc, Citem FROM loitemm"
                + " WHERE Cshort_cd = ? OR RTRIM(Citem) = RTRIM(?)", code, code);
    }

    // dbo.hq_item_price2(location, item): the item's price at the location
    public static ResultSet hq_item_price2(Connection conn, String tCloc, String tCitem) throws SQLException {
        return query(conn, "SELECT Nprice FROM loitemp WHERE Cloc = ? AND Citem = ?", tCloc, tCitem);
    }

    // the stock transfers by reference (1), from a date on (2), from-location (3) or to-location (4)
    private static ResultSet trafSearch(Connection conn, String columns, String tCorder, String tCvalue,
            java.sql.Date tDdate) throws SQLException {
        String where = "1".equals(tCorder) ? "Cinvo LIKE ?" : "2".equals(tCorder) ? "CAST(Ddate AS DATE) >= ?"
                : "3".equals(tCorder) ? "Clo_fr = ?" : "Clo_to = ?";
        Object value = "1".equals(tCorder) ? "%" + tCvalue + "%" : "2".equals(tCorder) ? tDdate : tCvalue;
        return query(conn, "SELECT Cinvo, Clo_fr, Clo_to, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate" + columns
                + " FROM lotr WHERE " + where + " ORDER BY Cinvo", value);
    }

    // dbo.hq_trafbrow(order, value, date, user): the stock transfers found
    public static ResultSet hq_trafbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        return trafSearch(conn, "", tCorder, tCvalue, tDdate);
    }

    // dbo.hq_trafmark(order, value, date, user): the stock transfers found, with their mark
    public static ResultSet hq_trafmark(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        return trafSearch(conn, ", COALESCE(Lmark, FALSE) AS Lmark", tCorder, tCvalue, tDdate);
    }

    // dbo.of_traf_add(transfer, from, to, item, qty, user): adds the quantity to the transfer's line
    // of the item at the from-location's price (a new transfer "TR" + next number when the
    // transfer is ""); returns the transfer's Cinvo and Ddate
    public static ResultSet of_traf_add(Connection conn, String tCinvo, String tClo_fr, String tClo_to, String tCitem,
            double tNqty, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCinvo == null || tCinvo.isEmpty()) {
                // numbered past the lines too, which a deleted transfer leaves behind
                ResultSet rs = query(conn, "SELECT COALESCE(MAX(CAST(SUBSTRING(Cinvo, 3) AS INT)), 0) + 1 FROM"
                        + " (SELECT Cinvo FROM lotr UNION SELECT Cinvo FROM lotrdet) WHERE Cinvo LIKE 'TR%' AND LENGTH(Cinvo) = 8");
                rs.next();
                tCinvo = String.format("TR%06d", rs.getInt(1));
                update(conn, "INSERT INTO lotr (Cinvo, Clo_fr, Clo_to, Ddate, Cid, Lmark) VALUES (?, ?, ?, CURRENT_DATE, ?, 0)",
                        tCinvo, tClo_fr, tClo_to, tCid);
            }
            if (update(conn, "UPDATE lotrdet SET Nqty = Nqty + ?, Nqtyu = Nqtyu + ?, Ntr_qty = Ntr_qty + ?"
                    + " WHERE Cinvo = ? AND Citem = ?", tNqty, tNqty, tNqty, tCinvo, tCitem) == 0)
                update(conn, "INSERT INTO lotrdet (Cinvo, Citem, Nqty, Nqtyu, Ntr_qty, Nprice) VALUES (?, ?, ?, ?, ?,"
                        + " (SELECT MAX(Nprice) FROM loitemp WHERE Cloc = ? AND Citem = ?))",
                        tCinvo, tCitem, tNqty, tNqty, tNqty, tClo_fr, tCitem);
        }
        return query(conn, "SELECT Cinvo, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM lotr WHERE Cinvo = ?", tCinvo);
    }

    // dbo.hq_trf3brow(order, value, date, complete, user): the packing records by ID (1), from a date
    // on (2), from-location (3) or to-location (4), with the number of their documents
    public static ResultSet hq_trf3brow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate,
            String tCcomplete, String tCid) throws SQLException {
        String where = "1".equals(tCorder) ? "CAST(f.Nid AS VARCHAR) = ?" : "2".equals(tCorder) ? "CAST(f.Ddate AS DATE) >= ?"
                : "3".equals(tCorder) ? "f.Clo_fr = ?" : "f.Clo_to = ?";
        return query(conn, "SELECT f.Nid, f.Clo_fr, f.Clo_to, FORMATDATETIME(f.Ddate, 'dd/MM/yyyy') AS Ddate, f.Npack,"
                + " f.Ncarton, f.Nunit, (SELECT COUNT(*) FROM daily.trdet d WHERE d.Nid = f.Nid) AS Ndoc FROM daily.trfl f"
                + " WHERE " + where + " ORDER BY f.Nid", "2".equals(tCorder) ? tDdate : tCvalue);
    }

    // dbo.trf3post(type, from, to, user): the documents of the type going from one location to the
    // other that no packing record holds yet; the transfers (TRAF, lotr) are the only documents here
    public static ResultSet trf3post(Connection conn, String tCtype, String tClo_fr, String tClo_to, String tCid)
            throws SQLException {
        return query(conn, "SELECT Cinvo, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM lotr WHERE ? = 'TRAF'"
                + " AND Clo_fr = ? AND Clo_to = ? AND Cinvo NOT IN (SELECT Cinvo FROM daily.trdet WHERE Ctype = ?)"
                + " ORDER BY Cinvo", tCtype, tClo_fr, tClo_to, tCtype);
    }

    // dbo.hq_intfbrow(order, value, date, filter, user): the internal transfer orders by number (1),
    // from a date on (2) or by location (3); Complete when HQ has given every line's quantity;
    // filter 0 all, 1 complete, 2 incomplete
    public static ResultSet hq_intfbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate,
            int tNfilter, String tCid) throws SQLException {
        String where = "1".equals(tCorder) ? "h.Cord_no LIKE ?" : "2".equals(tCorder) ? "CAST(h.Ddate AS DATE) >= ?"
                : "h.Cloc = ?";
        Object value = "1".equals(tCorder) ? "%" + tCvalue + "%" : "2".equals(tCorder) ? tDdate : tCvalue;
        return query(conn, "SELECT * FROM (SELECT h.Cord_no, h.Cloc, FORMATDATETIME(h.Ddate, 'dd/MM/yyyy') AS Ddate,"
                + " CASE WHEN EXISTS (SELECT 1 FROM loorddet d WHERE d.Cord_no = h.Cord_no AND COALESCE(d.Nhq_qty, 0) < d.Nord_qty)"
                + " THEN 'Incomplete' ELSE 'Complete' END AS Cstatus FROM loord h WHERE h.Ctype = 'INTF' AND " + where
                + ") o WHERE ? = 0 OR ? = 1 AND Cstatus = 'Complete' OR ? = 2 AND Cstatus = 'Incomplete' ORDER BY Cord_no",
                value, tNfilter, tNfilter, tNfilter);
    }

    // dbo.hq_intfitem(order): the order's lines with the quantity HQ has given
    public static ResultSet hq_intfitem(Connection conn, String tCord_no) throws SQLException {
        return query(conn, "SELECT d.Citem, d.Citem AS Cnewitm, i.Cshort_cd, i.Cdesc, d.Nord_qty, COALESCE(d.Nhq_qty, 0)"
                + " AS Nhq_qty FROM loorddet d JOIN loitemm i ON i.Citem = d.Citem WHERE d.Cord_no = ? ORDER BY d.Citem", tCord_no);
    }

    // dbo.of_intf_add(order, location, item, qty, user): adds the quantity to the order's line of
    // the item (a new order "IT" + next number when the order is ""); returns Cord_no and Ddate
    public static ResultSet of_intf_add(Connection conn, String tCord_no, String tCloc, String tCitem, double tNqty,
            String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCord_no == null || tCord_no.isEmpty()) {
                ResultSet rs = query(conn, "SELECT COALESCE(MAX(CAST(SUBSTRING(Cord_no, 3) AS INT)), 0) + 1 FROM"
                        + " (SELECT Cord_no FROM loord UNION SELECT Cord_no FROM loorddet) WHERE Cord_no LIKE 'IT%' AND LENGTH(Cord_no) = 8");
                rs.next();
                tCord_no = String.format("IT%06d", rs.getInt(1));
                update(conn, "INSERT INTO loord (Cord_no, Cloc, Ddate, Ctype) VALUES (?, ?, CURRENT_DATE, 'INTF')", tCord_no, tCloc);
            }
            if (update(conn, "UPDATE loorddet SET Nqty = Nqty + ?, Nqtyu = Nqtyu + ?, Nord_qty = Nord_qty + ?"
                    + " WHERE Cord_no = ? AND Citem = ?", tNqty, tNqty, tNqty, tCord_no, tCitem) == 0)
                update(conn, "INSERT INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nhq_qty) VALUES (?, ?, ?, ?, ?, ?, 0)",
                        tCord_no, tCitem, tCloc, tNqty, tNqty, tNqty);
        }
        return query(conn, "SELECT Cord_no, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM loord WHERE Cord_no = ?", tCord_no);
    }
}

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

    // dbo.hq_sordbrow(order, value, date, user): the user's sales orders by number (1), from a
    // date on (2) or by customer id or name (3), each with the sum of its lines
    public static ResultSet hq_sordbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        String where = "1".equals(tCorder) ? "h.Cord_no LIKE ?" : "2".equals(tCorder) ? "CAST(h.Ddate AS DATE) >= ?"
                : "(h.Cid LIKE ? OR c.Cname LIKE ?)";
        Object value = "2".equals(tCorder) ? tDdate : "%" + tCvalue + "%";
        String sql = "SELECT h.Cord_no, h.Cid, FORMATDATETIME(h.Ddate, 'dd/MM/yyyy') AS Ddate, c.Cname,"
                + " (SELECT COALESCE(SUM(d.Nord_qty * d.Nprice), 0) FROM loorddet d WHERE d.Cord_no = h.Cord_no) AS Namount"
                + " FROM loord h LEFT JOIN cust c ON c.Cid = h.Cid WHERE h.Cuser = ? AND " + where + " ORDER BY h.Cord_no";
        return where.contains(" OR ") ? query(conn, sql, tCid, value, value) : query(conn, sql, tCid, value);
    }

    // dbo.of_sord_add(order, customer, location, item, qty, price, user): adds the quantity to the
    // order's line of the item at the location (a new order "SO" + next number when the order is
    // ""); returns the order's Cord_no and Ddate
    public static ResultSet of_sord_add(Connection conn, String tCord_no, String tCcustomer, String tCloc, String tCitem,
            double tNqty, double tNprice, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCord_no == null || tCord_no.isEmpty()) {
                ResultSet rs = query(conn, "SELECT COALESCE(MAX(CAST(SUBSTRING(Cord_no, 3) AS INT)), 0) + 1 FROM loord"
                        + " WHERE Cord_no LIKE 'SO%' AND LENGTH(Cord_no) = 8");
                rs.next();
                tCord_no = String.format("SO%06d", rs.getInt(1));
                update(conn, "INSERT INTO loord (Cord_no, Cid, Ddate, Cuser) VALUES (?, ?, CURRENT_DATE, ?)",
                        tCord_no, tCcustomer, tCid);
            }
            if (update(conn, "UPDATE loorddet SET Nqty = Nqty + ?, Nqtyu = Nqtyu + ?, Nord_qty = Nord_qty + ?, Nprice = ?,"
                    + " Namount = (Nord_qty + ?) * ? WHERE Cord_no = ? AND Citem = ? AND Cloc = ?",
                    tNqty, tNqty, tNqty, tNprice, tNqty, tNprice, tCord_no, tCitem, tCloc) == 0)
                update(conn, "INSERT INTO loorddet (Cord_no, Citem, Cloc, Nqty, Nqtyu, Nord_qty, Nprice, Namount)"
                        + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)", tCord_no, tCitem, tCloc, tNqty, tNqty, tNqty, tNprice,
                        Math.round(tNqty * tNprice * 100) / 100.0);
        }
        return query(conn, "SELECT Cord_no, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM loord WHERE Cord_no = ?",
                tCord_no);
    }

    // dbo.hq_pordbrow(order, value, date, user): the user's purchase orders by number (1), from a
    // date on (2) or by vendor id or name (3), each with the sum of its lines
    public static ResultSet hq_pordbrow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        String where = "1".equals(tCorder) ? "h.Cpur_ord LIKE ?" : "2".equals(tCorder) ? "CAST(h.Ddate AS DATE) >= ?"
                : "(h.Cid LIKE ? OR v.Cname LIKE ?)";
        Object value = "2".equals(tCorder) ? tDdate : "%" + tCvalue + "%";
        String sql = "SELECT h.Cpur_ord, h.Cid, FORMATDATETIME(h.Ddate, 'dd/MM/yyyy') AS Ddate, v.Cname,"
                + " (SELECT COALESCE(SUM(d.Npur_qty * d.Ncost), 0) FROM lopurdet d WHERE d.Cpur_ord = h.Cpur_ord) AS Namount"
                + " FROM lopur h LEFT JOIN vendor v ON v.Cid = h.Cid WHERE h.Cuser = ? AND " + where + " ORDER BY h.Cpur_ord";
        return where.contains(" OR ") ? query(conn, sql, tCid, value, value) : query(conn, sql, tCid, value);
    }

    // dbo.of_pord_add(order, vendor, location, item, qty, cost, user): adds the quantity at the
    // cost to the purchase order's line of the item at the location (a new order "PO" + next
    // number when the order is ""); returns the order's number (as Cord_no) and Ddate
    public static ResultSet of_pord_add(Connection conn, String tCord_no, String tCcustomer, String tCloc, String tCitem,
            double tNqty, double tNprice, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCord_no == null || tCord_no.isEmpty()) {
                ResultSet rs = query(conn, "SELECT COALESCE(MAX(CAST(SUBSTRING(Cpur_ord, 3) AS INT)), 0) + 1 FROM lopur"
                        + " WHERE Cpur_ord LIKE 'PO%' AND LENGTH(Cpur_ord) = 8");
                rs.next();
                tCord_no = String.format("PO%06d", rs.getInt(1));
                update(conn, "INSERT INTO lopur (Cpur_ord, Cid, Ddate, Cuser) VALUES (?, ?, CURRENT_DATE, ?)",
                        tCord_no, tCcustomer, tCid);
            }
            if (update(conn, "UPDATE lopurdet SET Npur_qty = Npur_qty + ?, Ncost = ? WHERE Cpur_ord = ? AND Citem = ? AND Cloc = ?",
                    tNqty, tNprice, tCord_no, tCitem, tCloc) == 0)
                update(conn, "INSERT INTO lopurdet (Cpur_ord, Citem, Cloc, Npur_qty, Ncost) VALUES (?, ?, ?, ?, ?)",
                        tCord_no, tCitem, tCloc, tNqty, tNprice);
        }
        return query(conn, "SELECT Cpur_ord AS Cord_no, FORMATDATETIME(Ddate, 'dd/MM/yyyy') AS Ddate FROM lopur"
                + " WHERE Cpur_ord = ?", tCord_no);
    }

    // the next document number of a prefix in a column of a table: prefix + 6 digits
    private static String nextNo(Connection conn, String table, String column, String prefix) throws SQLException {
        ResultSet rs = query(conn, "SELECT COALESCE(MAX(CAST(SUBSTRING(" + column + ", 3) AS INT)), 0) + 1 FROM " + table
                + " WHERE " + column + " LIKE ? AND LENGTH(" + column + ") = 8", prefix + "%");
        rs.next();
        return String.format("%s%06d", prefix, rs.getInt(1));
    }

    // dbo.depoprtn(merchant, reference): the lines of the POS sale of the reference (the POS invoice
    // for OWN, the order number for a marketplace), Lrtn set when a sales return exists for it
    public static ResultSet depoprtn(Connection conn, String tCmerchant, String tCref_no) throws SQLException {
        return query(conn, "SELECT h.Cord_no, h.Cinvo, d.Citem, SUBSTRING(d.Citem,1,2) + '-' + RTRIM(SUBSTRING(d.Citem,3,16))"
                + " + '-' + RTRIM(SUBSTRING(d.Citem,19,8)) AS Cnewitm, l.Cshort_cd, l.Cdesc, d.Nqty, d.Nprice, d.Namt,"
                + " CAST(0 AS DECIMAL(12,2)) AS Nsrtn_qty, EXISTS (SELECT 1 FROM possrtn r WHERE r.Cinvo = h.Cinvo) AS Lrtn"
                + " FROM posinvo h JOIN posinvodet d ON d.Cinvo = h.Cinvo LEFT JOIN loitemm l ON l.Citem = d.Citem"
                + " WHERE h.Cmerchant = ? AND CASE WHEN ? = 'OWN' THEN h.Cinvo ELSE h.Cord_no END = ? ORDER BY d.Citem",
                tCmerchant, tCmerchant, tCref_no);
    }

    // dbo.depo_rtn2(order, invoice, return, item, qty, user): adds a line to the sales return
    // (a new "SR" number when the return is ""); returns its Csrtn
    public static ResultSet depo_rtn2(Connection conn, String tCord_no, String tCinvo, String tCsrtn, String tCitem,
            double tNqty, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCsrtn == null || tCsrtn.isEmpty())
                tCsrtn = nextNo(conn, "possrtn", "Csrtn", "SR");
            update(conn, "INSERT INTO possrtn (Csrtn, Cord_no, Cinvo, Citem, Nqty, Cid, Ddate) VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
                    tCsrtn, tCord_no, tCinvo, tCitem, tNqty, tCid);
        }
        return query(conn, "SELECT CAST(? AS VARCHAR(20)) AS Csrtn", tCsrtn);
    }

    // dbo.depoadjt(order, invoice, adjustment, item, qty, user): adds a line to the stock
    // adjustment (a new "AJ" number when the adjustment is ""); returns its Cadjt
    public static ResultSet depoadjt(Connection conn, String tCord_no, String tCinvo, String tCadjt, String tCitem,
            double tNqty, String tCid) throws SQLException {
        if (!columnsOnly(conn)) {
            if (tCadjt == null || tCadjt.isEmpty())
                tCadjt = nextNo(conn, "posadjt", "Cadjt", "AJ");
            update(conn, "INSERT INTO posadjt (Cadjt, Cord_no, Cinvo, Citem, Nqty, Cid, Ddate) VALUES (?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)",
                    tCadjt, tCord_no, tCinvo, tCitem, tNqty, tCid);
        }
        return query(conn, "SELECT CAST(? AS VARCHAR(20)) AS Cadjt", tCadjt);
    }

    // dbo.refditem(order): the e-commerce order's lines with their refund state, the item's
    // photo, the member and the order's courier fee
    public static ResultSet refditem(Connection conn, String tCord_no) throws SQLException {
        return query(conn, "SELECT d.Citem, COALESCE(d.Ctype, '') AS Ctype, d.Nord_qty, d.Nprice, d.Namount AS Namt,"
                + " COALESCE(d.Ndiscamt, 0) AS Ndiscamt, COALESCE(d.Lrefund, FALSE) AS Lrefund, l.Cshort_cd, l.Cdesc,"
                + " COALESCE(l.Mdesc, '') AS Mdesc, COALESCE((SELECT MAX(e.Cimage1) FROM ecofl e"
                + " WHERE e.Citem = RTRIM(SUBSTRING(d.Citem, 1, 26))), '') AS Cimage1, h.Cmember, COALESCE(h.Ncourier, 0) AS Ncourier"
                + " FROM loorddet d JOIN loord h ON h.Cord_no = d.Cord_no LEFT JOIN loitemm l ON l.Citem = d.Citem"
                + " WHERE d.Cord_no = ? ORDER BY d.Citem", tCord_no);
    }
}

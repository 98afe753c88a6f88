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

    // H2 calls a table function once while preparing, on a "jdbc:columnlist:" connection, to learn
    // its columns: a procedure that writes does so only on the real call
    private static boolean columnListCall(Connection conn) throws SQLException {
        return conn.getMetaData().getURL().startsWith("jdbc:columnlist:");
    }

    // dbo.query_barcode(code): the item whose barcode or short code it is; Citem is the
    // e-commerce item (the first 26 characters), Cnewitm the full code, Ccolor and Csize its
    // colour and size parts, Cimage the e-commerce item's first image
    public static ResultSet query_barcode(Connection conn, String Cbarcode) throws SQLException {
        return query(conn, "SELECT RTRIM(SUBSTRING(l.Citem,1,26)) AS Citem, l.Citem AS Cnewitm,"
                + " RTRIM(SUBSTRING(l.Citem,27,5)) AS Ccolor, RTRIM(SUBSTRING(l.Citem,32,5)) AS Csize, l.Cshort_cd,"
                + " l.Cdesc, e.Cimage1 AS Cimage FROM loitemm l LEFT JOIN ecofl e ON e.Citem = RTRIM(SUBSTRING(l.Citem,1,26))"
                + " WHERE l.Cbarcode = ? OR l.Cshort_cd = ? ORDER BY l.Citem", Cbarcode, Cbarcode);
    }

    // dbo.ecom_add(...): creates or updates the item's e-commerce row (a new row is a colour
    // matrix when eco_size lists colours for it); the n-th colour description goes to the item's
    // n-th colour (by code) in eco_size. Returns the row's item.
    public static ResultSet ecom_add(Connection conn, String tCitem, String tCdesc, Double tNprice, Double tNcour_mthd,
            Double tNcourier, String tCimage1, String tCimage2, String tCimage3, String tCimage4, String tCsizecode,
            String tMspec, String tCcoldesc1, String tCcoldesc2, String tCcoldesc3, String tCcoldesc4, String tCcoldesc5, String tCcoldesc6, String tCcoldesc7, String tCcoldesc8, String tCcoldesc9, String tCcoldesc10, String tCcoldesc11, String tCcoldesc12, String tCcoldesc13, String tCcoldesc14, String tCcoldesc15, String tCcoldesc16, String tCcoldesc17, String tCcoldesc18, String tCcoldesc19, String tCcoldesc20) throws SQLException {
        if (!columnListCall(conn)) {
            boolean lNew = !query(conn, "SELECT Citem FROM ecofl WHERE Citem = ?", tCitem).next();
            PreparedStatement stmt = conn.prepareStatement("MERGE INTO ecofl (Citem, Cdesc, Nprice, Ncour_mthd, Ncourier,"
                    + " Cimage1, Cimage2, Cimage3, Cimage4, Csizecode, Mspec) KEY (Citem) VALUES (?,?,?,?,?,?,?,?,?,?,?)");
            Object[] values = {tCitem, tCdesc, tNprice, tNcour_mthd, tNcourier, tCimage1, tCimage2, tCimage3, tCimage4,
                    tCsizecode, tMspec};
            for (int i = 0; i < values.length; i++)
                stmt.setObject(i + 1, values[i]);
            stmt.executeUpdate();
            if (lNew) {
                stmt = conn.prepareStatement("UPDATE ecofl SET Lmatrixc = EXISTS (SELECT 1 FROM eco_size WHERE Citem = ?)"
                        + " WHERE Citem = ?");
                stmt.setString(1, tCitem);
                stmt.setString(2, tCitem);
                stmt.executeUpdate();
            }
            String[] aCcoldesc = {tCcoldesc1, tCcoldesc2, tCcoldesc3, tCcoldesc4, tCcoldesc5, tCcoldesc6, tCcoldesc7, tCcoldesc8, tCcoldesc9, tCcoldesc10, tCcoldesc11, tCcoldesc12, tCcoldesc13, tCcoldesc14, tCcoldesc15, tCcoldesc16, tCcoldesc17, tCcoldesc18, tCcoldesc19, tCcoldesc20};
            ResultSet rs = query(conn, "SELECT DISTINCT Ccolor FROM eco_size WHERE Citem = ? ORDER BY Ccolor", tCitem);
            stmt = conn.prepareStatement("UPDATE eco_size SET Ccoldesc = ? WHERE Citem = ? AND Ccolor = ?");
            for (int i = 0; i < aCcoldesc.length && rs.next(); i++) {
                stmt.setString(1, aCcoldesc[i]);
                stmt.setString(2, tCitem);
                stmt.setString(3, rs.getString("Ccolor"));
                stmt.executeUpdate();
            }
        }
        return query(conn, "SELECT Citem FROM ecofl WHERE Citem = ?", tCitem);
    }

    // dbo.hq_loloca(id): the active locations; Lselect marks the employee's own location
    public static ResultSet hq_loloca(Connection conn, String tCid) throws SQLException {
        return query(conn, "SELECT l.Cloc, l.Cname, COALESCE(l.Cs_name, '') AS Cs_name, CASE WHEN l.Cloc ="
                + " (SELECT Cloc FROM premp WHERE Cemp_no = ?) THEN TRUE ELSE FALSE END AS Lselect FROM loloca l"
                + " WHERE COALESCE(l.Lactive, 1) = 1 ORDER BY l.Cloc", tCid);
    }

    // dbo.hq_trf6brow(order, value, date, id): logistics trips by ID # ("1"), from a date on
    // ("2") or by the employee # of the driver ("3"), newest first
    public static ResultSet hq_trf6brow(Connection conn, String tCorder, String tCvalue, java.sql.Date tDdate, String tCid)
            throws SQLException {
        String where = "1".equals(tCorder) ? "CAST(g.Nlogis AS VARCHAR) = ?" : "3".equals(tCorder) ? "g.Cemp_no = ?" : "g.Ddate >= ?";
        return query(conn, "SELECT g.Nlogis, FORMATDATETIME(g.Ddate, 'dd/MM/yyyy') AS Ddate, g.Ctransport, p.Cname"
                + " FROM lologis g LEFT JOIN premp p ON p.Cemp_no = g.Cemp_no WHERE " + where
                + " ORDER BY g.Ddate DESC, g.Nlogis DESC", "2".equals(tCorder) ? tDdate : tCvalue);
    }

    // dbo.logis_map(trip, id): the trip's stops in order, Ctime the time a visited stop received
    public static ResultSet logis_map(Connection conn, Double tNlogis, String tCid) throws SQLException {
        return query(conn, "SELECT Cloc, Nlati, Nlongi, Dreceive, COALESCE(FORMATDATETIME(Dreceive, 'HH:mm'), '') AS Ctime"
                + " FROM lologisdet WHERE Nlogis = ? ORDER BY Nseq", tNlogis == null ? null : tNlogis.intValue());
    }
}
